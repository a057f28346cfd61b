/*
 * Builds the Player applet's pane around one VTPlayer and, in open(), chooses the recording from
 * the applet parameters. A file name parameter is used first, resolved against the code base.
 * Otherwise a mid parameter gives the server's audio URL. If neither is set, a "no recording"
 * message is shown instead. Playback starts at once only when the autostart parameter is "true".
 */
package com.cyvarel.clients.player;

import com.hw.client.util.Log;
import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.VTContentPane;
import com.cyvarel.clients.VTPlayer;
import com.cyvarel.clients.audio.AudioManager;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Content of the Player applet: a {@link VTPlayer} on the recording named by
 * the applet parameters.
 */
public class PlayerContentPane extends VTContentPane implements AppletParams {

    private VTPlayer player;

    private AudioManager audioManager;

    public PlayerContentPane(PlayerDesktopPane playerDesktopPane, AudioManager audioManager) {
        super(playerDesktopPane);
        this.audioManager = audioManager;
        setToolTitle(playerDesktopPane.getName());
        setLogoImagePath("/images/common/logo.png");
    }

    protected JComponent createCenterPane() {
        JPanel pnl = new JPanel(new BorderLayout());
        player = new VTPlayer(vtDesktopPane, audioManager);
        pnl.add(player, BorderLayout.NORTH);
        return pnl;
    }

    public VTPlayer getPlayer() {
        // player is only assigned in createCenterPane, so getCenterPane() is called before it is
        // returned.
        getCenterPane();
        return player;
    }

    /** The URL of the recording to play, from the applet parameters. */
    protected URL getAudioUrl() throws MalformedURLException {
        URL codeBase = vtDesktopPane.getApplet().getCodeBase();
        String filename = vtDesktopPane.getParameter(PARAM_FILE_NAME, null);
        // The file name wins when both it and mid are given.
        if (filename != null)
            return new URL(codeBase, filename);
        String mid = vtDesktopPane.getParameter(PARAM_MID, null);
        // With the default context path and mid 42, the relative URL is "/cyvarel/audio?mid=42".
        // Since it starts with "/", it replaces the code base's path and keeps only its host.
        if (mid != null)
            return new URL(codeBase, vtDesktopPane.getParameter(PARAM_CONTEXT_PATH, "/cyvarel")
                    + "/audio?mid=" + mid);
        return null;
    }

    /** Lays out the pane and loads the recording. */
    public void open() {
        layoutComponents();
        try {
            URL url = getAudioUrl();
            // With no recording named, the message replaces the content and nothing is loaded.
            if (url == null) {
                vtDesktopPane.setText(vtDesktopPane.getString("no_recording"));
                return;
            }
            getPlayer().setAudioUrl(url);
            // Any value other than "true" (in any case), including an absent parameter, leaves
            // playback to the user.
            if ("true".equalsIgnoreCase(vtDesktopPane.getParameter(PARAM_AUTOSTART, "false")))
                getPlayer().play();
        } catch (MalformedURLException e) {
            Log.error("PlayerContentPane: invalid audio URL", e);
            vtDesktopPane.setText(vtDesktopPane.getString("invalid_parameter") + " " + PARAM_FILE_NAME);
        }
    }
}

package com.cyvarel.clients.player;

import static org.junit.Assert.assertArrayEquals;
import static com.cyvarel.clients.VTTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.AudioComponent;
import com.cyvarel.clients.SaveAsHandler;
import com.cyvarel.clients.VTPlayer;
import com.cyvarel.clients.VTTestSupport;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JSlider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.AppletHost;
import stubs.vt.VTServer;

/**
 * The Player applet plays a stored message into the speaker, its cursor
 * moving, and saves it.
 */
public class PlayerAppletTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsStoredMessageAndSavesIt() throws Exception {
        // The speaker total checked after the replay must equal these 9600 bytes.
        StubDevice.useTone(8000, 9600);
        File tone = StubDevice.MIC;
        Properties p = new Properties();
        p.setProperty("message.a.rid", "rec1");
        p.setProperty("message.a.audio", tone.getPath());
        VTServer server = VTTestSupport.server(p);
        // autostart makes playback begin without a call to play.
        AppletHost host = VTTestSupport.launch(server, new String[] {"Player", "mid=m1", "autostart=true"});
        try {
            final JApplet applet = (JApplet) host.getApplet();
            // The content pane is built asynchronously; the player is read only once it exists.
            VTTestSupport.waitFor("the player", new Callable() {
                public Object call() {
                    PlayerDesktopPane dp = (PlayerDesktopPane) applet.getContentPane().getComponent(0);
                    return Boolean.valueOf(dp.getContentPane() != null);
                }
            });
            final PlayerDesktopPane dp = (PlayerDesktopPane) applet.getContentPane().getComponent(0);
            final VTPlayer[] players = new VTPlayer[1];
            onEdt(new Runnable() {
                public void run() {
                    players[0] = ((PlayerContentPane) dp.getContentPane()).getPlayer();
                }
            });
            final VTPlayer player = players[0];
            // A private field, read by reflection.
            final JSlider cursor = (JSlider) VTTestSupport.field(player, "cursor");
            VTTestSupport.waitFor("playing", new Callable() {
                public Object call() {
                    return Boolean.valueOf(player.getState() == AudioComponent.PLAYING);
                }
            });
            VTTestSupport.waitFor("the cursor", new Callable() {
                public Object call() { return Boolean.valueOf(cursor.getValue() > 0); }
            });
            onEdt(new Runnable() { public void run() { player.pause(); } });
            VTTestSupport.waitFor("the pause", new Callable() {
                public Object call() { return Boolean.valueOf(player.getState() == AudioComponent.PAUSED); }
            });
            // A pause stops the cursor short of the end.
            assertTrue(cursor.getValue() < cursor.getMaximum());
            onEdt(new Runnable() { public void run() { player.play(); } });
            VTTestSupport.waitFor("the end of the audio", new Callable() {
                public Object call() { return Boolean.valueOf(player.getState() == AudioComponent.IDLE); }
            });
            // A natural end leaves the cursor at its maximum.
            assertEquals(cursor.getMaximum(), cursor.getValue());
            // A lower bound only, allowing for some slack at the end of playback.
            assertTrue("speaker got " + StubDevice.played().length, StubDevice.played().length >= 9000);

            onEdt(new Runnable() { public void run() { player.play(); } });
            VTTestSupport.waitFor("the cursor again", new Callable() {
                // Waits for some progress so the stop lands mid-audio.
                public Object call() { return Boolean.valueOf(cursor.getValue() > 2000); }
            });
            onEdt(new Runnable() { public void run() { player.stop(); } });
            VTTestSupport.waitFor("the stop", new Callable() {
                public Object call() { return Boolean.valueOf(player.getState() == AudioComponent.IDLE); }
            });
            assertTrue(cursor.getValue() < cursor.getMaximum());
            // played again after the stop, the recording comes from its start, nothing before it
            onEdt(new Runnable() { public void run() { player.play(); } });
            VTTestSupport.waitFor("the end of the audio again", new Callable() {
                public Object call() { return Boolean.valueOf(player.getState() == AudioComponent.IDLE); }
            });
            // Exactly the tone's length: the replay after the stop starts at zero.
            assertEquals(9600, StubDevice.played().length);

            File saved = tmp.newFile("saved.wav");
            new SaveAsHandler(dp, player).save(saved);
            // The saved file is byte-identical to the source, header included.
            assertArrayEquals(Files.readAllBytes(tone.toPath()), Files.readAllBytes(saved.toPath()));

            // detach into a window of its own, and back
            final PlayerContentPane cp = (PlayerContentPane) dp.getContentPane();
            onEdt(new Runnable() {
                public void run() { cp.getDetachButton().doClick(); }
            });
            // Detached, the applet shows a single attach button in place of the desktop pane.
            JButton attach = (JButton) applet.getContentPane().getComponent(0);
            assertTrue(attach.getText().indexOf("detached.png") > 0);
            onEdt(new Runnable() {
                public void run() { ((JButton) applet.getContentPane().getComponent(0)).doClick(); }
            });
            // Reattaching restores the very same desktop pane.
            assertEquals(dp, applet.getContentPane().getComponent(0));

            // the options popup is opened by one listener only
            cp.getOptionsPopup();
            // getOptionsPopup has been called before counting; it must not add a listener of its
            // own.
            assertEquals(1, cp.getOptionsButton().getActionListeners().length);
        } finally {
            // The host is closed before the server it talks to.
            host.close();
            server.stop();
        }
    }
}

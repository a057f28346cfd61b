/*
 * Player window that fills in protected hooks of VTDesktopPane: the communication channel is just
 * the audio manager, debug mode comes from an applet parameter, and the GUI is a PlayerContentPane
 * given this pane and the audio manager.
 */
package com.cyvarel.clients.player;

import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.LanguageConstants;
import com.cyvarel.clients.VTDesktopPane;

import javax.swing.JApplet;

public class PlayerDesktopPane 
    extends VTDesktopPane
    implements LanguageConstants, AppletParams

{

    private PlayerContentPane playerContentPane;
    
    public PlayerDesktopPane(JApplet applet)
    {
        super(applet);
        application = "recorder";
        setName("Cyvarel Voice Player");
    }


    protected void initCommunicationChannel()
    {
        initAudioManager();
    }
    
    protected boolean isDebug()
    {
        String debug_value = null;
        // Debug is on only when _debug exactly equals the string shown; a missing parameter yields
        // null and so false.
        if ((debug_value = applet.getParameter("_debug")) != null 
            && debug_value.equals("_1234_"))
            return true;
        else
            return false;
    }
    
    protected void initGUI()
    {
        playerContentPane = new PlayerContentPane(this, audioManager);
        setContentPane(playerContentPane);
        setText(null);
        playerContentPane.open();
        revalidate();
    }

    
       
    public void setRecording(boolean recording)
    {
    }
    
}

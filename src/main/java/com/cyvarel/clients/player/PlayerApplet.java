/*
 * Entry point of the player applet: at start it logs a banner, builds a PlayerDesktopPane around
 * itself and adds it to the content pane. At shutdown it closes that pane and drops the reference,
 * so onDestroy only has work to do after onInit has created the pane.
 */
package com.cyvarel.clients.player;

import com.hw.client.util.AbstractApplet;
import com.hw.client.util.Log;
import com.cyvarel.clients.VTClientVersion;

/**
 *
 *  Voice Tools Player Applet
 *
 */
public class PlayerApplet 
    extends AbstractApplet 
    implements VTClientVersion 
{ 

    private PlayerDesktopPane playerDesktopPane;
        
    public void onInit()
    {
        String title = "Player Applet starting, copyright Cyvarel 1999-2005 ";
        
        Log.warn("\n\n****** "+title+"\n****** " 
            + "Version: 6.0.0-3-SNAPSHOT, Revision: $Revision: 73945 $"
            + ", build: " + "20090331-1544");
                            
        playerDesktopPane = new PlayerDesktopPane(this);          
        getContentPane().add(playerDesktopPane);
        
        Log.warn("** Player initialized");
    }
    
        
    public void onDestroy()
    {
        Log.warn("\n\n****** Player Applet destroy");

        // The check skips the close when onInit never built the pane, and clearing the field
        // afterwards makes a second destroy a no-op.
        if (playerDesktopPane != null)
        {
            playerDesktopPane.close();
            playerDesktopPane = null;
        }

        Log.warn("** Player destroyed");
    }
    
    
}

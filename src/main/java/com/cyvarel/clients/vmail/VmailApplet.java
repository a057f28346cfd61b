/*
 * Sets up and tears down the applet's single Vmail pane: onInit logs a start banner, builds a
 * VmailDesktopPane from this applet and adds it to the content pane, while onDestroy closes that
 * pane and drops the reference.
 */
package com.cyvarel.clients.vmail;

import com.hw.client.util.AbstractApplet;
import com.hw.client.util.Log;
import com.cyvarel.clients.VTClientVersion;

/**
 * 
 * This is the entry point of the Vmail applet.
 * 
 */
public class VmailApplet extends AbstractApplet implements VTClientVersion {

    private VmailDesktopPane vmail;

    /**
     * Initializes the applet and create the vmail object.
     */
    public void onInit() {

        Log.warn("\n\n****** Vmail Applet starting, copyright Examplesoft 1999-2005 \n"
                + "****** Version: "
                + "6.0.0-3-SNAPSHOT"
                + ", Revision: "
                + "$Revision: 73945 $" + ", build: " + "20090331-1544");
        vmail = new VmailDesktopPane(this);

        getContentPane().add(vmail);

        Log.warn("** Vmail initialized");

    }

    public void onDestroy() {
	Log.warn("\n\n****** Vmail Applet destroy");
        // The null check lets onDestroy run harmlessly if the pane was never created or was
        // already closed by an earlier call.
        if (vmail != null) {
            vmail.close();
            vmail = null;
        }
        Log.warn("** Vmail destroyed");
    }
}

package com.cyvarel.clients.vboard;

import com.hw.client.util.AbstractApplet;
import com.hw.client.util.Log;
import com.cyvarel.clients.VTClientVersion;
import com.cyvarel.tools.ClientUtil;

/**
 * Applet which creates a board pane containing everything needed to use the board
 * @see VboardDesktopPane
 */
public class VboardApplet extends AbstractApplet implements VTClientVersion {
    private VboardDesktopPane vboard;

    /**
     * Trimmed w_type parameter, empty when absent; used only to label the log lines.
     */
    private String type;

    public void onInit() {
        // get type from param
        type = ClientUtil.stringParam(this, "w_type", "").trim();

        // Create the board pane
        Log.warn("\n\n****** " + type + " applet starting, copyright Examplesoft 1999-2005 \n****** Version: " + "6.0.0-3-SNAPSHOT"
                 + ", Revision: " + "$Revision: 73945 $" + ", build: " + "20090331-1544");
        vboard = new VboardDesktopPane(this);
        getContentPane().add(vboard);

        // all done
        Log.warn("** " + type + " initialized");
    } // onInit

    /**
     * Clears the pane after closing it, so a repeated destroy, or one after a failed init, skips
     * close().
     */
    public void onDestroy() {
        Log.warn("\n\n****** " + type + " applet destroy");
        if (vboard != null) {
            vboard.close();
            vboard = null;
        }
        Log.warn("** " + type + " destroyed");
    } // onDestroy
}

/*
 * Applet hosting the Recorder: at init it logs a start banner with version and build information
 * and adds a RecorderDesktopPane. At destroy it closes that pane.
 */
package com.cyvarel.clients.recorder;

import com.hw.client.util.AbstractApplet;
import com.hw.client.util.Log;
import com.cyvarel.clients.VTClientVersion;

/**
 *
 *  Voice Tools Recorder Applet
 *
 */
public class RecorderApplet
    extends AbstractApplet
    implements VTClientVersion
{

    private RecorderDesktopPane recorderDesktopPane;

    public void onInit()
    {
        String title = "Recorder Applet starting, copyright Cyvarel 1999-2005 ";

        Log.warn("\n\n****** "+title+"\n****** "
            + "Version: 6.0.0-3-SNAPSHOT, Revision: $Revision: 73945 $"
            + ", build: " + "20090331-1544");

        recorderDesktopPane = new RecorderDesktopPane(this);
        getContentPane().add(recorderDesktopPane);

        Log.warn("** Recorder initialized");
    }


    public void onDestroy()
    {
        Log.warn("\n\n****** Recorder Applet destroy");

        // The check covers a destroy with no completed init; clearing the field means a second
        // destroy closes nothing.
        if (recorderDesktopPane != null)
        {
            recorderDesktopPane.close();
            recorderDesktopPane = null;
        }

        Log.warn("** Recorder destroyed");
    }
}

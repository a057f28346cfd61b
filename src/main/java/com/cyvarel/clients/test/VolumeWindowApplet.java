/*
 * Applet that fills its window with a desktop pane whose initGUI is overridden so that a recorder
 * content pane is shown in place of the default one.
 */
package com.cyvarel.clients.test;

import com.hw.client.util.Log;
import com.cyvarel.clients.VTDesktopPane;
import com.cyvarel.clients.recorder.RecorderContentPane;

import java.awt.BorderLayout;

import javax.swing.JApplet;

public class VolumeWindowApplet extends JApplet
{
    public VolumeWindowApplet()
    {
    }

    public void init()
    {
        super.init();
        getContentPane().setLayout(new BorderLayout());
        // initGUI builds the recorder pane with the desktop pane's audioManager and installs it,
        // then closes the pane's dialog, opens the recorder, clears the text and revalidates so
        // the new content is laid out.
        VTDesktopPane vtdp = new VTDesktopPane(this) {
            public final void initGUI()
            {
                RecorderContentPane recorderContentPane = new RecorderContentPane(this, audioManager);
                setContentPane(recorderContentPane);
                getDialog().close();
                recorderContentPane.open();
                setText(null);
                revalidate();
            }
        };
        getContentPane().add(vtdp, BorderLayout.CENTER);
        Log.setLevel(0);
        setVisible(true);
    }
}

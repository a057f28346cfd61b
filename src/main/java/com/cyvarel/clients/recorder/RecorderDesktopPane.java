/*
 * Desktop pane of the recorder application. Once the GUI is built it installs a
 * RecorderContentPane, passes recording on/off changes to it, and copies the dialog message of a
 * post-recording answer into the pane's status line.
 */
package com.cyvarel.clients.recorder;

import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.LanguageConstants;
import com.cyvarel.clients.VTDesktopPane;

import javax.swing.JApplet;

/**
 * Desktop pane of the Recorder applet, showing a {@link RecorderContentPane}.
 */
public class RecorderDesktopPane
    extends VTDesktopPane
    implements LanguageConstants, AppletParams
{

    private RecorderContentPane recorderContentPane;

    public RecorderDesktopPane(JApplet applet)
    {
        super(applet);
        application = APPLICATION_RECORDER;
        setName("Cyvarel Voice Recorder");
    }

    protected void initGUI()
    {
        recorderContentPane = new RecorderContentPane(this, audioManager);
        setContentPane(recorderContentPane);
        setText(null);
        recorderContentPane.open();
        revalidate();
    }

    public void setRecording(boolean recording)
    {
        // Before initGUI has run there is no content pane yet, so a recording change is dropped.
        if (recorderContentPane != null)
            recorderContentPane.setRecording(recording);
    }

    /** The answer to the post is also shown in the status line. */
    public void processPostRecordingResponse(int sc, String messageId)
    {
        super.processPostRecordingResponse(sc, messageId);
        // This runs after the superclass call, so it reads the dialog message that call has just
        // handled.
        recorderContentPane.setStatus(getDialog().getMessage());
    }
}

/*
 * Recorder pane: a recorder widget that uploads each recording, a meter showing the microphone
 * power, a post button and a status line. The widget's callbacks drive the rest. An upload start
 * disables posting. The end of an upload enables it, unless the recording was empty, and reports
 * in the status line. post() sends the uploaded recording only once: it marks the upload used,
 * disables the button and asks the desktop pane to send the post request.
 */
package com.cyvarel.clients.recorder;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.gui.aa.AALabel;
import com.cyvarel.clients.SaveAsHandler;
import com.cyvarel.clients.UploadingRecorder;
import com.cyvarel.clients.VTContentPane;
import com.cyvarel.clients.VTDesktopPane;
import com.cyvarel.clients.VTUI;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.gui.HWMeter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Content of the Recorder: a recorder widget, the microphone power meter and
 * a "post" button.
 */
public class RecorderContentPane extends VTContentPane {

    public static final String ACTION_POST = "ACTION_POST";

    private AudioManager audioManager;

    private Recorder recorder;

    private HWMeter meter;

    private JButton btnPost;

    private JLabel status;

    public RecorderContentPane(VTDesktopPane vtDesktopPane, AudioManager audioManager) {
        super(vtDesktopPane);
        this.audioManager = audioManager;
        setToolTitle(vtDesktopPane.getName());
        setLogoImagePath("/images/common/logo.png");
    }

    protected JComponent createCenterPane() {
        JPanel pnl = new JPanel(new BorderLayout());
        recorder = new Recorder();
        recorder.setSaveAsHandler(new SaveAsHandler(vtDesktopPane, recorder));
        meter = new HWMeter("/images/recorder/power_0.png", "/images/recorder/power_5.png");
        btnPost = new AAButton(getString("post"));
        VTUI.setDefaultAttributes(btnPost);
        // setDefaultAttributes turns border painting off, so it must come first for this button to
        // keep its border.
        btnPost.setBorderPainted(true);
        // Posting stays impossible until an upload has ended with a non-empty recording.
        btnPost.setEnabled(false);
        btnPost.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                post();
            }
        });
        // A single space gives the label the height of one line before any status is set.
        status = new AALabel(" ");
        JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
        south.setOpaque(false);
        south.add(meter);
        south.add(btnPost);
        pnl.add(recorder, BorderLayout.NORTH);
        pnl.add(south, BorderLayout.CENTER);
        pnl.add(status, BorderLayout.SOUTH);
        return pnl;
    }

    public void open() {
        layoutComponents();
    }

    public void setRecording(boolean recording) {
        // Only the start of a recording changes the text; false leaves whatever status is shown.
        if (recording)
            status.setText(getString("recording"));
    }

    public void setStatus(String text) {
        status.setText(text);
    }

    /** Posts the uploaded recording. */
    public void post() {
        // Without a finished upload the click does nothing.
        if (!recorder.isUploaded())
            return;
        // The upload is marked used and the button disabled before the request goes out, so a
        // second click cannot post the same recording again.
        recorder.uploadUsed();
        btnPost.setEnabled(false);
        vtDesktopPane.sendPostRecordingRequest();
        status.setText(getString("posting"));
    }

    /** The recorder widget, uploading what it records; it feeds the meter. */
    private class Recorder extends UploadingRecorder {

        Recorder() {
            super(vtDesktopPane, audioManager, true);
        }

        protected AbstractAudioController createController() {
            return new UploadingController(getAudioManager()) {
                // Each power value goes to the meter first and then to the inherited handling, so
                // both keep working.
                public void microphonePowerCB(int power) {
                    meter.getModel().setValue(power);
                    super.microphonePowerCB(power);
                }
            };
        }

        protected void uploadStarted() {
            btnPost.setEnabled(false);
        }

        /**
         * An empty recording only reports that fact and leaves the post button disabled from
         * uploadStarted.
         */
        protected void uploadEnded(boolean empty) {
            if (empty) {
                status.setText(getString("empty_recording"));
                return;
            }
            btnPost.setEnabled(true);
            // At the limit the status reads the max_length_reached text followed by the limit in
            // seconds, e.g. "(N s)"; otherwise it reads the recorded text.
            status.setText(isMaxLengthReached()
                    ? getString("max_length_reached") + " (" + vtDesktopPane.getMaxLength() + " s)"
                    : getString("recorded"));
        }
    }
}

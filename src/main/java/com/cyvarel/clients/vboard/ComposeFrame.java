/*
 * An internal frame that collects a subject, text, recipients or a file name, plus an optional
 * voice recording, and passes them to the VboardDesktopPane as a post, edit, forward or import
 * request. The board creates it once and calls open with a mode each time. open resets every
 * field, shows only the rows that mode uses and rebuilds the button bar. The send and cancel
 * buttons send their commands to the board, which calls send or cancel here. send checks the
 * fields in a fixed order, picks the request by mode, then marks the recording as used; the inner
 * Recorder tells the board when an upload starts and ends.
 */
package com.cyvarel.clients.vboard;

import com.hw.client.gui.aa.AALabel;
import com.hw.client.gui.aa.AATextArea;
import com.hw.client.gui.aa.AATextField;
import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.AudioComponent;
import com.cyvarel.clients.CnameConstants;
import com.cyvarel.clients.UploadingRecorder;
import com.cyvarel.clients.VTInternalFrame;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.vboard.tree.VBTreeNode;
import com.cyvarel.tools.ClientUtil;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The frame of the board where the user writes a new message, a reply, an
 * edit, a forward or an import.
 */
public class ComposeFrame extends VTInternalFrame implements VboardActions, CnameConstants, AppletParams {

    /**
     * These values also index TITLES, so they must stay 0 to 4 in this order.
     */
    public static final int NEW = 0, REPLY = 1, EDIT = 2, FORWARD = 3, IMPORT = 4;

    /**
     * Resource keys of the frame titles, looked up through the board by mode index.
     */
    private static final String[] TITLES = {"title_new", "title_reply", "title_edit", "title_forward",
        "title_import"};

    private VboardDesktopPane board;

    private int mode;

    /**
     * Message the compose refers to; send uses its id as the parent, edited or forwarded id, and
     * it is null for NEW.
     */
    private VBTreeNode message;

    private JTextField tfSubject, tfTo, tfFile;

    private JTextArea taText;

    private Recorder recorder;

    /**
     * Row components (the scroll pane stands for the text area) that hold their label as a client
     * property, so showRow can hide both.
     */
    private JComponent pnlText, pnlTo, pnlFile;

    public ComposeFrame(VboardDesktopPane board, AudioManager audioManager) {
        super("");
        this.board = board;
        setName(CNAME_COMPOSE_PANEL);
        // textField reads colours through board, so these calls must follow the assignment of
        // board.
        tfSubject = textField(CNAME_SUBJECT_TEXTFIELD);
        tfTo = textField(PARAM_TO);
        tfFile = textField(PARAM_FILE_NAME);
        taText = new AATextArea("", 3, 20);
        taText.setName(CNAME_TEXTAREA);
        taText.setLineWrap(true);
        recorder = new Recorder(audioManager);
        recorder.setName(CNAME_RECORDER);
        JPanel fields = newPanel(new GridBagLayout());
        row(fields, 0, "subject", tfSubject);
        pnlText = row(fields, 1, "text", new JScrollPane(taText));
        pnlTo = row(fields, 2, "to", tfTo);
        pnlFile = row(fields, 3, "file", tfFile);
        JPanel north = newPanel(new BorderLayout());
        north.add(fields, BorderLayout.NORTH);
        north.add(recorder, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(getButtonBar(), BorderLayout.SOUTH);
        // Closing the frame with its window control goes through cancel, so a running recording is
        // stopped and its upload cancelled.
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) {
                cancel();
            }
        });
    }

    /**
     * The text field keeps its look-and-feel colours as the fallback when the board has no
     * text-field colour option.
     */
    private JTextField textField(String name) {
        JTextField tf = new AATextField("", 20);
        tf.setName(name);
        tf.setBackground(board.getContentPaneColor(PARAM_COLOR_TF_BG, tf.getBackground()));
        tf.setForeground(board.getContentPaneColor(PARAM_COLOR_TF_FG, tf.getForeground()));
        return tf;
    }

    /**
     * The label goes in column 0 and the component in column 1 of grid row y; only the component
     * column takes extra width (weightx 1). The label is stored under the client property "label"
     * so showRow can find it.
     */
    private JComponent row(JPanel pnl, int y, String key, JComponent c) {
        AALabel l = new AALabel(board.getString(key));
        pnl.add(l, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 4, 2, 4), 0, 0));
        pnl.add(c, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        c.putClientProperty("label", l);
        return c;
    }

    /**
     * c must have been made by row; otherwise it has no "label" property.
     */
    private static void showRow(JComponent c, boolean b) {
        c.setVisible(b);
        ((JComponent) c.getClientProperty("label")).setVisible(b);
    }

    /**
     * Opens the frame.
     * @param mode NEW, REPLY, EDIT, FORWARD or IMPORT
     * @param message the message replied to, edited or forwarded (IMPORT: the
     *        parent of an imported audio file), or null
     * @param text EDIT: the text of the message; IMPORT: the proposed file name
     */
    public void open(int mode, VBTreeNode message, String text) {
        this.mode = mode;
        this.message = message;
        setTitle(board.getString(TITLES[mode]));
        String subject = message != null ? message.getMessageHeaders().getSubject() : "";
        // Only REPLY uses reply_prefix; every other mode looks up forward_prefix, but only FORWARD
        // uses it below.
        String prefix = board.getString(mode == REPLY ? "reply_prefix" : "forward_prefix");
        // REPLY and FORWARD prepend the prefix unless the subject already starts with it: with
        // prefix P, subject "P x" stays "P x" and does not become "P P x". EDIT keeps the subject,
        // and NEW and IMPORT start empty.
        tfSubject.setText(mode == REPLY || mode == FORWARD ? (subject.startsWith(prefix) ? "" : prefix) + subject
                : mode == EDIT ? subject : "");
        taText.setText(mode == EDIT && text != null ? text : "");
        tfTo.setText("");
        tfFile.setText(mode == IMPORT && text != null ? text : "");
        // IMPORT hides the subject. Only EDIT shows the text area, only FORWARD the recipients,
        // and only IMPORT the file name.
        showRow(tfSubject, mode != IMPORT);
        showRow(pnlText, mode == EDIT);
        showRow(pnlTo, mode == FORWARD);
        showRow(pnlFile, mode == IMPORT);
        // The recorder is visible only for NEW, REPLY and EDIT.
        recorder.setVisible(mode == NEW || mode == REPLY || mode == EDIT);
        // Drops any upload and audio left from a previous open, so each compose starts without a
        // recording.
        recorder.cancelUpload();
        recorder.clear();
        fillButtons();
        setVisible(true);
    }

    /** The buttons named by the compose/reply/forward_button_bar parameter (default send and cancel). */
    private void fillButtons() {
        // The bar is rebuilt on every open because both the parameter and the podcast label depend
        // on the mode.
        getButtonBar().removeAll();
        String param = PARAM_COMPOSE_BUTTON_BAR;
        if (mode == REPLY)
            param = PARAM_REPLY_BUTTON_BAR;
        else if (mode == FORWARD)
            param = PARAM_FORWARD_BUTTON_VAR;
        String names = board.getOptionOrParameter(param, param);
        Vector bar = ClientUtil.tokenize(names.length() > 0 ? names : CNAME_SEND + "," + CNAME_CANCEL, ", ");
        boolean podcast = board.getOptionOrParameter(PARAM_BOARD_TYPE, PARAM_BOARD_TYPE).equals("podcast");
        // If the list names neither button, both are added. For example, the list "help" gives
        // send and cancel, while the list "cancel" gives only cancel.
        if (bar.contains(CNAME_SEND) || !bar.contains(CNAME_CANCEL))
            addToButtonBar(null, board.getString(podcast ? "publish" : "send"), null,
                    podcast ? ACTION_PUBLISH : ACTION_COMPOSE_SEND).addActionListener(board);
        if (bar.contains(CNAME_CANCEL) || !bar.contains(CNAME_SEND))
            addToButtonBar(null, board.getString("cancel"), null, ACTION_COMPOSE_CANCEL).addActionListener(board);
        getButtonBar().revalidate();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Checks the fields and sends the request (action ACTION_COMPOSE_SEND);
     * a mistake is shown in the dialog and nothing is sent.
     */
    public void send() {
        String subject = tfSubject.getText().trim();
        String error = null;
        // The checks run in this order and only the first failure is reported; a recording still
        // running blocks everything else.
        if (recorder.getState() == AudioComponent.RECORDING)
            error = "stop_recording_first";
        else if (mode != IMPORT && subject.length() == 0)
            error = "empty_subject";
        else if ((mode == NEW || mode == REPLY) && !recorder.isUploaded())
            error = "no_recording";
        else if (recorder.isUploaded() && board.getMaxLength() > 0 && recorder.getSeconds() > board.getMaxLength())
            error = "recording_too_long";
        else if (mode == FORWARD && ClientUtil.tokenize(tfTo.getText(), ",; ").isEmpty())
            error = "no_recipient";
        else if (mode == IMPORT && tfFile.getText().trim().length() == 0)
            error = "no_file";
        if (error != null) {
            // The maximum length is passed as the first substitution argument for every error key.
            board.showMessage(board.getString(error, String.valueOf(board.getMaxLength()), null, null));
            return;
        }
        // This is null for NEW, so the post goes out without a parent.
        String id = message != null ? message.getMessageHeaders().getMessageId() : null;
        switch (mode) {
        case NEW:
        case REPLY:
            board.sendPostMessageRequest(id, null, null, subject);
            break;
        case EDIT:
            board.sendEditMessageRequest(id, subject, taText.getText());
            break;
        case FORWARD:
            // The forwarded file name comes from the id; for example, id 42 gives 42.wav.
            board.sendForwardMessageRequest(id, subject, id + ".wav", ClientUtil.tokenize(tfTo.getText(), ",; "));
            break;
        default:
            // If the board could not read the local WAV, it has already shown the error, and the
            // frame stays open without marking the upload as used.
            if (!board.importFile(id, tfFile.getText().trim()))
                return;
        }
        // This line is reached only after a request has been posted.
        recorder.uploadUsed();
        // The status text stays until the matching server response clears it with setText(null).
        board.setText(board.getString("sending"));
    }

    /** Closes the frame, cancelling the upload not sent (action ACTION_COMPOSE_CANCEL). */
    public void cancel() {
        // The recording is stopped before its upload is cancelled.
        recorder.stop();
        recorder.cancelUpload();
        setVisible(false);
    }

    /**
     * The recorder, uploading what it records. It ignores the playing of the
     * other audio components.
     */
    private class Recorder extends UploadingRecorder {

        /**
         * Set only by this recorder's own play call. setState uses it to ignore PLAYING and PAUSED
         * states caused by other audio components.
         */
        private boolean playing;

        Recorder(AudioManager audioManager) {
            super(board, audioManager, false);
        }

        void clear() {
            setAudioUrl(null);
        }

        /** The length of the recording in seconds. */
        double getSeconds() {
            // Returns 0 when no audio or format is loaded. Otherwise it divides the sample count
            // derived from the byte length by the sample rate; for example, 88200 samples at 44100
            // Hz give 2.0 s.
            return getAudioData() != null && getAudioFormat() != null
                    ? (double) samples(getAudioData().length) / getAudioFormat().getSampleRate() : 0;
        }

        public void play() {
            playing = true;
            super.play();
        }

        /** Stops the board's player first: the audio manager records only when idle. */
        public void record() {
            getAudioManager().stopPlay();
            super.record();
        }

        protected void setState(int s) {
            // PLAYING and PAUSED pass only while the flag is set. IDLE clears the flag, so later
            // playback by other components is ignored again.
            if (!playing && (s == PLAYING || s == PAUSED))
                return;
            if (s == IDLE)
                playing = false;
            super.setState(s);
        }

        protected void uploadStarted() {
            board.setRecording(true);
        }

        protected void uploadEnded(boolean empty) {
            // The empty flag is not used; the board hears that recording has ended either way.
            board.setRecording(false);
        }
    }
}

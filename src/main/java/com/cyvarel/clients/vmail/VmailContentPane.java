package com.cyvarel.clients.vmail;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.gui.aa.AALabel;
import com.hw.client.gui.aa.AATextArea;
import com.hw.client.gui.aa.AATextField;
import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.SaveAsHandler;
import com.cyvarel.clients.UploadingRecorder;
import com.cyvarel.clients.VTContentPane;
import com.cyvarel.clients.VTUI;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.tools.ClientUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * Content of the Voice E-Mail applet: a recorder, the mail fields and the
 * buttons Send and Cancel.
 */
public class VmailContentPane extends VTContentPane implements VmailActions, AppletParams, DataConstants {

    /** the text fields, by parameter name; the text is PARAM_TEXT */
    static final String[] FIELDS = {PARAM_FROM, PARAM_TO, PARAM_CC, PARAM_BCC, PARAM_SUBJECT, PARAM_TEXT};

    private AudioManager audioManager;

    private MailRecorder recorder;

    private final Hashtable fields = new Hashtable();

    private JCheckBox chkCopyMyself;

    private JButton btnSend;

    private JButton btnCancel;

    private JLabel status;

    private boolean sending;

    private final ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String ac = e.getActionCommand();
            // The compose commands do the same as the email ones.
            if (ac.equals(ACTION_EMAIL_SEND) || ac.equals(ACTION_COMPOSE_SEND))
                send();
            else if (ac.equals(ACTION_EMAIL_CANCEL) || ac.equals(ACTION_COMPOSE_CANCEL))
                cancel();
        }
    };

    public VmailContentPane(VmailDesktopPane vmailDesktopPane, AudioManager audioManager) {
        super(vmailDesktopPane);
        this.audioManager = audioManager;
        setToolTitle(vmailDesktopPane.getName());
        setLogoImagePath("/images/common/logo.png");
    }

    protected JComponent createCenterPane() {
        JPanel pnl = new JPanel(new BorderLayout(0, 4));
        recorder = new MailRecorder();
        recorder.setSaveAsHandler(new SaveAsHandler(vtDesktopPane, recorder));

        JPanel form = new JPanel();
        form.setOpaque(false);
        // FIELDS order is the row order of the form. The check box takes the row after the last
        // field.
        for (int i = 0; i < FIELDS.length; i++) {
            JTextComponent field = PARAM_TEXT.equals(FIELDS[i]) ? new AATextArea("", 4, 30)
                    : new AATextField("", 30);
            field.setName(FIELDS[i]);
            // A field the user may not change is read-only. It keeps its parameter value when the
            // form is cleared.
            field.setEditable(isEnabled(FIELDS[i]));
            fields.put(FIELDS[i], field);
            ClientUtil.addComponent(form, new AALabel(getString("vmail_" + FIELDS[i])), 0, i, 1, 1, 0.0, 0.0,
                    2, 0, 2, 4);
            ClientUtil.addComponent(form, field instanceof AATextArea ? new JScrollPane(field) : field,
                    1, i, 1, 1, 1.0, field instanceof AATextArea ? 1.0 : 0.0, 2, 0, 2, 0);
        }
        chkCopyMyself = new JCheckBox(getString("vmail_copy_myself"));
        chkCopyMyself.setName(PARAM_COPY_MYSELF);
        chkCopyMyself.setOpaque(false);
        chkCopyMyself.setEnabled(isEnabled(PARAM_COPY_MYSELF));
        ClientUtil.addComponent(form, chkCopyMyself, 1, FIELDS.length, 1, 1, 1.0, 0.0, 2, 0, 2, 0);
        // Called after the check box exists, since fillFields sets it.
        fillFields(true);

        btnSend = button("vmail_send", ACTION_EMAIL_SEND);
        btnCancel = button("vmail_cancel", ACTION_EMAIL_CANCEL);
        status = new AALabel(" ");
        JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
        south.setOpaque(false);
        south.add(btnSend);
        south.add(btnCancel);
        south.add(status);
        pnl.add(recorder, BorderLayout.NORTH);
        pnl.add(form, BorderLayout.CENTER);
        pnl.add(south, BorderLayout.SOUTH);
        return pnl;
    }

    private JButton button(String key, String ac) {
        JButton btn = new AAButton(getString(key));
        VTUI.setDefaultAttributes(btn);
        btn.setBorderPainted(true);
        btn.setActionCommand(ac);
        btn.addActionListener(actionListener);
        return btn;
    }

    /** The option or else applet parameter, e.g. a field's value. */
    private String getValue(String option, String param) {
        return vtDesktopPane.getOptionOrParameter(option, param);
    }

    /** True if the user may change this field ("enable" / "disable"). */
    private boolean isEnabled(String name) {
        // The lists are lowercased, so only lowercase names can match. An empty enable list
        // enables every field, and disable wins over enable.
        Vector enable = ClientUtil.tokenize(getValue(KEY_ENABLE, PARAM_ENABLE).toLowerCase(), ",; ");
        Vector disable = ClientUtil.tokenize(getValue(KEY_DISABLE, PARAM_DISABLE).toLowerCase(), ",; ");
        return (enable.isEmpty() || enable.contains(name)) && !disable.contains(name);
    }

    /**
     * Fills the fields from the options / parameters (reload) or empties them,
     * except the ones the user may not change.
     */
    private void fillFields(boolean reload) {
        for (int i = 0; i < FIELDS.length; i++) {
            JTextComponent field = (JTextComponent) fields.get(FIELDS[i]);
            // Locked fields always get the parameter value back, even when the others are emptied.
            if (reload || !field.isEditable())
                field.setText(getValue(FIELDS[i], FIELDS[i]));
            else
                field.setText("");
        }
        if (reload || !chkCopyMyself.isEnabled())
            chkCopyMyself.setSelected("true".equalsIgnoreCase(getValue(PARAM_COPY_MYSELF, PARAM_COPY_MYSELF)));
        else
            chkCopyMyself.setSelected(false);
    }

    public JTextComponent getField(String name) {
        // The result is unused: the fields map is filled only by createCenterPane.
        getCenterPane();
        return (JTextComponent) fields.get(name);
    }

    public void open() {
        layoutComponents();
    }

    public void setRecording(boolean recording) {
        if (recording)
            status.setText(getString("recording"));
    }

    /** Mails the uploaded recording with the fields (action ACTION_EMAIL_SEND). */
    public void send() {
        if (sending)
            return;
        // Nothing is mailed until the recording has been uploaded.
        if (!recorder.isUploaded()) {
            vtDesktopPane.showMessage(getString("vmail_no_recording"));
            return;
        }
        String from = getField(PARAM_FROM).getText().trim();
        String bcc = getField(PARAM_BCC).getText().trim();
        // Copy to myself adds the sender to Bcc: Bcc "A" and From "B" give "A, B". It does nothing
        // with no sender.
        if (chkCopyMyself.isSelected() && from.length() > 0)
            bcc = bcc.length() > 0 ? bcc + ", " + from : from;
        // Blocks a second send until mailSent, which turns the Send button back on.
        sending = true;
        btnSend.setEnabled(false);
        status.setText(getString("vmail_sending"));
        ((VmailDesktopPane) vtDesktopPane).sendSendVmailRequest(from, getField(PARAM_TO).getText().trim(),
                getField(PARAM_CC).getText().trim(), bcc, getField(PARAM_SUBJECT).getText().trim(),
                getField(PARAM_TEXT).getText());
    }

    /** The server answered a mail (text says how): once sent, the form is cleared. */
    public void mailSent(boolean succeeded, String text) {
        sending = false;
        btnSend.setEnabled(true);
        if (succeeded) {
            // Only a sent mail uses up the upload. After a failure, the recording and fields stay
            // for another try.
            recorder.uploadUsed();
            clear();
        }
        status.setText(text);
    }

    /** Drops the recording and clears the fields (action ACTION_EMAIL_CANCEL). */
    public void cancel() {
        // A running play or recording is stopped before the upload is cancelled.
        recorder.stop();
        recorder.cancelUpload();
        clear();
        status.setText(" ");
    }

    private void clear() {
        // Drops the recorder's audio. The reload parameter decides whether the fields return to
        // the parameter values or are emptied.
        recorder.setAudioUrl(null);
        fillFields("true".equalsIgnoreCase(getValue(KEY_RELOAD, PARAM_RELOAD_TEXTFIELDS)));
    }

    /** The recorder widget, uploading what it records. */
    private class MailRecorder extends UploadingRecorder {

        MailRecorder() {
            super(vtDesktopPane, audioManager, true);
        }

        protected void uploadEnded(boolean empty) {
            // An empty recording is never sent automatically.
            if (empty) {
                status.setText(getString("empty_recording"));
                return;
            }
            status.setText(getString(isMaxLengthReached() ? "max_length_reached" : "vmail_recorded"));
            // With auto validate on, the mail goes out as soon as the upload ends.
            if ("true".equalsIgnoreCase(getValue(KEY_AUTO_VALIDATE, PARAM_AUTO_VALIDATE)))
                send();
        }
    }
}

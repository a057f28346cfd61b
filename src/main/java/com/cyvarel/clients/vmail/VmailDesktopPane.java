/*
 * Puts the voice-mail content pane into the shared desktop pane and relays mail sending to the
 * server. sendSendVmailRequest posts a client event carrying the sender, the address lists, the
 * subject and the comment. processEvent hands the server's answer to processSendVmailResponse,
 * which turns its status into a localized text for the pane and for a message. vmailContentPane is
 * set only at the end of initGUI, and both methods that use it check it for null first.
 */
package com.cyvarel.clients.vmail;

import com.hw.client.util.Log;
import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.CnameConstants;
import com.cyvarel.clients.LanguageConstants;
import com.cyvarel.clients.VTContentPane;
import com.cyvarel.clients.VTDesktopPane;
import com.cyvarel.common.vboard.VboardEvent;

import javax.swing.JApplet;

/**
 * Desktop pane of the Voice E-Mail applet, showing a {@link VmailContentPane}.
 */
public class VmailDesktopPane
    extends VTDesktopPane
    implements LanguageConstants, AppletParams, CnameConstants
{

    private VmailContentPane vmailContentPane;

    public VmailDesktopPane(JApplet applet)
    {
        super(applet);
        application = APPLICATION_VMAIL;
        setName(VTContentPane.VOICE_EMAIL);
    }

    protected void initGUI()
    {
        VmailContentPane pane = new VmailContentPane(this, audioManager);
        pane.setName(CNAME_VMAIL_PANEL);
        setContentPane(pane);
        setText(null);
        pane.open();
        revalidate();
        // Set only after open(), so setRecording and the mail answer leave the pane alone until
        // the GUI has been built.
        vmailContentPane = pane;
    }

    public void setRecording(boolean recording)
    {
        if (vmailContentPane != null)
            vmailContentPane.setRecording(recording);
    }

    protected void processEvent(VboardEvent evt)
    {
        // Only the send-mail answer is handled here; argument 1 is the status and argument 2 the
        // mail id or the error text. Every other event type goes on to the base class.
        if (evt.getType() == VboardEvent.SERVER_SEND_VMAIL_RESPONSE)
            processSendVmailResponse(evt.intarg(1), evt.stringarg(2));
        else
            super.processEvent(evt);
    }

    /**
     * Sends the uploaded recording by e-mail; the addresses are lists
     * separated by commas.
     */
    public void sendSendVmailRequest(String from, String to, String cc, String bcc,
            String subject, String comment)
    {
        Log.debug("VmailDesktopPane.sendSendVmailRequest: to=" + to);
        postEvent(new VboardEvent(VboardEvent.CLIENT_SEND_VMAIL_REQUEST, from, to, cc, bcc,
                subject, comment));
    }

    /**
     * Shows the answer to a sent mail: sc is a VboardEvent status, msg the
     * mail id or what went wrong (e.g. the invalid address).
     */
    public void processSendVmailResponse(int sc, String msg)
    {
        Log.info("VmailDesktopPane.processSendVmailResponse: sc=" + sc + " " + msg);
        String text;
        // Only the invalid-address and unexpected statuses append msg: SC_INVALID_EMAIL_ADDRESS
        // with msg "x@" gives the invalid-email text, a space, then "x@".
        switch (sc) {
        case VboardEvent.SC_SUCCEEDED:
            text = getString("vmail_sent");
            break;
        case VboardEvent.SC_FORBIDDEN:
            text = getString("vmail_forbidden");
            break;
        case VboardEvent.SC_INVALID_EMAIL_ADDRESS:
            text = getString("vmail_invalid_email") + " " + msg;
            break;
        default:
            text = getString("vmail_not_sent") + " " + msg;
        }
        // The pane gets the success flag and the same text that showMessage then displays.
        if (vmailContentPane != null)
            vmailContentPane.mailSent(sc == VboardEvent.SC_SUCCEEDED, text);
        showMessage(text);
    }
}

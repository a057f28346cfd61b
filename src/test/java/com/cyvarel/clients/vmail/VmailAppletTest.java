package com.cyvarel.clients.vmail;

import static com.cyvarel.clients.VTTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.AudioComponent;
import com.cyvarel.clients.UploadingRecorder;
import com.cyvarel.clients.VTTestSupport;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;

import java.awt.Component;
import java.awt.Container;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Test;

import stubs.AppletHost;
import stubs.vt.VTServer;
import stubs.vt.VTStore;

/**
 * The Vmail applet records a message and mails it with its fields; the server
 * keeps it. Wrong input is reported, Cancel clears the form, and the field
 * parameters (disable, reload_textfields, copy_myself) are followed.
 */
public class VmailAppletTest {

    private VTServer server;
    private AppletHost host;
    private VmailDesktopPane dp;

    @After
    public void stop() {
        if (host != null) host.close();
        if (server != null) server.stop();
    }

    /** Starts Vmail on a guest resource "vmail1" with these parameters. */
    private VmailContentPane start(String[] params) throws Exception {
        StubDevice.useTone(8000, 24000);
        Properties p = new Properties();
        p.setProperty("resource.vmail.rid", "vmail1");
        p.setProperty("resource.vmail.type", "vmail");
        p.setProperty("resource.vmail.guest", "true");
        p.setProperty("resource.vmail.rights.add", "send_voice_email");
        server = VTTestSupport.server(p);
        // Four fixed arguments come first and the extra parameters are copied in from index 4.
        String[] args = new String[params.length + 4];
        args[0] = "Vmail";
        args[1] = "rid=vmail1";
        args[2] = "screen_name=Bob";
        args[3] = "server_url=http://localhost:" + server.getPort() + "/cyvarel/com";
        System.arraycopy(params, 0, args, 4, params.length);
        host = VTTestSupport.launch(server, args);
        final JApplet applet = (JApplet) host.getApplet();
        VTTestSupport.waitFor("the mail form", new Callable() {
            public Object call() {
                // dp is set as part of each poll, so it is assigned once the wait succeeds.
                dp = (VmailDesktopPane) applet.getContentPane().getComponent(0);
                return Boolean.valueOf(VTTestSupport.field(dp, "vmailContentPane") != null);
            }
        });
        // A one-element array carries the pane out of the Runnable.
        final VmailContentPane[] pane = new VmailContentPane[1];
        // the form is built on the EDT
        onEdt(new Runnable() {
            public void run() { pane[0] = (VmailContentPane) VTTestSupport.field(dp, "vmailContentPane"); }
        });
        return pane[0];
    }

    /** The recorder's button of this action. */
    private static JButton button(Container c, String ac) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component b = c.getComponent(i);
            if (b instanceof JButton && ac.equals(((JButton) b).getActionCommand())) return (JButton) b;
            // Depth-first, so the first matching button in component order is returned.
            if (b instanceof Container && button((Container) b, ac) != null) return button((Container) b, ac);
        }
        return null;
    }

    private static UploadingRecorder recorder(VmailContentPane pane) {
        return (UploadingRecorder) VTTestSupport.field(pane, "recorder");
    }

    /** True when a recording is uploaded, ready to be mailed. */
    private static boolean recorded(VmailContentPane pane) {
        return recorder(pane).isUploaded();
    }

    /** Records a second with the recorder's buttons. */
    private static void record(final VmailContentPane pane) throws Exception {
        // The record and stop buttons live inside the recorder.
        click(button(recorder(pane), AudioComponent.ACTION_RECORD));
        Thread.sleep(1000);
        click(button(recorder(pane), AudioComponent.ACTION_STOP));
        // Sending needs an uploaded recording, so this waits for the upload.
        VTTestSupport.waitFor("the upload", new Callable() {
            public Object call() { return Boolean.valueOf(recorded(pane)); }
        });
    }

    private void waitForMessage(final String text) throws Exception {
        try {
            VTTestSupport.waitFor("the message " + text, new Callable() {
                public Object call() {
                    return Boolean.valueOf(dp.getDialog().isVisible() && dp.getDialog().getMessage().startsWith(text));
                }
            });
        } catch (AssertionError e) {
            // Adds the dialog text actually shown to the failure.
            throw new AssertionError(e.getMessage() + ", shown: " + dp.getDialog().getMessage());
        }
    }

    private static void setText(final VmailContentPane pane, final String field, final String text) throws Exception {
        onEdt(new Runnable() { public void run() { pane.getField(field).setText(text); } });
    }

    private static void click(final JButton b) throws Exception {
        onEdt(new Runnable() { public void run() { b.doClick(); } });
    }

    @Test
    public void recordedMailIsSentWithItsFieldsAndACopyToMyself() throws Exception {
        VmailContentPane pane = start(new String[] {"from=bob@mail.example", "to=ann@mail.example",
            "subject=Hello", "copy_myself=true"});
        assertEquals("ann@mail.example", pane.getField("to").getText());
        assertTrue(((JCheckBox) VTTestSupport.field(pane, "chkCopyMyself")).isSelected());
        setText(pane, "cc", "carl@mail.example, dan@mail.example");
        setText(pane, "text", "Listen to this");
        record(pane);
        click(button(pane, VmailContentPane.ACTION_EMAIL_SEND));
        waitForMessage("Your voice e-mail was sent.");

        assertEquals(1, server.getStore().getMessages("vmail1", null).size());
        VTStore.Message m = (VTStore.Message) server.getStore().getMessages("vmail1", null).elementAt(0);
        assertEquals("Bob", m.author);
        assertEquals("bob@mail.example", m.attributes.get("from"));
        assertEquals("ann@mail.example", m.attributes.get("to"));
        assertEquals("carl@mail.example, dan@mail.example", m.attributes.get("cc"));
        // copy_myself puts the sender's address in bcc.
        assertEquals("bob@mail.example", m.attributes.get("bcc"));
        assertEquals("Hello", m.subject);
        assertEquals("Listen to this", m.text);
        // At least 8000 bytes for the one-second recording.
        assertTrue("recorded " + m.audio.length, m.audio.length >= 8000 * 2 / 2);
        // A sent mail clears the recording.
        assertFalse(recorded(pane));
    }

    @Test
    public void noRecordingAndInvalidAddressAreReportedAndCancelClears() throws Exception {
        final VmailContentPane pane = start(new String[] {"from=bob@mail.example", "subject=Hello"});
        setText(pane, "to", "ann@mail.example");
        click(button(pane, VmailContentPane.ACTION_EMAIL_SEND));
        waitForMessage("Please record your message first.");

        record(pane);
        setText(pane, "to", "ann@mail");
        click(button(pane, VmailContentPane.ACTION_EMAIL_SEND));
        waitForMessage("Invalid e-mail address: ann@mail");
        assertEquals(0, server.getStore().getMessages("vmail1", null).size());
        // A rejected address keeps the upload so the mail can be sent again.
        assertTrue("the recording stays to be sent again", recorded(pane));

        click(button(pane, VmailContentPane.ACTION_EMAIL_CANCEL));
        assertFalse(recorded(pane));
        assertNull(recorder(pane).getAudioData());
        // Cancel empties every field that is not disabled.
        assertEquals("", pane.getField("from").getText());
        assertEquals("", pane.getField("to").getText());
        assertEquals("", pane.getField("subject").getText());
    }

    @Test
    public void disabledFieldsCannotBeChangedAndKeepTheirValues() throws Exception {
        VmailContentPane pane = start(new String[] {"from=bob@mail.example", "to=ann@mail.example",
            "disable=from,copy_myself"});
        assertFalse(pane.getField("from").isEditable());
        assertFalse(((JCheckBox) VTTestSupport.field(pane, "chkCopyMyself")).isEnabled());
        assertTrue(pane.getField("to").isEditable());
        click(button(pane, VmailContentPane.ACTION_EMAIL_CANCEL));
        // A disabled field keeps its value through Cancel, while "to" is cleared.
        assertEquals("bob@mail.example", pane.getField("from").getText());
        assertEquals("", pane.getField("to").getText());
    }

    @Test
    public void reloadTextfieldsRefillsTheParametersAfterCancel() throws Exception {
        VmailContentPane pane = start(new String[] {"to=ann@mail.example", "reload_textfields=true"});
        setText(pane, "to", "carl@mail.example");
        setText(pane, "text", "a text");
        click(button(pane, VmailContentPane.ACTION_EMAIL_CANCEL));
        // reload_textfields refills fields from the parameters. "text" had no parameter, so it
        // stays empty.
        assertEquals("ann@mail.example", pane.getField("to").getText());
        assertEquals("", pane.getField("text").getText());
    }
}

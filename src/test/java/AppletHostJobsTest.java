import static com.hw.client.jsecuredoor.DoorTestSupport.click;
import static com.hw.client.jsecuredoor.DoorTestSupport.find;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.AppletHost;

/**
 * The test applets of the default package, started the way the applet host starts them.
 */
public class AppletHostJobsTest {

    /**
     * The streams in place before the test, put back in restore.
     */
    private PrintStream out, err;
    private ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private AppletHost host;

    @Before
    public void capture() {
        out = System.out;
        err = System.err;
        // Autoflush, so each println reaches the buffer without an explicit flush.
        PrintStream p = new PrintStream(printed, true);
        System.setOut(p);
        System.setErr(p);
    }

    @After
    public void restore() {
        // The host closes before the streams are restored, so what the applet prints while closing
        // is still captured.
        if (host != null) host.close();
        System.setOut(out);
        System.setErr(err);
    }

    private String printed() throws Exception {
        // An empty task run with invokeAndWait drains the event queue, so output from events
        // already posted is in the buffer when it is read.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        return printed.toString();
    }

    private void typeKey(Component c) {
        // A KEY_TYPED event must carry VK_UNDEFINED as its key code, or the KeyEvent constructor
        // throws IllegalArgumentException.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'x'));
    }

    @Test
    public void keyAppletsPrintTheirKeys() throws Exception {
        host = AppletHost.launch(new String[] {"TestApplet"});
        typeKey(find(host.getApplet(), TextArea.class, null));
        assertTrue(printed(), printed().contains("TestApplet.keyTyped: event.getKeyChar: x"));
        host.close();
        host = AppletHost.launch(new String[] {"JTestApplet"});
        typeKey(find(host.getApplet(), JTextArea.class, null));
        assertTrue(printed(), printed().contains("JTestApplet.keyTyped: event.getKeyChar: x"));
    }

    @Test
    public void panelAppletsFollowTheLifeCycle() throws Exception {
        host = AppletHost.launch(new String[] {"AppletPanelTest", "width=300", "height=200"});
        Button hide = (Button) find(host.getApplet(), Button.class, "Hide And Show");
        Button hideMe = (Button) find(host.getApplet(), Button.class, "Hide Me");
        click(hide, 10, 10);
        assertTrue(!hide.getParent().isVisible() && hideMe.isShowing());
        click(hideMe, 10, 10);
        assertTrue(hide.isShowing() && !hideMe.isShowing());
        host.close();
        // Cleared so restore does not close this host a second time.
        host = null;
        String s = printed();
        assertTrue(s, s.contains("Applet initialized") && s.contains("Applet started")
                && s.contains("components.") && s.contains("Applet destroyed"));

        host = AppletHost.launch(new String[] {"JAppletPanelTest"});
        final AbstractButton run = (AbstractButton) find(host.getApplet(), AbstractButton.class, "Run Thread");
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { run.doClick(); } });
        // The thread runs off the event thread, and printed() only drains the event queue, so it
        // gets time to print.
        Thread.sleep(300);
        assertTrue(printed(), printed().contains("Thread running."));

        host.close();
        host = AppletHost.launch(new String[] {"FontTest"});
        assertTrue(printed(), printed().contains("fons are available") && printed().contains("* Serif"));
    }

    @Test
    public void diagnosticAppletsSendTheBrowserToThePassPage() throws Exception {
        String[] params = {"wizard.url.pass=pass.html?step=2", "wizard.target.pass=_self",
                "wizard.url.fail=fail.html", "wizard.target.fail=_top"};
        // Slot 0 is left free for the applet class name; the same parameters follow it for both
        // applets.
        String[] args = new String[params.length + 1];
        System.arraycopy(params, 0, args, 1, params.length);

        args[0] = "com.hw.clients.wizard.SimpleDiagnosticApplet";
        host = AppletHost.launch(args);
        assertTrue(printed(), printed().contains("showDocument http://localhost:8080/pass.html?step=2 _self"));
        host.close();

        args[0] = "com.hw.clients.wizard.SignedDiagnosticApplet";
        host = AppletHost.launch(args);
        // The signed applet also appends a URL-encoded property listing, where '=' becomes %3D and
        // spaces become '+'.
        assertTrue(printed(), printed().contains(
                "showDocument http://localhost:8080/pass.html?step=2&wizard.java.properties=--+listing+properties+--"));
        assertTrue(printed(), printed().contains("java.vendor%3D"));
    }
}

package com.cyvarel.clients.test;

import static org.junit.Assert.assertFalse;

import com.cyvarel.clients.VTTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.AppletHost;
import stubs.vt.VTServer;

/**
 * UrlAppletTest connects to the VT server at the address it is written with
 * (localhost:8080) when Connect is pressed.
 */
public class UrlAppletTestTest {

    @Test
    public void connectReachesTheServer() throws Exception {
        Properties p = new Properties();
        // Fixed at 8080 because the applet connects to that address as written.
        p.setProperty("port", "8080");
        VTServer server = VTTestSupport.server(p);
        PrintStream err = System.err;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, so the wait below sees each line as soon as it is printed.
        System.setErr(new PrintStream(printed, true));
        AppletHost host = AppletHost.launch(new String[] {UrlAppletTest.class.getName()});
        try {
            final JApplet applet = (JApplet) host.getApplet();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ((AbstractButton) applet.getContentPane().getComponent(0)).doClick();
                }
            });
            VTTestSupport.waitFor("the end of the connection", new Callable() {
                // "]: ok" marks the end of the connection.
                public Object call() { return Boolean.valueOf(printed.toString().contains("]: ok")); }
            });
        } finally {
            // Restored first, so later output goes back to the real stream.
            System.setErr(err);
            host.close();
            server.stop();
        }
        // Checked after the finally, with stderr restored, on everything captured.
        assertFalse(printed.toString(), printed.toString().contains("Exception caught"));
    }
}

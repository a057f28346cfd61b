package com.cyvarel.clients;

import static org.junit.Assert.assertTrue;

import com.hw.client.jsecuredoor.DoorTestSupport;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import stubs.AppletHost;
import stubs.vt.VTServer;

/**
 * What the VT client tests share: the VT server stand-in and the applet host
 * (the audio stand-in's devices are set with StubDevice).
 */
public class VTTestSupport {

    /** A VT server stand-in on a free port with a guest recorder resource "rec1", serving stubs/. */
    public static VTServer server(Properties more) throws IOException {
        Properties p = new Properties();
        // Port 0 picks a free port.
        p.setProperty("port", "0");
        p.setProperty("poll", "2");
        p.setProperty("root", "stubs");
        p.setProperty("resource.rec.rid", "rec1");
        p.setProperty("resource.rec.type", "recorder");
        p.setProperty("resource.rec.guest", "true");
        p.setProperty("resource.rec.rights.add", "post");
        // Entries in more are applied last, so they override the defaults above.
        p.putAll(more);
        VTServer server = new VTServer(p);
        server.start();
        return server;
    }

    /**
     * Starts an applet in the applet host, its code base on the server, which
     * also serves the door repository (stubs/doors/ at /cyvarel/doors/).
     */
    public static AppletHost launch(VTServer server, String[] args) throws Exception {
        DoorTestSupport.settings();
        // A global property read at launch; it stays set for later launches in the JVM.
        System.setProperty("applethost.codebase", "http://localhost:" + server.getPort() + "/");
        return AppletHost.launch(args);
    }

    /** Waits up to 30 s for the condition. */
    public static void waitFor(String what, Callable condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Boolean.TRUE.equals treats null and non-Boolean results as not yet true.
        while (!Boolean.TRUE.equals(condition.call())) {
            // Checked before sleeping, so the condition is tried once more after the deadline
            // before the test fails.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Runs r on the event thread and waits for it. */
    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The value of a private field of the object, declared in its class or a superclass. */
    public static Object field(Object o, String name) {
        // Walks from the class upward; the first declaration found wins, so a subclass field hides
        // a superclass field of the same name.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared in a superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + o.getClass());
    }
}

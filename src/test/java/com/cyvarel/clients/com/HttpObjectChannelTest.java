package com.cyvarel.clients.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvarel.common.vboard.VboardEvent;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.vt.VTServer;

/**
 * The object channel against the VT server stand-in.
 */
public class HttpObjectChannelTest {

    /** Collects what a channel reports: the objects, "connected" and "error". */
    static class Collector implements HttpChannelListener {
        /**
         * Holds both channel objects, each wrapped in a VboardEvent, and the marker strings
         * "connected" and "error", so one queue keeps their relative order.
         */
        final LinkedBlockingQueue events = new LinkedBlockingQueue();
        public void processObject(Object obj) { events.add(new VboardEvent(obj)); }
        public void channelConnected() { events.add("connected"); }
        public void channelError() { events.add("error"); }
        Object next() throws InterruptedException {
            // Bounded wait: a lost reply fails the test after 20 seconds instead of hanging it.
            Object o = events.poll(20, TimeUnit.SECONDS);
            assertNotNull("nothing from the channel", o);
            return o;
        }
    }

    private VTServer server;
    private URL url;
    private final Vector channels = new Vector();

    static Properties settings() {
        Properties p = new Properties();
        // The URL is built from getPort() after start, never from this setting.
        p.setProperty("port", "0");
        p.setProperty("poll", "2");
        p.setProperty("user.t.login", "tester@mail.example");
        p.setProperty("user.t.password", "PASSWORD");
        p.setProperty("resource.b.rid", "board1");
        p.setProperty("resource.b.options.max_length", "5");
        p.setProperty("resource.b.rights.add", "post, reply");
        p.setProperty("message.a.rid", "board1");
        p.setProperty("message.a.subject", "first");
        p.setProperty("message.a.text", "text of first");
        return p;
    }

    @Before
    public void start() throws Exception {
        server = new VTServer(settings());
        server.start();
        url = new URL("http://localhost:" + server.getPort() + "/cyvarel/com");
    }

    @After
    public void stop() {
        // Every channel opened, including one whose test failed, is closed before the server goes
        // away.
        for (int i = 0; i < channels.size(); i++) ((HttpObjectChannel) channels.elementAt(i)).close();
        server.stop();
    }

    private HttpObjectChannel open(Collector c) throws Exception {
        // Starts with session "0"; open must replace it with an id of the server's own.
        HttpObjectChannel ch = new HttpObjectChannel(url, "0");
        channels.addElement(ch);
        ch.addListener(c);
        ch.open();
        // "connected" must come first, before any object is posted.
        assertEquals("connected", c.next());
        return ch;
    }

    private static void post(HttpObjectChannel ch, VboardEvent e) {
        ch.postObject(e.getSerializableObject());
    }

    private static void authenticate(HttpObjectChannel ch, Collector c) throws Exception {
        Hashtable user = new Hashtable();
        user.put("login", "tester@mail.example");
        user.put("password", "PASSWORD");
        Hashtable rsc = new Hashtable();
        rsc.put("rid", "board1");
        Hashtable h = new Hashtable();
        h.put("user", user);
        h.put("resource", rsc);
        h.put("application", "board");
        post(ch, new VboardEvent(VboardEvent.CLIENT_AUTHENTICATE_REQUEST, h));
        // Consumes the authentication reply so the next event a test reads is its own.
        assertEquals(VboardEvent.SERVER_AUTHENTICATE_RESPONSE, ((VboardEvent) c.next()).getType());
    }

    @Test
    public void objectsArriveInOrder() throws Exception {
        Collector c = new Collector();
        HttpObjectChannel ch = open(c);
        authenticate(ch, c);
        // All 30 are posted before any is read, so delivery order is checked, not request and
        // reply in lockstep.
        for (int i = 0; i < 30; i++)
            post(ch, new VboardEvent(VboardEvent.CLIENT_MESSAGE_TEXT_REQUEST, "id" + i));
        for (int i = 0; i < 30; i++)
            assertEquals("id" + i, ((VboardEvent) c.next()).stringarg(1));
    }

    @Test
    public void eachChannelGetsItsOwnSession() throws Exception {
        Collector c1 = new Collector();
        Collector c2 = new Collector();
        HttpObjectChannel ch1 = open(c1);
        HttpObjectChannel ch2 = open(c2);
        assertFalse("0".equals(ch1.getSessionId()));
        assertFalse(ch1.getSessionId().equals(ch2.getSessionId()));
        authenticate(ch1, c1);
        post(ch1, new VboardEvent(VboardEvent.CLIENT_MESSAGE_LIST_REQUEST, null, "false"));
        post(ch2, new VboardEvent(VboardEvent.CLIENT_MESSAGE_LIST_REQUEST, null, "false"));
        // Only the authenticated channel sees the one configured message; the other, in a separate
        // session, sees none.
        assertEquals(1, ((VboardEvent) c1.next()).vectarg(1).size());
        assertEquals(0, ((VboardEvent) c2.next()).vectarg(1).size());
    }

    @Test
    public void streamingModeKeepsDelivering() throws Exception {
        Collector c = new Collector();
        HttpObjectChannel ch = open(c);
        // Switched before authenticating, so the whole exchange runs after switchTo1.
        ch.switchTo1();
        authenticate(ch, c);
        post(ch, new VboardEvent(VboardEvent.CLIENT_MESSAGE_TEXT_REQUEST, "x"));
        assertEquals("x", ((VboardEvent) c.next()).stringarg(1));
    }

    @Test
    public void unreachableServerReportsError() throws Exception {
        // Stopped before the channel opens, so its first connection fails.
        server.stop();
        Collector c = new Collector();
        HttpObjectChannel ch = new HttpObjectChannel(url, "0");
        channels.addElement(ch);
        ch.addListener(c);
        ch.open();
        assertEquals("error", c.next());
    }

    @Test
    public void closedSessionReportsError() throws Exception {
        Collector c = new Collector();
        HttpObjectChannel ch = open(c);
        post(ch, new VboardEvent(VboardEvent.CLIENT_EXIT));
        assertEquals("error", c.next());
        // So far the exit has produced exactly the error and no other event.
        assertTrue(c.events.isEmpty());
    }
}

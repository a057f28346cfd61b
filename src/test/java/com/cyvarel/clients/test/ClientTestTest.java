package com.cyvarel.clients.test;

import static org.junit.Assert.assertEquals;

import com.cyvarel.clients.VTTestSupport;
import com.hw.client.jsecuredoor.DoorTestSupport;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;

import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.vt.VTServer;
import stubs.vt.VTStore;

/**
 * The head-less client ClientTest against the VT server stand-in: it
 * authenticates, lists the messages, reads the first text and posts a reply.
 */
public class ClientTestTest {

    private VTServer server;
    private ClientTest client;
    private final Vector errors = new Vector();
    /**
     * Collects the rendered messages of com.hw.client so the failure text can be awaited.
     */
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        protected void append(LoggingEvent e) {
            errors.addElement(e.getRenderedMessage());
        }
        public void close() {
        }
        public boolean requiresLayout() {
            return false;
        }
    };

    @Before
    public void start() throws Exception {
        StubDevice.useTone(8000, 800);
        DoorTestSupport.settings();
        Properties p = new Properties();
        p.setProperty("user.t.login", "tester@mail.example");
        p.setProperty("user.t.password", "PASSWORD");
        p.setProperty("resource.b.rid", "board1");
        p.setProperty("message.a.rid", "board1");
        p.setProperty("message.a.subject", "first");
        p.setProperty("message.a.text", "hello");
        server = VTTestSupport.server(p);
        // the door repository: <code base><-context>/doors/, served by the stand-in
        System.setProperty("clienttest.codebase", "http://localhost:" + server.getPort());
        // Loggers outlive a test, so the appender is removed again in stop.
        Logger.getLogger("com.hw.client").addAppender(appender);
    }

    @After
    public void stop() {
        Logger.getLogger("com.hw.client").removeAppender(appender);
        // Null when the test failed before run.
        if (client != null) client.close();
        server.stop();
    }

    private void run(String password) {
        client = new ClientTest(new String[] {"-server_url", "http://localhost:" + server.getPort() + "/cyvarel/com",
            "-rid", "board1", "-login", "tester@mail.example", "-password", password});
        client.onInit();
    }

    @Test
    public void authenticatesListsReadsAndPosts() throws Exception {
        run("PASSWORD");
        VTTestSupport.waitFor("the posted reply", new Callable() {
            public Object call() { return Boolean.valueOf(server.getStore().getMessages("board1", null).size() == 2); }
        });
        VTStore.Message reply = (VTStore.Message) server.getStore().getMessages("board1", null).elementAt(1);
        // The reply's parent is the one configured message.
        assertEquals("m1", reply.parentId);
        // The subject is that message's text "hello" followed by " added text".
        assertEquals("hello added text", reply.subject);
    }

    @Test
    public void wrongPasswordPrintsAuthenticationFailed() throws Exception {
        run("wrong");
        VTTestSupport.waitFor("the error", new Callable() {
            public Object call() { return Boolean.valueOf(errors.contains("Authentication failed")); }
        });
        // Only the configured message remains: nothing was posted after the failure.
        assertEquals(1, server.getStore().getMessages("board1", null).size());
    }
}

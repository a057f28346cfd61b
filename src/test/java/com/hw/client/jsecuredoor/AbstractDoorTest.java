package com.hw.client.jsecuredoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hw.client.jsecuredoor.iax.IaxAppletParams;
import com.hw.client.util.HZTCParams;
import com.hw.client.util.JitterBufferParams;
import com.hw.client.util.VideoParams;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The rules of the door machinery: agent timeout and restart, end of the
 * agent's output, the verifier and the argument errors 801-803.
 */
public class AbstractDoorTest {

    @BeforeClass
    public static void settings() {
        // The shared door settings are applied once, before any door starts.
        DoorTestSupport.settings();
    }

    /** A text door whose agent is the shell script given by the test. */
    static class ScriptDoor extends AbstractDoor {
        final int timeout;

        ScriptDoor(String script, int timeout, boolean restart) throws IOException {
            // The default repository is a file: URI of target/test-doors, the same directory the
            // script is written into.
            this(script, timeout, restart, new File("target/test-doors").getAbsoluteFile().toURI().toString());
        }

        ScriptDoor(String script, int timeout, boolean restart, String repository) throws IOException {
            // The agent path is script/1.0/script, following the door name "script" and version
            // "1.0" given to DoorParams.
            File dir = new File("target/test-doors/script/1.0");
            dir.mkdirs();
            File agent = new File(dir, "script");
            FileWriter w = new FileWriter(agent);
            w.write("#!/bin/sh\n" + script + "\n");
            w.close();
            // Without the execute bit the script could not be started as the agent.
            agent.setExecutable(true);
            setDoorParams(new DoorParams(repository, "script", "1.0"));
            setRestartEnabled(restart);
            this.timeout = timeout;
        }

        protected void readFromDoorStdOut(InputStream is) throws IOException {
            // Each read consumes one line, and stdout and stderr are read the same way.
            readLine(is);
        }

        protected void readFromDoorStdErr(InputStream is) throws IOException {
            readLine(is);
        }

        protected void writeInDoorStdIn(OutputStream os, Object o, boolean flush) throws IOException {
            // Commands go one per line in the default charset. Flushing is left to the caller's
            // flag.
            os.write((o + "\n").getBytes());
            if (flush)
                os.flush();
        }

        protected Object quitCommand() {
            return "quit";
        }

        protected Object pingCommand() {
            return "ping";
        }

        /**
         * The 400 used below lets a silent agent time out well inside the 5000 ms wait.
         */
        public int getAgentTimeout() {
            return timeout;
        }
    }

    @Test
    public void silentAgentTimesOutAndIsRestarted() throws Exception {
        // exec replaces the shell with a process that never writes, so only the timeout can end
        // it. Restart is on.
        ScriptDoor door = new ScriptDoor("exec sleep 30", 400, true);
        DoorTestSupport.Events ev = new DoorTestSupport.Events();
        door.addHWListener(ev);
        door.start();
        assertNotNull(ev.await(DoorEvent.class, DoorEvent.AGENT_DISCONNECTED, 5000));
        // A second AGENT_STARTED after the disconnect shows that the restart happened.
        long end = System.currentTimeMillis() + 5000;
        while (ev.count(DoorEvent.AGENT_STARTED) < 2 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        door.stop();
        assertTrue(ev.count(DoorEvent.AGENT_STARTED) >= 2);
    }

    @Test
    public void agentIsDownloadedOnceIntoTheCache() throws Exception {
        final int[] requests = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doors/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                requests[0]++;
                // substring(7) drops "/doors/", so the request path maps onto the files under
                // target/test-doors.
                File f = new File("target/test-doors", ex.getRequestURI().getPath().substring(7));
                byte[] b = Files.readAllBytes(f.toPath());
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        server.start();
        try {
            String repository = "http://127.0.0.1:" + server.getAddress().getPort() + "/doors/";
            // The cached copy is deleted so the first door has to download it and the second finds
            // it in the cache.
            new File(System.getProperty(AbstractDoor.PROP_CACHE_DIR), "script/1.0/script").delete();
            for (int i = 0; i < 2; i++) {
                // With timeout 0 and no restart, the agent prints one line and exits by itself.
                ScriptDoor door = new ScriptDoor("echo hello; exit 0", 0, false, repository);
                DoorTestSupport.Events ev = new DoorTestSupport.Events();
                door.addHWListener(ev);
                door.start();
                assertNotNull(ev.await(DoorEvent.class, DoorEvent.AGENT_STOPPED, 5000));
                assertEquals(1, ev.count(DoorEvent.AGENT_STARTED));
                assertEquals(1, ev.count(DoorEvent.AGENT_DISCONNECTED)); // the end of its output
            }
        } finally {
            server.stop(0);
        }
        // Two door starts made a single request to the repository.
        assertEquals(1, requests[0]);
        // The cached agent keeps its execute bit.
        assertTrue(new File(System.getProperty(AbstractDoor.PROP_CACHE_DIR), "script/1.0/script").canExecute());
    }

    @Test
    public void verifierRefusesUnsignedAndAlteredArguments() throws Exception {
        // Arguments without a signature are refused.
        assertFalse(DoorVerifier.checkDoorArgs("door_args=-hztc:remote hostdoor_name=horizonmedia", null));
        // Arguments that differ from the previous line are refused even with a signature given.
        assertFalse(DoorVerifier.checkDoorArgs("door_args=-hztc:remote evildoor_name=horizonmedia", "c2lnbmF0dXJl"));
        IaxAppletParams p = new IaxAppletParams(DoorTestSupport.applet(new String[] {
            "door_name=horizonmedia", "door_version=0.0.1", "door_repository=" + DoorTestSupport.REPOSITORY,
            "door_args=-hztc:remote%20host", "door_args_sig=c2lnbmF0dXJl"}));
        assertFalse(p.isParamsValid());
        // setDoorArgString reports the refusal by returning false.
        assertFalse(p.setDoorArgString("-hztc:remote other", "c2lnbmF0dXJl"));
        // a door is not started with parameters the verifier refused
        com.hw.client.jsecuredoor.iax.IaxDoor door = new com.hw.client.jsecuredoor.iax.IaxDoor(p);
        DoorTestSupport.Events ev = new DoorTestSupport.Events();
        door.addHWListener(ev);
        door.start();
        assertNotNull(ev.await(DoorEvent.class, DoorEvent.AGENT_INIT_FAILED, 5000));
        assertEquals(0, ev.count(DoorEvent.AGENT_STARTED));
    }

    @Test
    public void argumentErrorsAreReported() throws Exception {
        DoorTestSupport.Events ev = new DoorTestSupport.Events();
        DoorError.addHWListener(ev);
        try {
            StringBuffer many = new StringBuffer();
            // 101 repetitions of one option are enough to raise 801.
            for (int i = 0; i < 101; i++)
                many.append("-hztc:log_level ").append(i).append(' ');
            assertCode(ev, new HZTCParams(), many.toString(), 801);
            // An empty command line raises 802 for the jitter buffer parameters.
            assertCode(ev, new JitterBufferParams(), "", 802);
            // -video:width followed by another option instead of a value raises 803.
            assertCode(ev, new VideoParams(), "-video:width -video:height 240", 803);
        } finally {
            DoorError.removeHWListener(ev);
        }
    }

    private static void assertCode(DoorTestSupport.Events ev, com.hw.client.util.AbstractParams p, String args,
                                   int code) throws InterruptedException {
        // The events of the previous call are cleared so that await finds this parse's error.
        ev.events.clear();
        try {
            p.parseCommandLine(args);
        } catch (DoorException e) {
            DoorErrorEvent evt = (DoorErrorEvent) ev.await(DoorErrorEvent.class, null, 2000);
            assertEquals(code, evt.getCode());
            // Errors are reported under the agent name "Secure Door".
            assertEquals("Secure Door", evt.getAgentName());
            return;
        }
        // A parse that returns without a DoorException fails the test.
        throw new AssertionError("no DoorException for " + args);
    }
}

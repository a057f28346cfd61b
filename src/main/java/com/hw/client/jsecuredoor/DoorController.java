/*
 * Supervises one external agent process for a door on this daemon thread. run() calls runAgent()
 * again after each death while the door allows restarts. runAgent() starts the process and two
 * StreamReader threads, then writeLoop() drains the queue, pings and watches lastActivity, which
 * the stdout reader refreshes. shutdown() swaps in a private snapshot of the queue ending with
 * QUIT, so the loop ends cleanly. The queue, its swap and the wake-up all use door.m_queue as the
 * lock.
 */
package com.hw.client.jsecuredoor;

import com.hw.client.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * Runs the agent of an {@link AbstractDoor}: launches it, reads its output
 * and error streams in two threads, writes the queued objects, pings it
 * and watches its silence, restarts it after its death when the door allows
 * it, and ends it on {@link #shutdown()}.
 */
public class DoorController extends Thread {

    /** Setting (system property): ms given to the agent to exit after quit */
    public static final String PROP_QUIT_DELAY = "jsecuredoor.quitdelay";

    /**
     * run() counts restarts from 0 and breaks once the count reaches 3 after a death, so the agent
     * runs at most four times: the first start plus three restarts.
     */
    private static final int MAX_RESTARTS = 3;
    private static final int RESTART_DELAY = 1000;
    /**
     * Longest wait on the queue in writeLoop, so silence and reader death are checked about every
     * 50 ms even when idle; also the polling step of endProcess.
     */
    private static final int TICK = 50;
    /**
     * Sentinel compared by identity; writeLoop never writes it but writes door.quitCommand() in
     * its place.
     */
    private static final Object QUIT = new Object();

    private final AbstractDoor door;
    /**
     * Starts as the door's shared queue; shutdown() replaces it with a private snapshot, which is
     * still read only while holding door.m_queue.
     */
    private Vector queue;
    private volatile boolean stopping;
    /**
     * Volatile because it is set by other threads and read by writeLoop on this thread.
     */
    private volatile int agentTimeout;
    /**
     * Written by the stdout reader thread and by setAgentTimeout, read by writeLoop for the
     * silence and ping checks.
     */
    private volatile long lastActivity;
    /**
     * Guarded by this object's monitor and reset at each start in runAgent, so at most one
     * AGENT_DISCONNECTED is allowed per run.
     */
    private boolean disconnected;
    /**
     * Assigned under this object's lock; the reader threads and endProcess read it.
     */
    private Process process;

    DoorController(AbstractDoor door) {
        super("HW-DoorController");
        setDaemon(true);
        this.door = door;
        this.queue = door.m_queue;
    }

    /**
     * Changes the time of silence after which the agent is taken for dead
     * (0 = never) and restarts counting it.
     */
    public void setAgentTimeout(int ms) {
        Log.debug("DoorController.setAgentTimeout(" + ms + ")");
        // Restarting the count keeps a newly shortened timeout from tripping at once on silence
        // that was measured before the change.
        lastActivity = System.currentTimeMillis();
        agentTimeout = ms;
    }

    public int getAgentTimeout() {
        return agentTimeout;
    }

    public boolean isStopping() {
        return stopping;
    }

    /**
     * Ends the agent after writing the objects already queued and the quit
     * command; objects queued afterwards wait for the next start.
     */
    void shutdown() {
        // Same lock as writeLoop, so taking an element and swapping the queue cannot interleave.
        synchronized (door.m_queue) {
            if (stopping)
                return;
            // Only objects queued before this point are written; later additions stay in
            // door.m_queue, because writeLoop now reads only the snapshot.
            Vector mine = new Vector(door.m_queue);
            door.m_queue.removeAllElements();
            mine.addElement(QUIT);
            queue = mine;
            stopping = true;
            // Wakes writeLoop out of wait(TICK) so QUIT is handled without waiting out the tick.
            door.m_queue.notifyAll();
        }
    }

    /**
     * @return true if an AGENT_DISCONNECTED may be fired for this run
     */
    synchronized boolean noteDisconnected() {
        // Returns true at most once per run, and never once stopping has begun.
        if (stopping || disconnected)
            return false;
        disconnected = true;
        return true;
    }

    /**
     * @return the controller whose thread is running, else the door's current one
     */
    static DoorController current(AbstractDoor door) {
        // Reader threads resolve to their enclosing controller, so calls made while reading act on
        // the run that owns the stream, not on whatever door.doorController holds now.
        Thread t = Thread.currentThread();
        if (t instanceof StreamReader)
            return ((StreamReader) t).controller();
        if (t instanceof DoorController)
            return (DoorController) t;
        return door.doorController;
    }

    public void run() {
        boolean started = false;
        for (int restarts = 0; !stopping; restarts++) {
            int r = runAgent();
            // Set once any run got a process (r is 0 or 1), so AGENT_STOPPED is fired only if an
            // agent ever started.
            started |= r >= 0;
            // Only a death (r == 1) can lead to a restart; a start failure (-1) or a clean stop
            // (0) ends the loop.
            if (r <= 0 || stopping || !door.isRestartEnabled() || restarts >= MAX_RESTARTS)
                break;
            Log.warn("restarting the agent");
            try {
                Thread.sleep(RESTART_DELAY);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (started)
            door.fireHWEvent(new DoorEvent(door, DoorEvent.AGENT_STOPPED), true);
    }

    /**
     * @return -1 when the agent could not start, 0 when it was stopped, 1
     *         when it died
     */
    private int runAgent() {
        OutputStream os;
        StreamReader outReader, errReader;
        try {
            DoorParams p = door.getDoorParams();
            // Throwing here sends invalid parameters through the same catch, so they are reported
            // as AGENT_INIT_FAILED.
            if (p == null || !p.isParamsValid())
                throw new DoorException("door parameters are not valid");
            File agent = door.getAgentFile();
            Vector cmd = new Vector();
            cmd.addElement(agent.getAbsolutePath());
            // The agent's absolute path comes first, followed by the door's custom arguments, e.g.
            // [/opt/x/agent, -v].
            cmd.addAll(door.getCustomAgentArguments());
            Log.info("starting agent " + cmd);
            ProcessBuilder pb = new ProcessBuilder((String[]) cmd.toArray(new String[cmd.size()]));
            // The agent runs in its own directory.
            pb.directory(agent.getParentFile());
            // Holding this lock makes the reset of disconnected and the new process visible
            // together to noteDisconnected.
            synchronized (this) {
                disconnected = false;
                process = pb.start();
            }
            File log = door.getLogFile();
            InputStream err = process.getErrorStream();
            // When a log file is set, stderr is teed into it, headed by the command line.
            if (log != null)
                err = new LogInputStream(err, log, cmd.toString());
            outReader = new StreamReader(door.initInputStream(process.getInputStream()), true);
            errReader = new StreamReader(door.initErrStream(err), false);
            os = door.initOutputStream(process.getOutputStream());
        } catch (Exception e) {
            Log.error("unable to start the agent", e);
            door.fireHWEvent(new DoorEvent(door, DoorEvent.AGENT_INIT_FAILED), true);
            return -1;
        }
        // Set before the readers start, so silence is measured from this start and not from an
        // earlier run.
        setAgentTimeout(door.getAgentTimeout());
        outReader.start();
        errReader.start();
        door.fireHWEvent(new DoorEvent(door, DoorEvent.AGENT_STARTED), true);
        // Blocks this thread until quit or death; endProcess must follow so the process never
        // outlives the run.
        boolean died = writeLoop(os, outReader);
        endProcess(died);
        try {
            // Bounded joins: the readers end once the process streams close, but a stuck reader
            // cannot hold the controller for more than about 2 s.
            errReader.join(1000);
            outReader.join(1000);
        } catch (InterruptedException e) {
            // the process is gone anyway
        }
        return died ? 1 : 0;
    }

    /**
     * Writes the queued objects and pings; returns true when the agent died.
     */
    private boolean writeLoop(OutputStream os, StreamReader outReader) {
        long lastPing = System.currentTimeMillis();
        try {
            while (true) {
                Object o = null;
                boolean more = false;
                synchronized (door.m_queue) {
                    // Waits only when empty, and at most TICK, so the checks below run even when
                    // nothing is queued.
                    if (queue.isEmpty())
                        door.m_queue.wait(TICK);
                    if (!queue.isEmpty()) {
                        o = queue.remove(0);
                        // Flushes only after the last queued object, so a burst of commands goes
                        // out in one flush.
                        more = !queue.isEmpty();
                    }
                }
                if (o == QUIT) {
                    door.writeInDoorStdIn(os, door.quitCommand(), true);
                    // A clean quit returns false: not a death, so run() will not restart.
                    return false;
                } else if (o != null) {
                    door.writeInDoorStdIn(os, o, !more);
                }
                long now = System.currentTimeMillis();
                int timeout = agentTimeout;
                // The stdout reader ends on end of stream or an error after the process died;
                // outside a shutdown this counts as a death.
                if (!outReader.isAlive() && !stopping) {
                    Log.warn("the agent closed its output");
                    door.fireHWEvent(new DoorEvent(door, DoorEvent.AGENT_DISCONNECTED), true);
                    return true;
                }
                // E.g. with a timeout of 4000, more than 4000 ms without a completed stdout read
                // is a death.
                if (timeout > 0 && now - lastActivity > timeout) {
                    Log.warn("the agent did not answer for " + (now - lastActivity) + " ms");
                    door.fireHWEvent(new DoorEvent(door, DoorEvent.AGENT_DISCONNECTED), true);
                    return true;
                }
                // With a timeout of 4000, a ping goes out after more than 1000 ms of silence and
                // at most once per 1000 ms, giving the agent a few chances to answer before the
                // silence check trips.
                if (timeout > 0 && now - lastPing > timeout / 4 && now - lastActivity > timeout / 4) {
                    lastPing = now;
                    door.writeInDoorStdIn(os, door.pingCommand(), true);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is treated as a stop, not a death.
            return false;
        } catch (IOException e) {
            // Write errors are expected while stopping; otherwise they count as a death.
            if (stopping)
                return false;
            Log.warn("unable to write to the agent", e);
            door.fireHWEvent(new DoorEvent(door, DoorEvent.AGENT_DISCONNECTED), true);
            return true;
        }
    }

    /**
     * Closes the agent's input and ends the process: at once when it died or
     * FORCE_KILL is 1, else after the quit delay.
     */
    private void endProcess(boolean died) {
        try {
            // Closing stdin tells the agent no more input comes.
            process.getOutputStream().close();
        } catch (IOException e) {
            // already closed by the agent
        }
        // A dead agent, or the door parameter FORCE_KILL equal to "1", skips the grace period.
        boolean force = died || "1".equals(door.getDoorParams().paramsHashMap.get("FORCE_KILL"));
        if (!force) {
            // Grace period from the system property, 3000 ms by default, polled every TICK until
            // the process exits.
            long end = System.currentTimeMillis() + Integer.getInteger(PROP_QUIT_DELAY, 3000).intValue();
            while (process.isAlive() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(TICK);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (process.isAlive()) {
            Log.debug("killing the agent");
            process.destroy();
        }
    }

    /**
     * Thread calling readFromDoorStdOut/Err until the stream ends.
     */
    private class StreamReader extends Thread {
        private final InputStream is;
        /**
         * Picks the door's stdout or stderr read method; only stdout counts as activity.
         */
        private final boolean stdout;

        StreamReader(InputStream is, boolean stdout) {
            super(stdout ? "HW-DoorStdOut" : "HW-DoorStdErr");
            setDaemon(true);
            this.is = is;
            this.stdout = stdout;
        }

        DoorController controller() {
            return DoorController.this;
        }

        public void run() {
            try {
                while (true) {
                    try {
                        if (stdout) {
                            door.readFromDoorStdOut(is);
                            // Each completed stdout read resets the silence measured by writeLoop.
                            lastActivity = System.currentTimeMillis();
                        } else {
                            door.readFromDoorStdErr(is);
                        }
                    } catch (EOFException e) {
                        // End of stream always ends the thread, even while the process lives.
                        throw e;
                    } catch (IOException e) {
                        // Other read errors end the thread only once the process is gone;
                        // otherwise they are logged and reading resumes.
                        if (!process.isAlive())
                            throw e;
                        Log.error("bad agent output", e);
                    }
                }
            } catch (IOException e) {
                Log.debug(getName() + " ended: " + e);
            } catch (RuntimeException e) {
                // A runtime failure also ends the thread; for stdout, writeLoop then sees the
                // reader dead and treats it as a death.
                Log.error(getName() + " failed", e);
            }
        }
    }

    /**
     * Error stream of the agent that keeps a copy of what is read in the log file.
     */
    private static class LogInputStream extends FilterInputStream {
        private OutputStream log;

        LogInputStream(InputStream in, File file, String cmd) throws IOException {
            super(in);
            // Creates the log's directory and opens the file for appending, then writes a header
            // line with the date and command.
            file.getParentFile().mkdirs();
            log = new FileOutputStream(file, true);
            log.write(("--- " + new Date() + " " + cmd + "\n").getBytes());
        }

        public int read() throws IOException {
            int b = super.read();
            // End of stream flushes the copy instead of writing to it.
            if (b >= 0)
                log.write(b);
            else
                log.flush();
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                log.write(b, off, n);
                // Each chunk read is flushed, so the log keeps up with the agent's output.
                log.flush();
            }
            return n;
        }

        public void close() throws IOException {
            // Closes the log copy before the agent's stream.
            log.close();
            super.close();
        }
    }
}

package com.hw.client.jsecuredoor;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;
import com.hw.client.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * A door: a native agent from the door repository, run as a child process
 * and driven through its standard streams.
 */
public abstract class AbstractDoor extends HWEventSource {

    /** Setting (system property): folder of the downloaded agents and their logs */
    public static final String PROP_CACHE_DIR = "jsecuredoor.cache";

    /** Controller of the current run of the agent */
    protected DoorController doorController;

    private DoorParams m_params;
    private boolean m_restartEnabled = true;
    private boolean m_logFileEnabled = true;

    /** Objects waiting to be written to the agent; also the lock of the writer */
    final Vector m_queue = new Vector();

    public AbstractDoor() {
        super();
    }

    public AbstractDoor(DoorParams params) {
        this();
        setDoorParams(params);
    }

    protected void setDoorParams(DoorParams params) {
        m_params = params;
    }

    public DoorParams getDoorParams() {
        return m_params;
    }

    protected void setRestartEnabled(boolean enabled) {
        m_restartEnabled = enabled;
    }

    public boolean isRestartEnabled() {
        return m_restartEnabled;
    }

    /**
     * When enabled, the agent's error stream is also kept in {@link #getLogFile()}.
     */
    protected void setLogFileEnabled(boolean enabled) {
        m_logFileEnabled = enabled;
    }

    /** Starts the agent unless it is already running. */
    public synchronized void start() {
        if (doorController != null && doorController.isAlive() && !doorController.isStopping())
            return;
        Log.debug("AbstractDoor.start()");
        doorController = new DoorController(this);
        doorController.start();
    }

    /** Sends the quit command after the queued commands and ends the agent. */
    public synchronized void stop() {
        Log.debug("AbstractDoor.stop()");
        if (doorController != null)
            doorController.shutdown();
    }

    public boolean isRunning() {
        DoorController c = doorController;
        return c != null && c.isAlive() && !c.isStopping();
    }

    protected void sendObject(Object o) {
        synchronized (m_queue) {
            m_queue.addElement(o);
            m_queue.notifyAll();
        }
    }

    /**
     * Fires the event; AGENT_DISCONNECTED only once per run, and not while the
     * door is being stopped (the agent then leaves as it was told).
     */
    public void fireHWEvent(HWEvent evt, boolean invokelater) {
        if (invokelater && evt instanceof DoorEvent
                && ((DoorEvent) evt).getType() == DoorEvent.AGENT_DISCONNECTED) {
            DoorController c = DoorController.current(this);
            if (c != null && !c.noteDisconnected())
                return;
        }
        super.fireHWEvent(evt, invokelater);
    }

    /**
     * Reads one line, without its terminator (CR, LF or NUL); may be "".
     *
     * @throws EOFException at the end of the stream
     */
    protected String readLine(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        int r;
        while ((r = is.read()) != 13 && r != 10 && r != 0) {
            if (r < 0) {
                if (sb.length() > 0)
                    break;
                throw new EOFException("end of the agent stream");
            }
            sb.append((char) r);
        }
        return sb.toString();
    }

    protected InputStream initInputStream(InputStream is) {
        return new BufferedInputStream(is);
    }

    protected InputStream initErrStream(InputStream is) {
        return new BufferedInputStream(is);
    }

    protected OutputStream initOutputStream(OutputStream os) {
        return new BufferedOutputStream(os);
    }

    protected Vector getCustomAgentArguments() {
        return new Vector();
    }

    /** Reads one event (line or record) of the agent's standard output. */
    protected abstract void readFromDoorStdOut(InputStream is) throws IOException;

    /** Reads one line of the agent's error stream. */
    protected abstract void readFromDoorStdErr(InputStream is) throws IOException;

    /** Writes one object to the agent's standard input. */
    protected abstract void writeInDoorStdIn(OutputStream os, Object o, boolean flush) throws IOException;

    protected abstract Object quitCommand();

    protected abstract Object pingCommand();

    /** Milliseconds of silence after which the agent is taken for dead, 0 for none. */
    public abstract int getAgentTimeout();

    /** Finds the agent, downloading it into the cache from a remote repository. */
    protected File getAgentFile() throws IOException {
        DoorParams p = getDoorParams();
        String repository = p.getDoorParamValue("door_repository");
        String name = p.getDoorParamValue("door_name");
        String version = p.getDoorParamValue("door_version");
        if (!isPathElement(name) || !isPathElement(version) || repository == null)
            throw new IOException("bad door name, version or repository: " + name + ", " + version + ", " + repository);
        String file = System.getProperty("os.name", "").startsWith("Windows") ? name + ".exe" : name;
        URL base = new URL(repository.endsWith("/") ? repository : repository + "/");
        URL url = new URL(base, name + "/" + version + "/" + file);
        if ("file".equals(url.getProtocol())) {
            File f;
            try {
                f = new File(url.toURI());
            } catch (URISyntaxException e) {
                throw new IOException("bad agent url " + url);
            }
            if (!f.isFile())
                throw new FileNotFoundException("no agent " + f);
            return f;
        }
        File cached = new File(getCacheFolder(), name + File.separator + version + File.separator + file);
        if (!cached.isFile() || "1".equals(p.paramsHashMap.get("DOWNLOAD")))
            download(url, cached);
        return cached;
    }

    protected File getCacheFolder() {
        return new File(System.getProperty(PROP_CACHE_DIR,
                System.getProperty("user.home") + File.separator + ".jsecuredoor"));
    }

    private static boolean isPathElement(String s) {
        return s != null && s.length() > 0 && !s.startsWith(".") && s.matches("[A-Za-z0-9._-]+");
    }

    private void download(URL url, File target) throws IOException {
        Log.info("downloading agent " + url + " => " + target);
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("unable to create " + dir);
        File tmp = new File(dir, target.getName() + ".part");
        URLConnection con = url.openConnection();
        con.setUseCaches(false);
        InputStream is = con.getInputStream();
        OutputStream os = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0;)
                os.write(buf, 0, n);
        } finally {
            is.close();
            os.close();
        }
        target.delete();
        if (!tmp.renameTo(target))
            throw new IOException("unable to store agent " + target);
        target.setExecutable(true);
    }

    /** The agent's log file, or null when disabled. */
    File getLogFile() {
        if (!m_logFileEnabled)
            return null;
        String name = getDoorParams().getDoorParamValue("door_name");
        String version = getDoorParams().getDoorParamValue("door_version");
        return new File(getCacheFolder(), name + File.separator + version + File.separator + name + ".log");
    }
}

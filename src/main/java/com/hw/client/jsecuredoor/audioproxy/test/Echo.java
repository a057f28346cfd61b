/*
 * Echo test for the audio agent. It launches the agent executable and speaks the agent's byte
 * protocol directly over the process's stdin and stdout. The constructor starts the process, sends
 * init command 1 and waits for ready byte 129. run, on its own thread, sends start command 2 with
 * the sample rate and waits for started byte 131. It then loops: for each audio callback 133 it
 * reads the sample count and the samples, and writes them straight back as play command 3. Any
 * other known callback either ends the loop or is logged and ignored. On every exit path the
 * process is destroyed.
 */
package com.hw.client.jsecuredoor.audioproxy.test;

import com.hw.client.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Test class for AudioProxyDoor, implements the agent echo protocol.
 */
public class Echo implements Runnable {
    /** Path of the agent, setting (system property) echo.agent */
    public static final String AGENT_FILE = System.getProperty("echo.agent", "C:\\cygwin\\home\\jdoe\\audioagent_project\\audioagent\\agent.exe");
    /**
     * Written as a 4-byte big-endian int right after start command 2.
     */
    public static final int SAMPLE_RATE = 32000;

    /**
     * The process and its two streams are set once by launchAgent and then used by run on the
     * HW-Echo thread.
     */
    private Process process;
    private DataInputStream is;
    private DataOutputStream os;
    /**
     * Set true when run begins and cleared by stop or by run's finally block; the loop checks it
     * only before each read, so a thread blocked in read does not notice stop until the next byte
     * arrives.
     */
    private boolean running;
    
    /**
     * The agent is launched and initialized during construction, so an exec failure surfaces as an
     * IOException from new Echo().
     */
    public Echo() throws IOException {
        launchAgent();
    }

    public void start() {
        new Thread(this, "HW-Echo").start();
    }

    public void stop() {
        running = false;
    }

    /**
     * If the first byte is not 129, the method only logs and returns, so the constructor still
     * succeeds with the process running.
     */
    public void launchAgent() throws IOException {
        int r;
        Log.debug("Starting audio agent");
        process = Runtime.getRuntime().exec(AGENT_FILE);
        is = new DataInputStream(process.getInputStream());
        os = new DataOutputStream(process.getOutputStream());

        Log.debug("Sending AGENT_CMD_INIT");
        // Sends the single-byte init command 1, then flushes so the agent sees it before this
        // thread blocks waiting for the reply.
        os.write(1);
        os.flush();

        // wait for ready callback
        if ((r = is.read()) != 129) {
            Log.error("Invalid callback received: r=" + r);
            return;
        }
    }

    public void run() {
        int r;
        try {
            running = true;
            Log.debug("Sending AGENT_CMD_START");
            // Start command 2 is followed by the sample rate, e.g. bytes 02 00 00 7D 00 for 32000.
            os.write(2);
            os.writeInt(SAMPLE_RATE);
            os.flush();
            // wait for started callback
            if ((r = is.read()) != 131) {
                Log.error("Invalid callback received: r=" + r);
                return;
            }
            short l;
            // Starts at 10000 bytes and grows only when a block is larger; it never shrinks.
            byte[] audio_buf = new byte[10000];
            while (running) {
                if ((r = is.read()) == 133) {
                    Log.debug("Received AGENT_CB_AUDIO");
                    // The agent sends a sample count, and doubling it gives bytes, e.g. 160
                    // samples become 320 bytes.
                    l = (short)(is.readShort() *2 /*to convert to bytes*/);
                    if (audio_buf.length < l) {
                        audio_buf = new byte[l];
                    }
                    // readFully blocks until all l bytes arrive, so the stream stays aligned on
                    // the next callback byte.
                    is.readFully(audio_buf, 0, l);
                    // Echoes the block back as play command 3, followed by the byte length as a
                    // short and the raw bytes, and flushes each block.
                    os.write(3);
                    os.writeShort(l);
                    os.write(audio_buf, 0, l);
                    os.flush();
                } else if (r == 129) {
                    Log.error("Received unexpected AGENT_CB_READY, exiting");
                    return;
                } else if (r == 130) {
                    Log.error("Received AGENT_CB_UNAVAILABLE, exiting");
                    return;
                } else if (r == 131) {
                    Log.error("Received unexpected AGENT_CB_STARTED, exiting");
                    return;
                } else if (r == 132) {
                    Log.error("Received unexpected AGENT_CB_STOPPED, exiting");
                    return;
                } else if (r == 134) {
                    // A pong (134) is logged and the loop continues, unlike the other known
                    // callbacks, which end it.
                    Log.error("Received unexpected AGENT_CB_PONG, ignoring");
                } else if (r == -1) {
                    Log.error("Received unexpected End Of Stream, exiting");
                    return;
                } else {
                    Log.error("Received unexpected callback, r=" + r);
                }
            }
        } catch (IOException ioe) {
            Log.error("IOException while launching or running the agent", ioe);
            return;
        } finally {
            // Runs on every exit, including the early returns and the IOException path, so the
            // agent process is destroyed and running is cleared.
            if (process != null) {
                process.destroy();
            }
            running = false;
        }
    }


    /**
     * Sets log level 2, builds the echo, which blocks until the ready byte, and starts the loop
     * thread; only IOException is caught here.
     */
    public static void main(String[] args) {
        Echo echo;
        try {
            Log.setLevel(2);
            echo = new Echo();
            echo.start();
        } catch (IOException ioe) {
            Log.error("Echo.main", ioe);
        }
    }
}

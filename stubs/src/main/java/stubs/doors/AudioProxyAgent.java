/*
 * STAND-IN for the "audioproxy" door agent (a Windows program served by the
 * product's server) and the sound card behind it. It speaks the agent's
 * binary protocol (com.hw.client.jsecuredoor.audioproxy.AudioProxyCommand /
 * AudioProxyCallback) and acts as the sound device, in real time:
 * - the microphone "records" the WAV file named by the setting
 *   audioproxy.mic (PCM 8 or 16 bit, any channels and rate, converted to
 *   mono at the requested rate; silence when there is none or after its end),
 *   scaled by the input level, sent as 20 ms AUDIO frames;
 * - the speaker plays the queued PLAY audio at the device rate, scaled by
 *   the output level, into the WAV file named by the setting
 *   audioproxy.speaker (rewritten at each start with output), reporting the
 *   play queue; what is still queued is dropped when it stops;
 * - after START_EX, the play queue is reported and levels (0-100, default
 *   100) and powers every 100 ms; after Echo's START only audio is sent.
 * Settings are read from the properties file named by the system property
 * stubs.settings (the launcher script gives target/stub-devices.properties),
 * then from the environment (AUDIOPROXY_MIC, AUDIOPROXY_SPEAKER).
 */
package stubs.doors;

import com.hw.client.jsecuredoor.audioproxy.AudioDeviceDoor;
import com.hw.client.jsecuredoor.audioproxy.AudioProxyCallback;
import com.hw.client.jsecuredoor.audioproxy.AudioProxyCommand;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

public class AudioProxyAgent {

    private static final String[] DEVICES = {"Stand-in microphone (file)", "Stand-in speaker (file)"};
    private static final int[] CAPS = {AudioDeviceDoor.IAXC_AD_INPUT | AudioDeviceDoor.IAXC_AD_INPUT_DEFAULT,
            AudioDeviceDoor.IAXC_AD_OUTPUT | AudioDeviceDoor.IAXC_AD_RING | AudioDeviceDoor.IAXC_AD_OUTPUT_DEFAULT
                    | AudioDeviceDoor.IAXC_AD_RING_DEFAULT};

    private final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(System.out));
    private final String micFile, speakerFile;
    private int rate;
    private boolean capture, playback, started, reports;
    private int inputLevel = 100, outputLevel = 100, inputPower, outputPower;
    private int inputDevice = 0, outputDevice = 1, ringDevice = 1;
    private short[] mic;
    private int micRate;
    private double micPos;
    private short[] queue = new short[0];
    private int queued;
    private RandomAccessFile speaker;
    private int speakerBytes;
    private Thread clock;

    AudioProxyAgent() throws IOException {
        Properties p = new Properties();
        String f = System.getProperty("stubs.settings");
        if (f != null && new File(f).isFile()) {
            InputStream is = new FileInputStream(f);
            p.load(is);
            is.close();
        }
        micFile = setting(p, "audioproxy.mic", "AUDIOPROXY_MIC");
        speakerFile = setting(p, "audioproxy.speaker", "AUDIOPROXY_SPEAKER");
    }

    private static String setting(Properties p, String key, String env) {
        String v = System.getenv(env);
        return v != null && v.length() > 0 ? v : p.getProperty(key);
    }

    public static void main(String[] argv) throws IOException {
        new AudioProxyAgent().run(new DataInputStream(new BufferedInputStream(System.in)));
    }

    private void run(DataInputStream in) throws IOException {
        try {
            while (true) {
                int cmd = in.readUnsignedByte();
                synchronized (this) {
                    if (!command(cmd, in)) break;
                }
            }
        } catch (EOFException e) {
            // the door closed our input
        }
        synchronized (this) {
            stop();
            out.flush();
        }
        System.exit(0);
    }

    /** Handles one command; false for quit. */
    private boolean command(int cmd, DataInputStream in) throws IOException {
        switch (cmd) {
        case AudioProxyCommand.INIT:
            answer(AudioProxyCallback.READY);
            break;
        case AudioProxyCommand.START: // rate
            start(true, true, 0, in.readInt());
            reports = false;
            break;
        case AudioProxyCommand.PLAY: // nbytes, PCM
            byte[] b = new byte[in.readUnsignedShort()];
            in.readFully(b);
            enqueue(b);
            if (reports) playQueue();
            break;
        case AudioProxyCommand.STOP:
            stop();
            answer(AudioProxyCallback.STOPPED);
            break;
        case AudioProxyCommand.PING:
            answer(AudioProxyCallback.PONG);
            break;
        case AudioProxyCommand.QUIT:
            return false;
        case AudioProxyCommand.START_EX: // input, output, format, subformat, rate
            boolean i = in.read() != 0, o = in.read() != 0;
            int format = in.read();
            in.read();
            start(i, o, format, in.readInt());
            reports = true;
            break;
        case AudioProxyCommand.START_RECORDING:
            capture = started;
            break;
        case AudioProxyCommand.SET_FILTERS:
            log("filters " + in.readInt());
            break;
        case AudioProxyCommand.GET_DEVICES:
            devices();
            break;
        case AudioProxyCommand.SET_DEVICES: // in, out, ring
            inputDevice = find(in.readUTF(), inputDevice);
            outputDevice = find(in.readUTF(), outputDevice);
            ringDevice = find(in.readUTF(), ringDevice);
            devices();
            break;
        case AudioProxyCommand.SET_INPUT_LEVEL:
            inputLevel = Math.max(0, Math.min(100, in.readInt()));
            levels();
            break;
        case AudioProxyCommand.SET_OUTPUT_LEVEL:
            outputLevel = Math.max(0, Math.min(100, in.readInt()));
            levels();
            break;
        case AudioProxyCommand.GET_INPUT_LEVEL:
        case AudioProxyCommand.GET_OUTPUT_LEVEL:
            levels();
            break;
        default:
            throw new IOException("unknown command " + cmd);
        }
        out.flush();
        return true;
    }

    private void start(boolean input, boolean output, int format, int sampleRate) throws IOException {
        stop();
        if (format != 0 || sampleRate < 1000 || sampleRate > 96000) {
            log("cannot open the device: format " + format + ", rate " + sampleRate);
            answer(AudioProxyCallback.UNAVAILABLE);
            return;
        }
        rate = sampleRate;
        capture = input;
        playback = output;
        started = true;
        micPos = 0;
        if (mic == null && micFile != null) readMic();
        if (output && speakerFile != null) {
            speaker = new RandomAccessFile(speakerFile, "rw");
            speaker.setLength(0);
            speakerBytes = 0;
            speaker.write(wavHeader(0));
        }
        answer(AudioProxyCallback.STARTED);
        clock = new Thread("clock") {
            public void run() {
                tick(this);
            }
        };
        clock.setDaemon(true);
        clock.start();
    }

    private void stop() throws IOException {
        started = false;
        capture = false;
        queued = 0;
        clock = null;
        if (speaker != null) {
            speaker.close();
            speaker = null;
        }
    }

    /** The device clock: a 20 ms frame of capture and playback. */
    private void tick(Thread me) {
        long t0 = System.currentTimeMillis();
        try {
            for (long n = 1; ; n++) {
                long wait = t0 + n * 20 - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
                synchronized (this) {
                    if (clock != me) return;
                    int ns = rate / 50;
                    if (capture) recordFrame(ns);
                    if (playback) playFrame(ns);
                    if (n % 5 == 0 && reports) levels();
                    out.flush();
                }
            }
        } catch (Exception e) {
            log("device stopped: " + e);
        }
    }

    private void recordFrame(int ns) throws IOException {
        byte[] b = new byte[2 * ns];
        int peak = 0;
        for (int i = 0; i < ns; i++) {
            int s = 0;
            if (mic != null) {
                int k = (int) micPos;
                if (k + 1 < mic.length) {
                    double f = micPos - k;
                    s = (int) Math.round(mic[k] * (1 - f) + mic[k + 1] * f);
                } else if (k < mic.length) {
                    s = mic[k];
                }
                micPos += (double) micRate / rate;
            }
            s = s * inputLevel / 100;
            peak = Math.max(peak, Math.abs(s));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        inputPower = peak * 100 / 32768;
        out.write(AudioProxyCallback.AUDIO);
        out.writeShort(ns);
        out.write(b);
    }

    private void playFrame(int ns) throws IOException {
        int n = Math.min(ns, queued);
        if (n == 0) {
            outputPower = 0;
            return;
        }
        byte[] b = new byte[2 * n];
        int peak = 0;
        for (int i = 0; i < n; i++) {
            int s = queue[i] * outputLevel / 100;
            peak = Math.max(peak, Math.abs(s));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        System.arraycopy(queue, n, queue, 0, queued - n);
        queued -= n;
        outputPower = peak * 100 / 32768;
        if (speaker != null) {
            speaker.seek(44 + speakerBytes);
            speaker.write(b);
            speakerBytes += b.length;
            speaker.seek(0);
            speaker.write(wavHeader(speakerBytes));
        }
        if (reports) playQueue();
    }

    private void enqueue(byte[] b) {
        int n = b.length / 2;
        if (queued + n > queue.length) {
            short[] q = new short[Math.max(2 * queue.length, queued + n)];
            System.arraycopy(queue, 0, q, 0, queued);
            queue = q;
        }
        for (int i = 0; i < n; i++)
            queue[queued++] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
    }

    private void answer(int code) throws IOException {
        out.write(code);
    }

    private void playQueue() throws IOException {
        out.write(AudioProxyCallback.PLAY_QUEUE);
        out.writeInt(queued);
    }

    private void levels() throws IOException {
        out.write(AudioProxyCallback.LEVELS);
        out.writeInt(inputLevel);
        out.writeInt(outputLevel);
        out.writeInt(inputPower);
        out.writeInt(outputPower);
    }

    private void devices() throws IOException {
        out.write(AudioProxyCallback.DEVICES);
        out.writeShort(DEVICES.length);
        for (int i = 0; i < DEVICES.length; i++) {
            out.writeUTF(DEVICES[i]);
            out.writeInt(CAPS[i]);
            out.writeInt(i);
        }
        out.writeInt(inputDevice);
        out.writeInt(outputDevice);
        out.writeInt(ringDevice);
    }

    private static int find(String name, int current) {
        for (int i = 0; i < DEVICES.length; i++)
            if (DEVICES[i].equals(name)) return i;
        return current;
    }

    /** Reads the microphone WAV file (PCM 8/16 bit) as mono 16-bit samples. */
    private void readMic() throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(micFile)));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!new String(id, "US-ASCII").equals("RIFF")) throw new IOException(micFile + " is not a WAV file");
            in.skipBytes(8);
            int channels = 1, bits = 16;
            while (true) {
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    byte[] fmt = new byte[size + (size & 1)];
                    in.readFully(fmt);
                    if ((fmt[0] & 0xff) != 1) throw new IOException(micFile + " is not PCM");
                    channels = fmt[2] & 0xff;
                    micRate = (fmt[4] & 0xff) | (fmt[5] & 0xff) << 8 | (fmt[6] & 0xff) << 16 | (fmt[7] & 0xff) << 24;
                    bits = fmt[14] & 0xff;
                } else if (chunk.equals("data")) {
                    int frame = channels * bits / 8;
                    byte[] data = new byte[size / frame * frame];
                    in.readFully(data);
                    mic = new short[data.length / frame];
                    for (int i = 0; i < mic.length; i++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) {
                            int o = i * frame + c * bits / 8;
                            sum += bits == 8 ? ((data[o] & 0xff) - 128) << 8 : (data[o] & 0xff) | (data[o + 1] << 8);
                        }
                        mic[i] = (short) (sum / channels);
                    }
                    return;
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
        } catch (IOException e) {
            log("no microphone sound: " + e);
            mic = null;
        } finally {
            in.close();
        }
    }

    private byte[] wavHeader(int dataBytes) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        le(h, 4, 36 + dataBytes, 4);
        put(h, 8, "WAVEfmt ");
        le(h, 16, 16, 4);
        le(h, 20, 1, 2);
        le(h, 22, 1, 2);
        le(h, 24, rate, 4);
        le(h, 28, rate * 2, 4);
        le(h, 32, 2, 2);
        le(h, 34, 16, 2);
        put(h, 36, "data");
        le(h, 40, dataBytes, 4);
        return h;
    }

    private static void put(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) b[off + i] = (byte) s.charAt(i);
    }

    private static void le(byte[] b, int off, int v, int n) {
        for (int i = 0; i < n; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    private static void log(String s) {
        System.err.println("AudioProxyAgent: " + s);
    }
}

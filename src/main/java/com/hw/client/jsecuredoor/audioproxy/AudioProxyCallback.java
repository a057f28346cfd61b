/*
 * Parses one agent callback per call to read(): an unsigned code byte, then a big-endian payload
 * whose shape depends on the code. Only the fields for that code are set; the others stay 0 or
 * null. The package-private fields give the payloads to other classes of this package.
 */
package com.hw.client.jsecuredoor.audioproxy;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * An answer or event of the audioproxy agent: one code byte followed by its
 * payload.
 */
public class AudioProxyCallback {
    /**
     * Codes have the high bit set, 0x81 to 0x89; they are read as an unsigned byte and compared as
     * chars.
     */
    public static final char READY = '\u0081';
    public static final char UNAVAILABLE = '\u0082';
    public static final char STARTED = '\u0083';
    public static final char STOPPED = '\u0084';
    public static final char AUDIO = '\u0085';
    public static final char PONG = '\u0086';
    public static final char PLAY_QUEUE = '\u0087';
    public static final char LEVELS = '\u0088';
    public static final char DEVICES = '\u0089';

    private char type;
    private byte[] bytes;

    /** PLAY_QUEUE: samples still to play */
    int playQueue;
    /** LEVELS */
    int input_level;
    int output_level;
    int input_power;
    int output_power;
    /** DEVICES: AudioDeviceDoor list */
    Vector devices;

    private AudioProxyCallback(char type) {
        this.type = type;
    }

    public char getType() {
        return type;
    }

    /**
     * @return the PCM bytes of an AUDIO callback
     */
    public byte[] getBytes() {
        return bytes;
    }

    public Vector getDevices() {
        return devices;
    }

    /**
     * Reads one callback from the agent's stream.
     *
     * @throws EOFException at the end of the stream
     * @throws IOException for an unknown code
     */
    public static AudioProxyCallback read(InputStream is) throws IOException {
        // An existing DataInputStream is reused instead of being wrapped again.
        DataInputStream dis = is instanceof DataInputStream ? (DataInputStream) is : new DataInputStream(is);
        AudioProxyCallback cb = new AudioProxyCallback((char) dis.readUnsignedByte());
        switch (cb.type) {
        case READY:
        case UNAVAILABLE:
        case STARTED:
        case STOPPED:
        case PONG:
            break;
        case AUDIO:
            // The length is a sample count, so the buffer holds two bytes per sample, e.g. 160
            // samples give 320 bytes; readFully throws EOFException if the stream ends early.
            cb.bytes = new byte[2 * dis.readUnsignedShort()];
            dis.readFully(cb.bytes);
            break;
        case PLAY_QUEUE:
            cb.playQueue = dis.readInt();
            break;
        case LEVELS:
            cb.input_level = dis.readInt();
            cb.output_level = dis.readInt();
            cb.input_power = dis.readInt();
            cb.output_power = dis.readInt();
            break;
        case DEVICES:
            // Layout: a device count, then per device a modified-UTF name, a caps int and an id
            // int, then the ids of the selected input, output and ring devices.
            int n = dis.readUnsignedShort();
            String[] names = new String[n];
            int[] caps = new int[n];
            int[] ids = new int[n];
            for (int i = 0; i < n; i++) {
                names[i] = dis.readUTF();
                caps[i] = dis.readInt();
                ids[i] = dis.readInt();
            }
            // Flags come from matching ids, e.g. devices with ids 3 and 5 and in == 5 mark only
            // the second device as input.
            int in = dis.readInt(), out = dis.readInt(), ring = dis.readInt();
            cb.devices = new Vector();
            for (int i = 0; i < n; i++)
                cb.devices.addElement(new AudioDeviceDoor(names[i], ids[i], ids[i] == in, ids[i] == out,
                                                          ids[i] == ring, caps[i]));
            break;
        default:
            // Any other code throws, leaving the stream just after the code byte.
            throw new IOException("unknown audioproxy callback " + (int) cb.type);
        }
        return cb;
    }

    public String toString() {
        return "AudioProxyCallback[" + (int) type + "]";
    }
}

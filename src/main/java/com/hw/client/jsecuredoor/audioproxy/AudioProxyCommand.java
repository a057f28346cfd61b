/*
 * Builds commands for the agent's binary protocol through static factories, each setting only the
 * fields its type needs. write() serializes a command as one code byte and then a payload chosen
 * by type, in the big-endian order of DataOutputStream. Types whose payload is one int share
 * intCommand() and the default branch of write(). write() casts its argument, so anything other
 * than an AudioProxyCommand fails with ClassCastException.
 */
package com.hw.client.jsecuredoor.audioproxy;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A command of the audioproxy agent's binary protocol: one code byte followed
 * by its payload; the answers are {@link AudioProxyCallback}s.
 */
public class AudioProxyCommand {
    /**
     * Codes 1 to 15, each sent as a single byte.
     */
    public static final char INIT = 1;
    public static final char START = 2;
    public static final char PLAY = 3;
    public static final char STOP = 4;
    public static final char PING = 5;
    public static final char QUIT = 6;
    public static final char START_EX = 7;
    public static final char START_RECORDING = 8;
    public static final char SET_FILTERS = 9;
    public static final char GET_DEVICES = 10;
    public static final char SET_DEVICES = 11;
    public static final char GET_INPUT_LEVEL = 12;
    public static final char SET_INPUT_LEVEL = 13;
    public static final char GET_OUTPUT_LEVEL = 14;
    public static final char SET_OUTPUT_LEVEL = 15;

    /** Largest PLAY payload in samples (the byte count is an unsigned short) */
    public static final int MAX_PLAY_SAMPLES = 32767;

    private final char type;
    private byte[] bytes;
    private int offset;
    /**
     * PLAY payload size in bytes, not samples.
     */
    private int length;
    private int[] ints;
    private String[] strings;

    private AudioProxyCommand(char type) {
        this.type = type;
    }

    public char getType() {
        return type;
    }


    public static AudioProxyCommand startCommand(boolean input, boolean output, char format, char subformat,
                                                 int sampleRate) {
        // Always sends START_EX, never START: the two flags, format and subformat each as one
        // byte, then the sample rate as an int.
        AudioProxyCommand c = new AudioProxyCommand(START_EX);
        c.ints = new int[] {input ? 1 : 0, output ? 1 : 0, format, subformat, sampleRate};
        return c;
    }

    public static AudioProxyCommand startRecordingCommand() {
        return new AudioProxyCommand(START_RECORDING);
    }

    public static AudioProxyCommand stopCommand() {
        return new AudioProxyCommand(STOP);
    }

    /**
     * @param nsamples number of 16-bit samples of audio to play from offset
     */
    public static AudioProxyCommand playCommand(byte[] audio, int offset, short nsamples) {
        AudioProxyCommand c = new AudioProxyCommand(PLAY);
        c.bytes = audio;
        c.offset = offset;
        // Stores bytes, e.g. 160 samples give a length of 320 taken from audio starting at offset.
        c.length = 2 * nsamples;
        return c;
    }

    public static AudioProxyCommand setFiltersCommand(int filters) {
        return intCommand(SET_FILTERS, filters);
    }

    public static AudioProxyCommand getAudiDevicesCommand() {
        return new AudioProxyCommand(GET_DEVICES);
    }

    public static AudioProxyCommand setAudiDevicesCommand(String input, String output, String ring) {
        AudioProxyCommand c = new AudioProxyCommand(SET_DEVICES);
        c.strings = new String[] {input, output, ring};
        return c;
    }

    public static AudioProxyCommand getInputLevelCommand() {
        return new AudioProxyCommand(GET_INPUT_LEVEL);
    }

    public static AudioProxyCommand setInputLevelCommand(int level) {
        return intCommand(SET_INPUT_LEVEL, level);
    }

    public static AudioProxyCommand getOutputLevelCommand() {
        return new AudioProxyCommand(GET_OUTPUT_LEVEL);
    }

    public static AudioProxyCommand setOutputLevelCommand(int level) {
        return intCommand(SET_OUTPUT_LEVEL, level);
    }

    public static AudioProxyCommand quitCommand() {
        return new AudioProxyCommand(QUIT);
    }

    public static AudioProxyCommand pingCommand() {
        return new AudioProxyCommand(PING);
    }

    private static AudioProxyCommand intCommand(char type, int value) {
        AudioProxyCommand c = new AudioProxyCommand(type);
        c.ints = new int[] {value};
        return c;
    }

    public static void write(OutputStream os, Object cmd, boolean flush) throws IOException {
        DataOutputStream dos = os instanceof DataOutputStream ? (DataOutputStream) os : new DataOutputStream(os);
        AudioProxyCommand c = (AudioProxyCommand) cmd;
        // write(int) sends only the low 8 bits of the code.
        dos.write(c.type);
        switch (c.type) {
        case START_EX:
            // Flags become 1 or 0, and format and subformat are cut to their low byte; e.g. input
            // only with format 1 starts 01 00 01.
            for (int i = 0; i < 4; i++)
                dos.write(c.ints[i]);
            dos.writeInt(c.ints[4]);
            break;
        case PLAY:
            // The byte length goes as a 16-bit short, followed by the raw PCM bytes from offset.
            dos.writeShort(c.length);
            dos.write(c.bytes, c.offset, c.length);
            break;
        case SET_DEVICES:
            for (int i = 0; i < 3; i++)
                dos.writeUTF(c.strings[i] == null ? "" : c.strings[i]);
            break;
        default:
            // Commands with ints but no case of their own (filters and the level setters) send one
            // int; the rest send only the code byte.
            if (c.ints != null)
                dos.writeInt(c.ints[0]);
        }
        // Flushes only on request, so the caller can batch several commands into one flush.
        if (flush)
            dos.flush();
    }

    public String toString() {
        return "AudioProxyCommand[" + (int) type + "]";
    }
}

package com.hw.client.jsecuredoor.audioproxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The stand-in sound device of the tests: writes the settings of the
 * audioproxy stand-in agent (target/stub-devices.properties), a tone as its
 * microphone file, and reads what it played into its speaker file.
 */
public class StubDevice {

    public static final File MIC = new File("target/stub-mic.wav").getAbsoluteFile();
    public static final File SPEAKER = new File("target/stub-speaker.wav").getAbsoluteFile();

    /** A 440 Hz tone of the given length as microphone, at the rate. */
    public static short[] useTone(int rate, int samples) throws IOException {
        short[] s = new short[samples];
        byte[] b = new byte[44 + 2 * samples];
        for (int i = 0; i < samples; i++) {
            // Amplitude 8000 stays well inside 16 bits. At 8000 Hz one period is about 18.2
            // samples.
            s[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
            // Little-endian 16-bit, as WAV requires.
            b[44 + 2 * i] = (byte) s[i];
            b[45 + 2 * i] = (byte) (s[i] >> 8);
        }
        // Fills the first 44 bytes, which the loop left empty.
        System.arraycopy(header(rate, 2 * samples), 0, b, 0, 44);
        FileOutputStream os = new FileOutputStream(MIC);
        os.write(b);
        os.close();
        // Removes the last test's output, so played() sees only what comes after this call.
        SPEAKER.delete();
        // Relative paths: tests must run from the project root, and target/ must exist or the
        // write throws.
        FileWriter w = new FileWriter("target/stub-devices.properties");
        w.write("audioproxy.mic=" + MIC + "\naudioproxy.speaker=" + SPEAKER + "\n");
        w.close();
        return s;
    }

    /** The samples the stand-in wrote into its speaker file (16-bit mono WAV). */
    public static short[] played() throws IOException {
        if (!SPEAKER.isFile())
            return new short[0];
        RandomAccessFile f = new RandomAccessFile(SPEAKER, "r");
        byte[] b = new byte[(int) f.length()];
        f.readFully(b);
        f.close();
        // max guards files shorter than the header. An odd trailing byte is dropped.
        short[] s = new short[Math.max(0, (b.length - 44) / 2)];
        for (int i = 0; i < s.length; i++)
            s[i] = (short) ((b[44 + 2 * i] & 0xff) | (b[45 + 2 * i] << 8));
        return s;
    }

    /** Waits until the speaker file holds at least n samples. */
    public static short[] awaitPlayed(int n, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        short[] s;
        // At the deadline it returns what is there, possibly fewer than n samples.
        while ((s = played()).length < n && System.currentTimeMillis() < end)
            Thread.sleep(50);
        return s;
    }

    /** Index of the first sample of part in all, -1 if absent. */
    public static int indexOf(short[] all, short[] part, int n) {
        outer:
        for (int i = 0; i + n <= all.length; i++) {
            for (int k = 0; k < n; k++)
                if (all[i + k] != part[k])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] header(int rate, int bytes) {
        byte[] h = new byte[44];
        // Each entry is {offset, value, byte count}, written little-endian. PCM (1), mono (1),
        // byte rate 2 × rate, block align 2, 16 bits. For 8000 samples, bytes = 16000 and the RIFF
        // size is 16036.
        int[][] f = {{4, 36 + bytes, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4}, {28, 2 * rate, 4},
                     {32, 2, 2}, {34, 16, 2}, {40, bytes, 4}};
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        for (int i = 0; i < f.length; i++)
            for (int k = 0; k < f[i][2]; k++)
                h[f[i][0] + k] = (byte) (f[i][1] >> (8 * k));
        return h;
    }
}

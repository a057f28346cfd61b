package com.hw.client.jsecuredoor.audioproxy;

import com.cyvarel.media.codecs.audio.gsm.GsmFrames2WavBlockMapper;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;

import org.tritonus.lowlevel.gsm.Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Codes 8 kHz 16-bit little-endian PCM into GSM 06.10 (with the coder of
 * Tritonus): 33-byte frames of 160 samples, or a GSM WAV (WAV49) file of
 * 65-byte blocks of two frames after a 60-byte header whose size is left
 * 0, to be rewritten by the writer of the file. The last frame is completed
 * with silence.
 */
class Pcm2GsmInputStream extends InputStream {
    private final InputStream in;
    private final boolean wav;
    private final Encoder encoder = new Encoder();
    private final short[] samples = new short[160];
    private final byte[] pcm = new byte[320];
    private byte[] out = new byte[0];
    private int pos;
    private boolean eof;

    Pcm2GsmInputStream(InputStream in, boolean wav) throws IOException {
        this.in = in;
        this.wav = wav;
        if (wav) {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            new GsmWavFileHeader(0, 8000).writeChunk(header);
            out = header.toByteArray();
        }
    }

    /** Codes the next frame (two for WAV); false at the end of the PCM. */
    private boolean fill() throws IOException {
        if (eof)
            return false;
        byte[] f1 = frame();
        if (f1 == null)
            return false;
        if (!wav) {
            out = f1;
        } else {
            byte[] f2 = frame();
            if (f2 == null) {
                java.util.Arrays.fill(samples, (short) 0);
                f2 = new byte[33];
                encoder.encode(samples, f2);
            }
            out = new byte[65];
            GsmFrames2WavBlockMapper.map(f1, f2, out);
        }
        pos = 0;
        return true;
    }

    private byte[] frame() throws IOException {
        int n = 0;
        for (int r; n < pcm.length && (r = in.read(pcm, n, pcm.length - n)) > 0;)
            n += r;
        if (n < pcm.length)
            eof = true;
        if (n < 2)
            return null;
        for (int i = 0; i < 160; i++)
            samples[i] = 2 * i + 1 < n ? (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)) : 0;
        byte[] frame = new byte[33];
        encoder.encode(samples, frame);
        return frame;
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (pos >= out.length && !fill())
            return -1;
        int n = Math.min(len, out.length - pos);
        System.arraycopy(out, pos, b, off, n);
        pos += n;
        return n;
    }

    public int available() throws IOException {
        return out.length - pos;
    }

    public void close() throws IOException {
        in.close();
    }
}

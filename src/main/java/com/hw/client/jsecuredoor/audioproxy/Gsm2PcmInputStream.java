package com.hw.client.jsecuredoor.audioproxy;

import com.cyvarel.media.codecs.audio.gsm.GsmWavBlock2FramesMapper;
import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;

import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes GSM 06.10 (with the decoder of Tritonus) into 8 kHz 16-bit
 * little-endian PCM: 33-byte frames, or a GSM WAV (WAV49) file whose header
 * is read first and whose 65-byte blocks hold two frames.
 */
class Gsm2PcmInputStream extends InputStream {
    private final DataInputStream in;
    private final boolean wav;
    private final GSMDecoder decoder = new GSMDecoder();
    private byte[] out = new byte[0];
    private int pos;

    Gsm2PcmInputStream(InputStream in, boolean wav) throws IOException {
        this.in = new DataInputStream(in);
        this.wav = wav;
        if (wav) {
            try {
                new GsmWavFileHeader(this.in);
            } catch (BadFileFormatException e) {
                throw new IOException("not a GSM WAV file: " + e.getMessage());
            }
        }
    }

    private boolean fill() throws IOException {
        byte[] unit = new byte[wav ? 65 : 33];
        try {
            in.readFully(unit);
        } catch (EOFException e) {
            return false;
        }
        byte[][] frames = {unit};
        if (wav) {
            frames = new byte[][] {new byte[33], new byte[33]};
            GsmWavBlock2FramesMapper.map(unit, frames[0], frames[1]);
        }
        out = new byte[320 * frames.length];
        try {
            for (int i = 0; i < frames.length; i++)
                decoder.decode(frames[i], 0, out, 320 * i, false);
        } catch (InvalidGSMFrameException e) {
            throw new IOException("bad GSM frame");
        }
        pos = 0;
        return true;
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

    public void close() throws IOException {
        in.close();
    }
}

package com.hw.client.jsecuredoor.audioproxy;

import com.cyvarel.media.codecs.audio.gsm.GsmWavBlock2FramesMapper;
import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.filters.SingleBufferedInputStream;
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
class Gsm2PcmInputStream extends SingleBufferedInputStream {
    private final boolean wav;
    private final GSMDecoder decoder = new GSMDecoder();

    Gsm2PcmInputStream(InputStream in, boolean wav) throws IOException {
        super(new DataInputStream(in));
        this.wav = wav;
        if (wav) {
            try {
                new GsmWavFileHeader(this.in);
            } catch (BadFileFormatException e) {
                throw new IOException("not a GSM WAV file: " + e.getMessage());
            }
        }
    }

    /** Decodes the next frame (the two frames of a block for WAV). */
    protected void fill() throws IOException {
        makeSpace();
        byte[] unit = new byte[wav ? 65 : 33];
        try {
            ((DataInputStream) in).readFully(unit);
        } catch (EOFException e) {
            return;
        }
        byte[][] frames = {unit};
        if (wav) {
            frames = new byte[][] {new byte[33], new byte[33]};
            GsmWavBlock2FramesMapper.map(unit, frames[0], frames[1]);
        }
        ensureSpace(320 * frames.length);
        try {
            for (int i = 0; i < frames.length; i++)
                decoder.decode(frames[i], 0, buf, count + 320 * i, false);
        } catch (InvalidGSMFrameException e) {
            throw new IOException("bad GSM frame");
        }
        count += 320 * frames.length;
    }
}

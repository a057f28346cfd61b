package com.hw.client.jsecuredoor.audioproxy;

import com.cyvarel.media.codecs.audio.gsm.GsmFrames2WavBlockMapper;
import com.cyvarel.media.filters.SingleBufferedInputStream;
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
class Pcm2GsmInputStream extends SingleBufferedInputStream {
    private final boolean wav;
    private final Encoder encoder = new Encoder();
    private final short[] samples = new short[160];
    private final byte[] pcm = new byte[320];
    private boolean eof;

    Pcm2GsmInputStream(InputStream in, boolean wav) throws IOException {
        super(in);
        this.wav = wav;
        if (wav) {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            new GsmWavFileHeader(0, 8000).writeChunk(header);
            System.arraycopy(header.toByteArray(), 0, buf, 0, header.size());
            count = header.size();
        }
    }

    /** Codes the next frame (two for WAV); nothing at the end of the PCM. */
    protected void fill() throws IOException {
        makeSpace();
        if (eof)
            return;
        byte[] f1 = frame();
        if (f1 == null)
            return;
        ensureSpace(wav ? 65 : 33);
        if (!wav) {
            System.arraycopy(f1, 0, buf, count, 33);
            count += 33;
        } else {
            byte[] f2 = frame();
            if (f2 == null) {
                java.util.Arrays.fill(samples, (short) 0);
                f2 = new byte[33];
                encoder.encode(samples, f2);
            }
            byte[] block = new byte[65];
            GsmFrames2WavBlockMapper.map(f1, f2, block);
            System.arraycopy(block, 0, buf, count, 65);
            count += 65;
        }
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
}

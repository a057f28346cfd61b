package com.cyvarel.media.filters.audio;

import com.cyvarel.media.filters.DoubleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

import org.xiph.speex.NbCodec;
import org.xiph.speex.SbCodec;
import org.xiph.speex.SpeexDecoder;

/**
 * Decodes the raw Speex frames written by {@link Pcm2SpeexInputStream} into
 * 16 bit little endian PCM; the packet boundaries are found from the frame
 * headers.
 */
public class Speex2PcmInputStream
        extends DoubleBufferedInputStream {

    public Speex2PcmInputStream(InputStream in) {
        this(in, defaultBufferSize);
    }

    public Speex2PcmInputStream(InputStream in, int size) {
        super(in, size);
    }

    protected void fill() throws IOException {
        makeSpace();
        boolean eof = false;
        for (;;) {
            // One packet is decoded per call; -1 means more input is needed first.
            int size = packetSize(eof);
            if (size > 0) {
                if (decoder == null) {
                    decoder = new SpeexDecoder();
                    // The first packet fixes the layer count: 0, 1 or 2 layers give 8000, 16000 or
                    // 32000 Hz.
                    decoder.init(layers, 8000 << layers, 1, true);
                }
                decoder.processData(prebuf, prepos, size);
                prepos += size;
                int n = decoder.getProcessedDataByteSize();
                // Grows the output buffer just enough for one decoded packet.
                if (buf.length - count < n) {
                    byte[] nbuf = new byte[count + n];
                    System.arraycopy(buf, 0, nbuf, 0, count);
                    buf = nbuf;
                }
                count += decoder.getProcessedData(buf, count);
                return;
            }
            if (eof) {
                // Bytes are left that do not make a whole packet.
                if (precount > prepos) {
                    throw new StreamCorruptedException(
                            "Incompleted last Speex packet when stream ended");
                }
                return;
            }
            // read more input
            if (prepos > 0) {
                // The unread bytes are moved to the front before more is read.
                System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
                precount -= prepos;
                prepos = 0;
            }
            // Doubles the input buffer when one packet is longer than it.
            if (precount == prebuf.length) {
                byte[] nbuf = new byte[2 * prebuf.length];
                System.arraycopy(prebuf, 0, nbuf, 0, precount);
                prebuf = nbuf;
            }
            int n = in.read(prebuf, precount, prebuf.length - precount);
            if (n < 0) {
                eof = true;
            }
            else {
                precount += n;
            }
        }
    }

    /**
     * Returns the size in bytes of the packet at prepos, or -1 if more
     * bytes are needed to know it. The bit that follows a layer tells
     * whether a wideband layer comes next; at the end of the stream a
     * missing bit ends the packet.
     */
    private int packetSize(boolean eof) throws StreamCorruptedException {
        int limit = 8 * (precount - prepos);
        // The first bit and the 4 mode bits are needed.
        if (limit < 5) {
            return -1;
        }
        // A packet must start with a narrowband frame, whose first bit is 0.
        if (bits(0, 1) != 0) {
            throw new StreamCorruptedException("Speex packet without a narrowband frame");
        }
        int nb = NbCodec.NB_FRAME_SIZE[bits(1, 4)];
        if (nb <= 1) {
            throw new StreamCorruptedException("Bad Speex narrowband mode");
        }
        int bit = nb;
        int n = 0;
        for (;; n++) {
            if (bit >= limit) {
                // At the end of the stream a packet may end exactly on the last bit. Past it, the
                // frame is incomplete.
                if (!eof || bit > limit) {
                    return -1;
                }
                break;
            }
            // Once the decoder exists, no more layers are read than it was set up for.
            if (bits(bit, 1) == 0 || (decoder != null && n >= layers)) {
                break;
            }
            // The wideband bit and the 3 mode bits are needed.
            if (bit + 4 > limit) {
                return -1;
            }
            int sb = SbCodec.SB_FRAME_SIZE[bits(bit + 1, 3)];
            if (sb < 0) {
                throw new StreamCorruptedException("Bad Speex wideband mode");
            }
            bit += sb;
        }
        if (decoder == null) {
            // Layers past 2 are not decoded.
            layers = Math.min(n, 2);
        }
        // Rounded up to whole bytes: 300 bits take 38 bytes.
        return (bit + 7) >> 3;
    }

    // reads n bits (most significant first) at bit offset off from prepos
    private int bits(int off, int n) {
        int v = 0;
        for (int i = off; i < off + n; i++) {
            // Bit i is in byte i / 8, counting from the most significant bit.
            v = (v << 1) | ((prebuf[prepos + (i >> 3)] >> (7 - (i & 7))) & 1);
        }
        return v;
    }

    public int totalRead(int inputSize) {
        // the PCM size cannot be known from the Speex size
        return -1;
    }

    private SpeexDecoder decoder;
    private int layers;
}

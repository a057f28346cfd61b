/*
 * Wraps a PCM input stream in the Speex SPI encoding stream and exposes it through the
 * MediaFilterInputStream interface. The constructors set up one channel at the chosen sample rate,
 * using the quality and default rate from Pcm2SpeexInputStream. insertData lets a caller splice
 * extra bytes into the inherited buffer: in front of the buffered bytes for a header when no mark
 * is set, otherwise after them.
 */
package com.cyvarel.media.filters.audio;

import com.cyvarel.media.filters.MediaFilterInputStream;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

import org.xiph.speex.spi.Pcm2SpeexAudioInputStream;
import org.xiph.speex.spi.SpeexEncoding;

/**
 * This class implements a Pcm to Ogg Speex filter.
 * 
 * <p>
 * The stream must not be modified underneath the filter.
 * 
 * @see com.cyvarel.media.filters.MediaFilterInputStream
 */

public class Pcm2OggSpeexInputStream
        extends Pcm2SpeexAudioInputStream
        implements MediaFilterInputStream {
    /**
     * Uses the default rate of 8000 and a buffer size of 2560 bytes.
     */
    public Pcm2OggSpeexInputStream(InputStream in) {
        this(Pcm2SpeexInputStream.DEFAULT_SAMPLERATE, in, 2560);
    }

    public Pcm2OggSpeexInputStream(int samplerate, InputStream in) {
        this(samplerate, in, 2560);
    }

    public Pcm2OggSpeexInputStream(InputStream in, int size) {
        this(Pcm2SpeexInputStream.DEFAULT_SAMPLERATE, in, size);
    }

    /**
     * The AudioFormat passes the Speex Q3 encoding, the given rate, one channel and little-endian
     * order, with -1 for sample size, frame size and frame rate; the two other -1 arguments go to
     * the superclass as they stand.
     */
    public Pcm2OggSpeexInputStream(int sampleRate, InputStream in, int size) {
        super(-1, Pcm2SpeexInputStream.DEFAULT_QUALITY, in, new AudioFormat(
                SpeexEncoding.SPEEX_Q3, sampleRate, -1, 1, -1, -1, false), -1,
                size);
    }

    public int totalRead(int inputSize) {
        return -1;
    }

    public int skipSamples(int n) throws IOException {
        if (getEncoder().getVbr()) {
            return 0;
        }
        return 0;
    }

    public synchronized void insertData(byte[] b, boolean header) {
        // Prepending only happens for a header while no mark is set; a header written while a mark
        // is set takes the append path below instead.
        if (header && markpos < 0) {
            // The buffer grows by exactly b.length, keeping the first count bytes, so the prepend
            // always has room.
            if (buf.length - count < b.length) {
                int nsize = buf.length + b.length;
                byte temp[] = new byte[nsize];
                System.arraycopy(buf, 0, temp, 0, count);
                buf = temp;
            }
            if (count > 0) {
                // Shifts the buffered bytes up by b.length to free the front; System.arraycopy
                // handles the overlapping ranges.
                System.arraycopy(buf, 0, buf, b.length, count);
            }
            System.arraycopy(b, 0, buf, 0, b.length);
            count += b.length;
        }
        else {
            // The append path calls the inherited makeSpace first, and only then compares the free
            // tail buf.length - count with b.length.
            makeSpace();
            if (buf.length - count < b.length) {
                int nsize = buf.length + b.length;
                byte temp[] = new byte[nsize];
                System.arraycopy(buf, 0, temp, 0, count);
                buf = temp;
            }
            System.arraycopy(b, 0, buf, count, b.length);
            count += b.length;
        }
    }
}

package com.cyvarel.media.filters.dsp;

import com.cyvarel.media.dsp.FFT;
import com.cyvarel.media.filters.SingleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/**
 * ConvolutionIntegerFilterInputStream applies a filter by calculating the
 * convolution of the signal with this filter. If the value of the denominator
 * is a power of 2, then the divisions will be bit shifts instead. The buffer's
 * size must be a multiple of 2 !!! In most cases, it is safe to use the default
 * buffer size of 2048.
 * 
 */
public class ConvolutionIntegerFilterInputStream extends
        SingleBufferedInputStream {

    int[] filter;

    /**
     * Ring buffer of the last filter.length input samples; index is the slot for the next sample.
     */
    int[] signal;

    int denom;

    /**
     * When true, the division by denom becomes a right shift by power.
     */
    boolean shift;

    int power;

    int spare; // Has positive value when in lacks data to fill the buf

    int index;

    public ConvolutionIntegerFilterInputStream(InputStream in, int[] filter) {
        this(in, defaultBufferSize, filter, 1);
    }

    public ConvolutionIntegerFilterInputStream(InputStream in, int[] filter,
            int denom) {
        this(in, defaultBufferSize, filter, denom);
    }

    public ConvolutionIntegerFilterInputStream(InputStream in, int size,
            int[] filter) {
        this(in, size, filter, 1);
    }

    public ConvolutionIntegerFilterInputStream(InputStream in, int size,
            int[] filter, int denom) {
        super(in);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        buf = new byte[size];

        this.filter = filter;
        signal = new int[filter.length];
        this.denom = denom;

        if (FFT.isPowerOfTwo(denom)) {
            shift = true;
            power = FFT.numberOfBitsNeeded(denom);
        }
        else {
            shift = false;
            power = 0;
        }
    }

    /**
     * Fills the buffer with more data from the underlying stream, when the
     * buffer has been emptied.
     */
    protected void fill() throws IOException {
        makeSpace();

        int n = -1;
        while (true) {

            // spare counts raw bytes after pos not yet filtered, 0 or 1 between calls. It goes
            // negative only after the end-of-stream tail is written. The read is then skipped, n
            // stays -1, and no more output is made.
            if (spare >= 0) {
                n = in.read(buf, pos + spare, buf.length - pos - spare);
            }

            if (n >= 0) {
                if (n > 0) {
                    spare += n;
                }
                int inc;
                // Filtering is in place: each sample at pos + i is replaced by its filtered value,
                // and an odd trailing byte stays in spare.
                if ((inc = spare >> 1) > 0) { // fill buffer with even range
                    inc *= 2;

                    for (int i = 0; i < inc; i += 2) {
                        signal[index] = cByteArrayToShort(buf, pos + i);
                        shortToCByteArray((short) convolution(index), buf, pos
                                + i);
                        if (++index >= signal.length) {
                            index = 0;
                        }
                    }
                    count += inc;
                    spare -= inc;

                    break;
                }
            }
            else {
                // If we are here, then the input stream has been terminated
                // (n=-1)
                if (spare > 0) {
                    throw new StreamCorruptedException(
                            "Incompleted last PCM sample when stream ended");
                }
                // Feeds filter.length - 1 zero samples to flush the filter tail. A filter of
                // length 5 adds 4 samples, or 8 bytes. Output goes to pos - spare, since spare is
                // 0 or negative here.
                while (spare > -((filter.length - 1) * 2)) {
                    signal[index] = 0;
                    shortToCByteArray((short) convolution(index), buf, pos
                            - spare);
                    if (++index >= signal.length) {
                        index = 0;
                    }
                    count += 2;
                    spare -= 2;
                }

                break;
            }
        }
    }

    /**
     * Override method from SingleBufferedInputStream because we must account
     * for the spare byte, if any.
     * 
     */
    protected void makeSpace() {
        if (markpos < 0) {
            if (spare > 0) {
                // The one unfiltered byte at pos is carried to the front before pos resets, so the
                // next read appends after it.
                buf[0] = buf[pos];
            }
            pos = 0;
        }
        else if (pos >= buf.length) {
            if (markpos > 0) {
                int sz = pos - markpos;
                // Copying sz + spare keeps that pending byte with the marked data.
                System.arraycopy(buf, markpos, buf, 0, sz + spare);
                pos = sz;
                markpos = 0;
            }
            else if (buf.length >= marklimit) {
                markpos = -1;
                if (spare > 0) {
                    buf[0] = buf[pos];
                }
                pos = 0;
            }
            else {
                int nsz = pos * 2;
                if (nsz > marklimit)
                    nsz = marklimit;
                byte nbuf[] = new byte[nsz];
                // pos + spare, so the pending byte survives the resize.
                System.arraycopy(buf, 0, nbuf, 0, pos + spare);
                buf = nbuf;
            }
        }
        count = pos;
    }

    public synchronized int available() throws IOException {
        // The result is discarded.
        super.available();

        // Could be big mistake, do not count uneven byte if any
        int avail = spare + in.available();

        return (count - pos + (avail & ~1)); // Returns an even number
    }

    public synchronized void close() throws IOException {
        super.close();
        signal = null;
        filter = null;
    }

    /**
     * Returns the number of bytes read from the input stream. Overrode to adapt
     * to the fact that this filter does not return exactly the number of bytes
     * that the input stream gave to it. Has a positive constant in absolute
     * difference with the amount of bytes read by read().
     * 
     * @param inputSize Number of bytes read from the input stream. 0 <i>should</i>
     * be passed as an argument when the end of the stream is reached. 
     * @return The number of bytes read, or the negative result of the
     * superclass unchanged.
     */
    public int totalRead(int inputSize) {
        if ((inputSize = super.totalRead(inputSize)) < 0) return inputSize;

        return (int) (inputSize + filter.length - 1);
    }

    /**
     * Performs the convolution of signal and filter. Non-optimized for the
     * moment
     * 
     * @param offset offset in signal[] to start accumulating
     * @return the total sum after filtering
     */
    protected int convolution(int offset) {
        int val = 0;
        int i = 0, j = offset;
        // j walks back from offset and wraps from 0 to filter.length - 1. With length 3 and offset
        // 1 it visits 1, 0, 2.
        while (i < filter.length) {
            if (j < 0)
                j = filter.length - 1;
            // The sum is an int, so the total of |filter[i]| times 32768 must stay below 2^31 or
            // it wraps before scaling.
            val += filter[i] * signal[j];
            i++;
            j--;
        }

        // Now changing values to fit on 16-bits
        if (shift) {
            // The shift rounds toward minus infinity while division rounds toward zero: -3 >> 1 is
            // -2 but -3 / 2 is -1.
            val >>= power;
        }
        else {
            val /= denom;
        }
        if (val > Short.MAX_VALUE)
            val = Short.MAX_VALUE;
        if (val < Short.MIN_VALUE)
            val = Short.MIN_VALUE;

        return val;
    }

    /**
     * Little-endian byte pair to signed short.
     */
    protected static final short cByteArrayToShort(byte[] array, int off) {
        return (short) ((array[off++] & 0xff) | ((array[off] & 0xff) << 8));
    }

    protected static final short cByteArrayToShort(byte byte1, byte byte2) {
        return (short) ((byte1 & 0xff) | ((byte2 & 0xff) << 8));
    }

    protected static final byte[] shortToCByteArray(short val, byte[] array,
            int off) {
        array[off++] = (byte) (val & 0xff);
        array[off] = (byte) ((val & 0xff00) >>> 8);
        return array;
    }
}

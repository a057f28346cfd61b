/*
 * Resamples a stream of 16-bit little-endian PCM samples so that each block of chunksize input
 * samples becomes newchunksize output samples. fill() reads raw bytes into the pre-buffer and
 * takes each whole chunk through two steps. It first linearly interpolates the chunk up to the
 * least common multiple of the two sizes in upchunk. It then averages groups of that signal down
 * into downchunk and writes the results as bytes into the output buffer. The last upsampled value
 * is kept between chunks, so interpolation runs across chunk edges; at end of input a partial last
 * chunk is zero-padded, and only the output samples matching real input are emitted.
 */
package com.cyvarel.media.filters.dsp;

import com.cyvarel.media.filters.DoubleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

public class InterpolationInputStream extends DoubleBufferedInputStream
{
    // Filtered and interpolated sampling size
    private int chunksize;
    /**
     * Output samples produced for each chunk of chunksize input samples.
     */
    private int newchunksize;
    // working sampling size
    private int worksize;
    // upsampling factor
    private int upsamplefactor;
    // downsampling factor
    private int downsamplefactor;
    // sample buffers
    // the additionnal index (+1, worksize) is to start interpolation from previous read values
    private int[] upchunk;
    /**
     * Holds the newchunksize averaged values of the current chunk until they are written as bytes.
     */
    private int[] downchunk;

    public InterpolationInputStream(InputStream in, int chunksize, int newchunksize)
    {
        this(in, defaultBufferSize, chunksize, newchunksize);
    }

    public InterpolationInputStream(InputStream in, int size, int chunksize, int newchunksize)
    {
        super(in, size);
        this.chunksize = chunksize;
        this.newchunksize = newchunksize;
        // Example: chunksize 3 and newchunksize 2 give worksize 6, so each input sample expands to
        // 2 values, and each 3 of those are averaged into one output sample.
        this.worksize = ppcm(chunksize, newchunksize);
        this.upsamplefactor = worksize / chunksize;
        this.downsamplefactor = worksize / newchunksize;
        // Index 0 is never written, and values occupy 1..worksize. upchunk[worksize] survives to
        // the next chunk and is 0 for the first one, so the first chunk ramps up from silence.
        this.upchunk = new int[worksize + 1];
        this.downchunk = new int[newchunksize];
    }

    /**
     * Returns after one batch of chunks is converted, so a call produces at most what fits in the
     * output buffer.
     */
    protected void fill() throws IOException
    {
        makeSpace();
        int n;

        // Keeps reading until at least one whole chunk (2*chunksize bytes) is buffered; a read of
        // 0 bytes simply retries.
        while ((n = in.read(prebuf, precount, prebuf.length - precount)) >= 0)
        {
            if (n > 0)
            {
                precount += n;
                // n becomes the number of whole chunks waiting in the pre-buffer.
                if ((n = (precount - prepos) / (2 * chunksize)) > 0)
                {
                    int old_val, new_val;

                    // Stops early when the output buffer lacks room for a full chunk of
                    // 2*newchunksize bytes; unconverted chunks stay in prebuf for the next call.
                    while ((n-- > 0) && (buf.length - count >= 2 * newchunksize))
                    {
                        // Interpolation starts from the last value of the previous chunk.
                        old_val = upchunk[worksize];

                        for (int i = 0; i < chunksize; i++)
                        {
                            new_val = cByteArrayToShort(prebuf, prepos + 2 * i);

                            if (upsamplefactor > 1)
                            {
                                // Linear ramp from old_val that ends exactly on new_val; with
                                // factor 2, old 0 and new 100 it gives 50, then 100.
                                for (int j = 1; j <= upsamplefactor; j++)
                                    upchunk[i * upsamplefactor + j] = (j * new_val + (upsamplefactor - j) * old_val)
                                            / upsamplefactor;
                                old_val = new_val;
                            }
                            else
                                upchunk[i + 1] = new_val;
                        }

                        if (downsamplefactor > 1)
                        {
                            for (int i = 0; i < newchunksize; i++)
                            {
                                // Each output sample is the plain mean of downsamplefactor
                                // consecutive upsampled values.
                                downchunk[i] = upchunk[i * downsamplefactor + 1];
                                for (int j = 2; j <= downsamplefactor; j++)
                                    downchunk[i] += upchunk[i * downsamplefactor + j];
                                downchunk[i] /= downsamplefactor;
                            }
                        }
                        else
                            System.arraycopy(upchunk, 1, downchunk, 0, downchunk.length);

                        // Samples are written low byte first, two bytes each.
                        for (int i = 0; i < newchunksize; i++)
                            shortToCByteArray((short) downchunk[i], buf, count + 2 * i);

                        // increment counters and offsets
                        count += 2 * newchunksize;
                        prepos += 2 * chunksize;
                    }
                    // shift prebuffer content to
                    // start and exit fill()
                    System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
                    // Leftover bytes now start at index 0, so the next read appends after them.
                    precount -= prepos;
                    prepos = 0;
                    return;
                }
                // not enough data for a complete
                // chunk yet, keep reading
            }
        }
        // end of stream
        if ((precount - prepos) % 2 != 0)
            throw new StreamCorruptedException("Incompleted last PCM sample when stream ended");

        // finish conversion by padding with
        // zeros to complete last chunk
        int extra;
        // extra is the number of real samples in a trailing partial chunk; the odd-byte check
        // above guarantees whole samples.
        if ((extra = (precount - prepos) / 2 % chunksize) > 0)
        {
            // missing samples to be
            // padded with zeros
            int missing = chunksize - extra;

            // Padding stops at the end of prebuf.
            for (int i = 0; i < 2 * missing; i++)
                if (precount < prebuf.length)
                    prebuf[precount++] = 0;

            // number of output samples matching
            // the real input of the last chunk
            extra *= upsamplefactor;

            // Rounds extra*upsamplefactor/downsamplefactor up. With chunksize 3, factors 2 and 3,
            // and two leftover samples, 4/3 rounds up to 2 output samples.
            if (extra % downsamplefactor > 0)
                extra = extra / downsamplefactor + 1;
            else
                extra /= downsamplefactor;
        }
        else
            extra = newchunksize;

        // If no whole chunk remains, nothing is written and count is unchanged.
        if ((n = (precount - prepos) / (2 * chunksize)) > 0)
        {
            int new_val, old_val;

            // Same conversion as the main loop, except that averages are clamped to the 16-bit
            // range and the final chunk is truncated to extra samples.
            while ((n-- > 0) && (buf.length - count >= 2 * newchunksize))
            {
                old_val = upchunk[worksize];

                for (int i = 0; i < chunksize; i++)
                {
                    new_val = cByteArrayToShort(prebuf, prepos + 2 * i);

                    if (upsamplefactor > 1)
                    {
                        for (int j = 1; j <= upsamplefactor; j++)
                            upchunk[i * upsamplefactor + j] = (j * new_val + (upsamplefactor - j) * old_val)
                                    / upsamplefactor;
                        old_val = new_val;
                    }
                    else
                        upchunk[i + 1] = new_val;
                }

                if (downsamplefactor > 1)
                {
                    for (int i = 0; i < newchunksize; i++)
                    {
                        downchunk[i] = upchunk[i * downsamplefactor + 1];
                        for (int j = 2; j <= downsamplefactor; j++)
                            downchunk[i] += upchunk[i * downsamplefactor + j];
                        downchunk[i] /= downsamplefactor;

                        if (downchunk[i] > Short.MAX_VALUE)
                            downchunk[i] = Short.MAX_VALUE;
                        if (downchunk[i] < Short.MIN_VALUE)
                            downchunk[i] = Short.MIN_VALUE;
                    }
                }
                else
                    System.arraycopy(upchunk, 1, downchunk, 0, downchunk.length);

                // n has already been decremented, so 0 marks the last available chunk, the one
                // that may hold padding.
                if (n > 0)
                {
                    for (int i = 0; i < newchunksize; i++)
                        shortToCByteArray((short) downchunk[i], buf, count + 2 * i);

                    // increment counters and offsets
                    count += 2 * newchunksize;
                    prepos += 2 * chunksize;
                }
                else
                {
                    // last chunk: output only the samples
                    // matching the real input
                    for (int i = 0; i < extra; i++)
                        shortToCByteArray((short) downchunk[i], buf, count + 2 * i);
                    count += 2 * extra;
                    // The whole pre-buffer counts as consumed after the final chunk.
                    prepos = precount;
                }
            }
            // shift prebuffer content to
            // start and exit fill()
            System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
            precount -= prepos;
            prepos = 0;
        }
        else
            // no complete chunk left in prebuf
            return;
    }

    public synchronized int available() throws IOException
    {
        // Adds an estimate for unread input: available input bytes scaled by
        // newchunksize/chunksize in whole chunksize steps. For example, 1000 bytes with sizes 160
        // and 80 give 6*80 = 480.
        return super.available() + in.available() / chunksize * newchunksize;
    }

    public int totalRead(int inputSize)
    {
        if ((inputSize = super.totalRead(inputSize)) < 0)
            return inputSize;

        // Rounds the input size up to whole chunksize units; 330 with chunksize 160 and
        // newchunksize 80 gives 3*80 = 240.
        return newchunksize * ((inputSize + (chunksize - 1)) / chunksize);
    }

    /**
     * Reads two bytes as a little-endian signed 16-bit value; the sign comes from the high byte
     * through the short cast.
     */
    protected static final short cByteArrayToShort(byte array[], int off)
    {
        return (short) ((array[off++] & 0xff) | ((array[off] & 0xff) << 8));
    }

    protected static final short cByteArrayToShort(byte byte1, byte byte2)
    {
        return (short) ((byte1 & 0xff) | ((byte2 & 0xff) << 8));
    }

    /**
     * Writes val low byte first at off and off+1, and returns the same array.
     */
    protected static final byte[] shortToCByteArray(short val, byte array[], int off)
    {
        array[off++] = (byte) (val & 0xff);
        array[off] = (byte) ((val & 0xff00) >>> 8);
        return array;
    }

    /**
     * Euclid's algorithm on absolute values; a zero argument yields 1, not the other value.
     */
    protected static int pgcd(int a, int b)
    {
        int r, q;

        if (a == 0)
            return 1;
        if (b == 0)
            return 1;

        a = (a > 0 ? a : -a);
        b = (b > 0 ? b : -b);

        if (a < b)
        {
            r = b;
            b = a;
            a = r;
        }

        r = 0;
        // The loop ends when the remainder is 0, leaving the last divisor in a.
        do
        {
            q = a / b;
            r = a - q * b;
            a = b;
            b = r;
        }
        while (r > 0);

        return a;
    }

    protected static int ppcm(int a, int b)
    {
        // Least common multiple as |a*b/gcd|; 160 and 320 give 320.
        return (a = a * b / pgcd(a, b)) > 0 ? a : -a;
    }
}

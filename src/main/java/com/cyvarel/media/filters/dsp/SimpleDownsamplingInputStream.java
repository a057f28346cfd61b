package com.cyvarel.media.filters.dsp;

import com.cyvarel.media.dsp.audio.ConvolutionFilters;
import com.cyvarel.media.filters.SingleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/**
 * Downsamples 16-bit little-endian PCM by an integer factor. Each input sample is replaced by the
 * sum of the last factor samples, a low-pass FIR runs over these sums, and one result in every
 * factor is kept. Stereo input frames are 4 bytes, of which only the first two are read. Stereo
 * output repeats the same sample in both channels.
 */
public class SimpleDownsamplingInputStream extends SingleBufferedInputStream
{
    /*
     * Default size of the output buffer (buf, count, pos, markpos
     * and marklimit are those of SingleBufferedInputStream).
     */
    public static int defaultBufferSize = 2048;


    // buffers for resampling
    protected byte[] prebuf;

    /** Stored number of bytes in pre-buffer */
    protected int precount;

    /** Current position in pre-buffer */
    protected int prepos;

    // intermediate buffer for resampling
    protected int[] intbuf;

    /** Stored number of values in intermediate buffer */
    protected int intcount;

    /** Current position in intermediate buffer */
    protected int intpos;

    protected int[] lastn;

    protected int lastnpos;

    protected int lastnsum;

    protected boolean inStereo;

    protected boolean outStereo;

    protected int factor;

    /** Static values of filter coefficients */
    protected static int[] filter;

    /** Static value of number of right shift for filtered value */
    protected static int power;

    /** Static value of denominator for filtered value */
    protected static int denom;

    /** Filter coefficients selected for this stream */
    private final int[] streamFilter;

    /** Number of right shift for filtered value of this stream */
    private final int streamPower;

    private void ensureOpen() throws IOException
    {
        if (in == null)
            throw new IOException("Stream closed");
    }

    public SimpleDownsamplingInputStream(int factor, InputStream in, boolean inputStereo, boolean outputStereo)
    {
        this(factor, in, defaultBufferSize, inputStereo, outputStereo);
    }

    public SimpleDownsamplingInputStream(int factor, InputStream in, int size, boolean inputStereo,
            boolean outputStereo)
    {
        super(in);
        if (size <= 0)
            throw new IllegalArgumentException("Buffer size <= 0");
        if (factor <= 0)
            throw new IllegalArgumentException("Downsampling factor <= 0");

        inStereo = inputStereo;
        outStereo = outputStereo;

        /*
         * Select coefficients filter according to downsampling
         * factor.
         */
        this.factor = factor;
        // The filter is chosen through shared static fields. Setting them and copying them into
        // the final per-stream fields under the class lock keeps concurrent constructors from
        // pairing one factor's filter with another factor's power.
        synchronized (SimpleDownsamplingInputStream.class)
        {
        switch (factor)
        {
            case 6:
                SimpleDownsamplingInputStream.filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC08_SUM8192;
                SimpleDownsamplingInputStream.power = 13;
                SimpleDownsamplingInputStream.denom = 8192;
                break;
            case 4:
                SimpleDownsamplingInputStream.filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC12_SUM8192;
                SimpleDownsamplingInputStream.power = 13;
                SimpleDownsamplingInputStream.denom = 8192;
                break;
            case 3:
                SimpleDownsamplingInputStream.filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC16_SUM16384;
                SimpleDownsamplingInputStream.power = 14;
                SimpleDownsamplingInputStream.denom = 16384;
                break;
            case 2:
                SimpleDownsamplingInputStream.filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC25_SUM4096;
                SimpleDownsamplingInputStream.power = 12;
                SimpleDownsamplingInputStream.denom = 4096;
                break;
            case 5:
            // Factor 5 and any unlisted factor use the same filter as factor 4.
            default:
                SimpleDownsamplingInputStream.filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC12_SUM8192;
                SimpleDownsamplingInputStream.power = 13;
                SimpleDownsamplingInputStream.denom = 8192;
        }
        streamFilter = SimpleDownsamplingInputStream.filter;
        streamPower = SimpleDownsamplingInputStream.power;
        }

        // Ring of the last factor input samples. lastnsum is their running sum, updated by
        // removing the oldest sample and adding the newest.
        lastn = new int[factor];
        lastnpos = 0;
        lastnsum = 0;

        /*
         * Allocate output buffer
         */
        buf = new byte[size];
        count = 0;

        /*
         * Allocate intermediate buffer holding the
         * 32 bit running sums of input samples
         */
        intbuf = new int[size * factor / (outputStereo ? 4 : 2)];
        // intbuf above holds size / output frame bytes output samples, times factor input values.
        // Its first streamFilter.length + 1 slots start as zero history, so the first convolution
        // has a full window behind it.
        intcount = streamFilter.length + 1;

        /*
         * Allocate buffer for raw input bytes
         */
        prebuf = new byte[(intbuf.length - streamFilter.length - 5) * (inputStereo ? 4 : 2)];
        // prebuf holds no more input frames than intbuf has room for beside the history. size *
        // factor / output frame bytes must exceed streamFilter.length + 5, or the allocation above
        // gets a negative length.
        precount = 0;
    }

    /**
     * A single makeSpace may free too little, so it repeats while a mark is kept and there is no
     * room for one output frame.
     */
    protected void fill() throws IOException
    {
        /*
         * make space in the buffer before update
         */
        do
            makeSpace();
        while (markpos >= 0 && buf.length - count < (outStereo ? 4 : 2));

        int n;

        while ((n = in.read(prebuf, precount, prebuf.length - precount)) >= 0)
        {
            if (n > 0)
            {
                /*
                 * keep reading until resampling
                 * produces output samples
                 */
                precount += n;
                // Returns as soon as at least one output sample was produced; otherwise keeps
                // reading.
                if ((n = resample()) > 0)
                    return;
            }
        }
        // end of stream
        if ((precount - prepos) % (inStereo ? 4 : 2) != 0)
            throw new StreamCorruptedException("Incompleted last PCM sample when stream ended");

        // Input must end on a whole frame: 4 bytes for stereo, 2 for mono. The final resample adds
        // no zero padding, so trailing input that does not complete a group of factor values
        // beyond the history produces no output.
        resample();
    }

    /** Actual resampling */
    protected int resample()
    {
        int val, tmp;

        /*
         * Step 1: Convert input samples to the internal
         * 32 bit format, storing the running sum of the
         * last factor samples in the intermediate buffer
         */
        tmp = Math.min((precount - prepos) >> (inStereo ? 2 : 1), intbuf.length - intcount);
        // Converts whole input frames, capped by the free slots in intbuf.
        for (int i = 0; i < tmp; i++)
        {
            // The low byte is masked and the high byte keeps its sign, so val is the signed 16-bit
            // sample.
            val = (prebuf[prepos++] & 0xff) | (prebuf[prepos++] << 8);
            // skip extra (padding) bytes if input stereo
            if (inStereo)
                prepos += 2;

            lastnsum -= lastn[lastnpos];
            lastnsum += val;
            lastn[lastnpos] = val;
            lastnpos = (lastnpos + 1) % factor;
            // intbuf stores the box sum rather than the sample; convolution divides by factor to
            // restore the level.
            intbuf[intcount++] = lastnsum;
        }

        /*
         * Number of samples to output two levels : 1 - total number of
         * samples, considering new samples in (pre-)buffer 2 - reduce to
         * number of samples considering output buffer size and output
         * samlpe size (16 or 32 bit)
         */
        tmp = Math.min((intcount - intpos - streamFilter.length - 1) / factor, (buf.length
                - count >> (outStereo ? 2 : 1)));

        // In the count above, '-' binds tighter than '>>', so the second term is the free output
        // bytes divided by the frame size. The first term counts full groups of factor values
        // beyond the history. Each convolution ends at the newest index of its window, and intpos
        // then skips the factor - 1 values between kept outputs.
        for (int i = 0; i < tmp; i++)
        {
            /*
             * Step 2: convolve multiple sample values to
             * output interpolated sample point (initiate
             * convolution at lowest index available in
             * intermediate buffer)
             */
            val = convolution(intbuf, intpos + streamFilter.length + 1);

            /*
             * Step 3: Output interpolated valued and ignore
             * samples in-between
             */
            intpos += factor;

            // 16 bit linear pcm encoding
            buf[count++] = (byte) (val & 0xff);
            // val is already clamped to 16 bits, so bits 8..15 form the two's complement high
            // byte.
            buf[count++] = (byte) ((val & 0xff00) >>> 8);

            if (outStereo)
            {
                buf[count++] = (byte) (val & 0xff);
                buf[count++] = (byte) ((val & 0xff00) >>> 8);
            }
        }

        // Compaction runs only after output has been produced, moving unconsumed input and
        // intermediate values to index 0.
        if (tmp > 0)
        {
            // shift prebuffer content to start
            if (prepos < precount)
            {
                System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
                precount -= prepos;
                prepos = 0;
            }
            else
            {
                precount = 0;
                prepos = 0;
            }

            // shift int content to start
            System.arraycopy(intbuf, intpos, intbuf, 0, intcount - intpos);
            // Every value from intpos on is kept, including the history the next convolutions
            // reach back into.
            intcount -= intpos;
            intpos = 0;
        }
        return tmp;
    }

    /**
     * Only called from fill with pos == count, so setting count to pos drops nothing unread.
     */
    protected void makeSpace()
    {
        if (markpos < 0)
            pos = 0; /* no mark: throw away the buffer */
        else if (buf.length - pos < (outStereo ? 4 : 2)) /* no room for a sample left in buffer */
            if (markpos > 0)
            { /* can throw away early part of the buffer */
                int sz = pos - markpos;
                System.arraycopy(buf, markpos, buf, 0, sz);
                pos = sz;
                markpos = 0;
            }
            else if (buf.length >= marklimit)
            {
                // The mark is dropped once the buffer has reached marklimit.
                markpos = -1; /*
                 * buffer got too big, invalida the mark
                 */
                pos = 0; /* drop buffer contents */
            }
            else
            { /* grow buffer */
                // Here pos is at least buf.length minus one frame, so doubling grows the buffer,
                // capped at marklimit.
                int nsz = pos * 2;
                if (nsz > marklimit)
                    nsz = marklimit;
                byte nbuf[] = new byte[nsz];
                System.arraycopy(buf, 0, nbuf, 0, pos);
                buf = nbuf;
            }
        count = pos;
    }

    public synchronized int read() throws IOException
    {
        ensureOpen();
        if (pos >= count)
        {
            fill();
            if (pos >= count)
                return -1;
        }
        return buf[pos++] & 0xff;
    }

    /**
     * Read characters into a portion of an array, reading from the underlying
     * stream at most once if necessary.
     */
    private int read1(byte[] b, int off, int len) throws IOException
    {
        int avail = count - pos;
        if (avail <= 0)
        {
            fill();
            avail = count - pos;
            if (avail <= 0)
                return -1;
        }
        int cnt = (avail < len) ? avail : len;
        System.arraycopy(buf, pos, b, off, cnt);
        pos += cnt;
        return cnt;
    }

    /**
     * Read characters into a portion of an array, reading from the underlying
     * stream again as long as buffered data is still available.
     */
    public synchronized int read(byte b[], int off, int len) throws IOException
    {
        ensureOpen();
        if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0))
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return 0;

        int n;
        if ((n = read1(b, off, len)) <= 0)
            return n;

        int n1;
        // available() counts only buffered bytes, so this loop never triggers another fill.
        while (n < len && available() > 0)
            if ((n1 = read1(b, off + n, len - n)) <= 0)
                break;
            else
                n += n1;

        return n;
    }

    /**
     * Skips up to <code>n</code> bytes of input from the stream. At most the
     * bytes currently buffered, or produced by a single fill of the buffer, are
     * skipped.
     * 
     * @param n
     *            Number of bytes to be skipped.
     * @return The actual number of bytes skipped.
     */
    public synchronized long skip(long n) throws IOException
    {
        ensureOpen();
        if (n <= 0)
            return 0;
        long avail = count - pos;
        if (avail <= 0)
        {
            fill();
            avail = count - pos;
            if (avail <= 0)
                return 0;
        }
        long skipped = (avail < n) ? avail : n;
        pos += skipped;
        return skipped;
    }

    /**
     * Returns the number of bytes available to be read before the read()-method
     * may block. This number is the current number of bytes in the buffer, not the
     * number of bytes in the stream.
     */
    public synchronized int available() throws IOException
    {
        ensureOpen();
        return count - pos;
    }

    /**
     * Marks the current position in the stream. The <code>readlimit</code> parameter
     * limits the size of the buffer for pushBack, if more than
     * <code>readlimit</code> bytes are read before <code>reset</code> is called the
     * mark is inavlidated.
     * 
     * @param readlimit
     *            Maximum number of bytes to push back.
     */
    public synchronized void mark(int readlimit)
    {
        marklimit = readlimit;
        markpos = pos;
    }

    /**
     * Push back the stream to the last mark. If Stream has not been marked or if
     * mark is invalid an IOException is thrown.
     */
    public synchronized void reset() throws IOException
    {
        ensureOpen();
        if (markpos < 0)
            throw new IOException("Resetting to invalid mark");
        pos = markpos;
    }

    /**
     * Returns a boolean indicating the mark and reset operations are supported by
     * this stream.
     */
    public boolean markSupported()
    {
        return true;
    }

    /**
     * Closes the stream and releases any system resources associated with it.
     */
    public synchronized void close() throws IOException
    {
        if (in == null)
            return;
        // ensureOpen depends on in being null after close, and a second close returns at once.
        in.close();
        in = null;
        buf = null;
        prebuf = null;
    }

    /**
     * Returns the number of bytes that come out for inputSize bytes at the
     * bottom of the chain: one sample out of factor.
     */
    public int totalRead(int inputSize)
    {
        if ((inputSize = super.totalRead(inputSize)) < 0)
            return inputSize;
        // Rounds down to whole groups. For example, 4800 mono bytes at factor 6 are 400 samples,
        // which is 1600 bytes with stereo output.
        return inputSize / (inStereo ? 4 : 2) / factor * (outStereo ? 4 : 2);
    }

    protected static final short cByteArrayToShort(byte array[], int off)
    {
        return (short) ((array[off++] & 0xff) | ((array[off] & 0xff) << 8));
    }

    protected static final short cByteArrayToShort(byte byte1, byte byte2)
    {
        return (short) ((byte1 & 0xff) | ((byte2 & 0xff) << 8));
    }

    protected static final byte[] shortToCByteArray(short val, byte array[], int off)
    {
        array[off++] = (byte) (val & 0xff);
        array[off] = (byte) ((val & 0xff00) >>> 8);
        return array;
    }

    /**
     * This method performs filter convolution on INT signal considering start
     * offset and the filter coefficients of this stream, then scales and saturates the
     * result to a 16 bit sample.
     */
    protected final int convolution(int[] signal, int offset)
    {
        int val = 0;
        for (int i = 0, j = offset; i < streamFilter.length; i++, j--)
        {
            if (j < 0)
                j = streamFilter.length - 1;
            val += streamFilter[i] * signal[j];
        }
        // Shifting divides by 2^streamPower, the scale of the chosen coefficients. Dividing by
        // factor then undoes the box sum, and the result is clamped to 16 bits.
        val >>= streamPower;

        /* compensate with average before filter */
        val = val / factor;

        // output sample saturation
        if (val > 32767)
            val = 32767;
        if (val < -32768)
            val = -32768;

        return val;
    }
}

/*
 * Filters a byte stream periodically, passing on the first keep bytes of every period bytes and
 * dropping the rest. fill() reads into the output buffer and compacts the kept bytes in place,
 * while index tracks the position within the current period across calls. available() and
 * totalRead() estimate output sizes with the same pattern.
 */
package com.cyvarel.media.filters.dsp;

import com.cyvarel.media.filters.SingleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

public class SubSamplingInputStream extends SingleBufferedInputStream
{
    // Bytes kept per period, and period length
    private int keep;
    private int period;
    // Position in period
    private int index;
    // Data offset at start
    private int offset;

    public SubSamplingInputStream(InputStream in, int keep, int period)
    {
        this(in, defaultBufferSize, keep, period, 0);
    }

    public SubSamplingInputStream(InputStream in, int keep, int period, int offset)
    {
        this(in, defaultBufferSize, keep, period, offset);
    }

    public SubSamplingInputStream(InputStream in, int size, int keep, int period, int offset)
    {
        super(in, size);
        this.keep = keep;
        this.period = period;
        this.offset = offset;
        // A positive offset treats the first offset bytes as the end of a period; period 10 and
        // offset 3 give index 7.
        if (offset < 0)
            index = 0;
        else
            index = (period - offset % period) % period;
    }

    protected void fill() throws IOException
    {
        makeSpace();

        int n;
        while (true)
        {
            if ((n = in.read(buf, pos, buf.length - pos)) > 0)
            {
                int fpos = 0, fnew = 0, fcnt = 0;

                while (fpos < n)
                    if (index < keep)
                    {
                        fnew = Math.min(keep - index, n - fpos);
                        // Kept bytes move left over dropped ones; fcnt never exceeds fpos, so the
                        // copy never overtakes bytes not yet scanned.
                        System.arraycopy(buf, pos + fpos, buf, pos + fcnt, fnew);
                        fcnt += fnew;
                        fpos += fnew;
                        index += fnew;
                    }
                    else
                    {
                        fnew = Math.min(period - index, n - fpos);
                        fpos += fnew;
                        index += fnew;
                        if (index >= period)
                            index -= period;
                    }
                count = fcnt + pos;
                // If every byte read was dropped, the loop reads again.
                if (fcnt > 0)
                    return;
            }
            else
            {
                if (n < 0)
                    return;
                index += n;
            }
        }
    }

    public synchronized int available() throws IOException
    {
        super.available();

        int n;
        // Example: keep 2, period 10, index 0 and 25 bytes give 2 now, 2 from one full period and
        // 2 of the last 5, for 6 in all.
        if ((n = in.available()) > period - index)
        {
            int avail = 0;

            if (index < keep)
                avail += Math.min(keep - index, n);

            int loops = (n -= period - index) / period;

            avail += loops * keep;
            n -= loops * period;

            avail += Math.min(keep, n);
            return count - pos + avail;
        }
        else
            return count - pos;
    }

    public int totalRead(int inputSize)
    {
        if ((inputSize = super.totalRead(inputSize)) < 0)
            return inputSize;

        // Each whole period gives keep bytes, and a remainder adds its bytes past offset, capped
        // at keep. Input of 23 bytes with period 10, keep 2 and offset 0 gives 4 + 2 = 6.
        return (inputSize % period == 0 ? 0 : Math.min(Math.max((inputSize % period) - offset, 0), keep)) + inputSize
                / period * keep;
    }
}

package com.cyvarel.media.filters.dsp;

import com.cyvarel.media.dsp.audio.ConvolutionFilters;
import com.cyvarel.media.filters.SingleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/**
 * Combined upsampling/downsampling filter.
 * 
 */
public class AdvancedDownsamplingInputStream extends SingleBufferedInputStream {

	public static int defaultBufferSize = 2048;

        protected int[] filter;
        protected int power;
        protected static int denom;
        
        protected byte[] prebuf;
        protected int precount;

        protected int prepos;
        
        protected int[] intbuf;

        protected int intcount;

        protected int intpos;
        protected int lastval = 0;

	protected boolean inStereo;
	protected boolean outStereo;
        
        protected int upfactor;
        protected int downfactor;

    /**
     * Check to make sure that this stream has not been closed
     */
    private void ensureOpen() throws IOException {
	if (in == null)
	    throw new IOException("Stream closed");
    }

    public AdvancedDownsamplingInputStream(int upfactor, int downfactor,
			InputStream in, boolean inStereo, boolean outStereo) {
		this(upfactor, downfactor, in, defaultBufferSize, inStereo,
				outStereo);
	}

    public AdvancedDownsamplingInputStream(int upfactor, int downfactor,
			InputStream in, int size, boolean inStereo, boolean outStereo) {
		super(in);
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0");
                }
                if (upfactor <= 0) {
			throw new IllegalArgumentException("Upsampling factor <= 0");
                }
                if (downfactor <= 0) {
			throw new IllegalArgumentException("Downsampling factor <= 0");
                }

                this.upfactor = upfactor;
                this.downfactor = downfactor;
		this.inStereo = inStereo;
		this.outStereo = outStereo;

                switch (upfactor) {
                    case 2:
                        switch (downfactor) {
                            case 3:
                                filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC33_SUM8192;
                                power = 13;
                                break;

                            case 11:
                                filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC09_SUM8192;
                                power = 13;
                                break;

                            default:
                                filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC25_SUM4096;
                                power = 12;
                                break;
                        };
                        break;

                    case 3:
                        filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC12_SUM8192;
                        power = 13;
                        break;

                    case 4:
                        switch (downfactor) {
                            case 11:
                                filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC18_SUM8192;
                                power = 13;
                                break;

                            default:
                                filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC12_SUM8192;
                                power = 13;
                                break;
                        };
                        break;

                    case 8:
                        switch (downfactor) {
                            case 11:
                                filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC36_SUM8192;
                                power = 13;
                                break;
                        };
                        break;

                    case 11:
                        switch (downfactor) {
                            case 16:
                                filter = ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC34_SUM16384;
                                power = 14;
                                break;
                        };
                        break;
                };
                if (filter == null) {
			throw new IllegalArgumentException("No filter for upsampling factor " + upfactor + " and downsampling factor " + downfactor);
                }

                buf = new byte[size];
                count = 0;
                
                intbuf = new int[size*downfactor / (outStereo ? 4 : 2)];
                intcount = filter.length +1;
                
                prebuf = new byte[(intbuf.length - filter.length - 10)*(inStereo ? 4 : 2) / upfactor];
                precount = 0;
        }

    /**
     * Fills the buffers pre- and then post-filtering, and post-resampling, when the buffer has been emptied
     */
    protected void fill() throws IOException {
        do
            makeSpace();
        while (markpos >= 0 && buf.length - count < (outStereo ? 4 : 2));
        int n;
        //fill prebuf
        while((n = in.read(prebuf, precount, prebuf.length - precount)) >=0) {
           if (n > 0) {
               precount += n;
               if (resample() > 0) {
                   return;
               }
           }    // otherwise, 0 bytes read, re-loop with no change
        }

        // If we are here, then the input stream has been terminated (n=-1)
        if ((precount - prepos) % (inStereo ? 4 : 2) != 0) {
            throw new StreamCorruptedException("Incompleted last PCM sample when stream ended");
        }

        resample();
        return;
    }

    /**
     * Resamples the input (in preprocessing buf) to fill the postprocessing buffer
     */
    protected int resample() {        
        //fill intbuf with upsampled values of prebuf
        int tmp = Math.min((precount - prepos) >> (inStereo ? 2 : 1), (intbuf.length - intcount) / upfactor);
        int val;
        for (int i=0; i < tmp; i++) {
            val = prebuf[prepos++] & 0xFF | prebuf[prepos++] << 8;
            if (inStereo) {
                prepos+=2;
            }
            // linear interpolation between the previous and the current sample
            for (int j=0;j<upfactor; j++) {
                intbuf[intcount + j] = (j*val + (upfactor - j)*lastval) / upfactor;
            }

            intcount += upfactor;
            lastval = val;
        }

        //fill buf with downs of upsampled intbuf
        //tmp gets the number of downsamples possible
        tmp = (intcount - intpos - filter.length - 1) /
                downfactor;
        //tmp gets NO LARGER THAN the number of downsamples that will fit in buf
        tmp = Math.min(tmp, (buf.length - count) >> (outStereo ? 2 : 1));

        for (int i=0; i < tmp; i++) {
            val = convolution(intbuf, intpos + filter.length + 1);

            intpos += downfactor;
            buf[count++] = (byte) (val& 0xff);
            buf[count++] = (byte) ((val & 0xff00) >>> 8);
            if (outStereo) {
                buf[count++] = (byte) (val& 0xff);
                buf[count++] = (byte) ((val & 0xff00) >>> 8);
            }
        }

        if (tmp > 0) {
            if (prepos < precount) {
                System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
                precount -= prepos;
                prepos = 0;
            }
            else {
                precount = 0;
                prepos = 0;
            }
            System.arraycopy(intbuf, intpos, intbuf, 0, intcount - intpos);
            intcount -= intpos;
            intpos = 0;
        }
        return tmp;
    } // end resample()

	/**
	 * Determine whether some of the buffer can remain and whether the buffer
	 * should be expanded.
	 * 
	 */
	protected void makeSpace() {
	    if (markpos < 0) {
		pos = 0;
	    }
	    else if (buf.length - pos < (outStereo ? 4 : 2)) {
		if (markpos > 0) {
		    int sz = pos - markpos;
		    System.arraycopy(buf, markpos, buf, 0, sz);
		    pos = sz;
		    markpos = 0;
		} else if (buf.length >= marklimit) {
		    markpos = -1;
		    pos = 0;		
		} else {
		    int nsz = pos * 2;
		    if (nsz > marklimit)
			nsz = marklimit;
		    byte nbuf[] = new byte[nsz];
		    System.arraycopy(buf, 0, nbuf, 0, pos);
		    buf = nbuf;
		}
	    }
	    count = pos;
	}
        
        /**
    	 * See the general contract of the <code>read</code> method of
    	 * <code>InputStream</code>.
    	 * 
    	 * @exception IOException
    	 *                if this input stream has been closed by invoking its
    	 *                {@link #close()} method, or an I/O error occurs.
    	 * @see java.io.BufferedInputStream
    	 */
    	public synchronized int read() throws IOException {
    	    ensureOpen();
    
    	    if (pos >= count) {
    		fill();
    		if (pos >= count)
    		    return -1;
    	    }
    	    return buf[pos++] & 0xff;
    	}
    
    	/**
    	 * Read bytes into a portion of an array, reading from the underlying
    	 * stream at most once if necessary.
    	 */
    	private int read1(byte[] b, int off, int len) throws IOException {
    	    int avail;
    	    if ((avail = count - pos) <= 0) {
    		fill();
    		if ((avail = count - pos) <= 0)
    		    return -1;	
    	    }
    	    int cnt = (avail < len) ? avail : len;
    	    System.arraycopy(buf, pos, b, off, cnt);
    	    pos += cnt;
    	    return cnt;
    	}
    
    	/**
    	 * See the general contract of the <code>read</code> method of
    	 * <code>InputStream</code>.
    	 * 
    	 * @exception IOException
    	 *                if this input stream has been closed by invoking its
    	 *                {@link #close()} method, or an I/O error occurs.
    	 */
    	public synchronized int read(byte b[], int off, int len) throws IOException {
    	    ensureOpen();
    
    	    if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
    		throw new IndexOutOfBoundsException();
    	    } else if (len == 0) {
    		return 0;
    	    }
    
    	    int n = read1(b, off, len);
    	    if (n <= 0)
    		return n;
    
    	    while ((n < len) && (available() > 0)) {
    		int n1 = read1(b, off + n, len - n);
    		if (n1 <= 0)
    		    break;
    		n += n1;
    	    }
    	    return n;
    	}
    
    	/**
    	 * Skips bytes. See the general contract of the <code>skip</code>
    	 * method of the <code>InputStream</code> class.
    	 * 
    	 * @exception IOException
    	 *                if this input stream has been closed by invoking its
    	 *                {@link #close()} method, or an I/O error occurs.
    	 */
    	public synchronized long skip(long n) throws IOException {
    	    ensureOpen();
    	    if (n <= 0) {
    		return 0;
    	    }
    	    long avail;
    	    if ((avail = count - pos) <= 0) {
    		fill();
    		if ((avail = count - pos) <= 0)
    		    return 0;
    	    }
    	    long skipped = (avail < n) ? avail : n;
    	    pos += skipped;
    	    return skipped;
    	}
    
    	/**
    	 * Returns the number of bytes available with no I/O.
    	 * 
    	 * @exception IOException
    	 *                if this input stream has been closed by invoking its
    	 *                {@link #close()} method, or an I/O error occurs.
    	 */
    	public synchronized int available() throws IOException {
    	    ensureOpen();
    	    return count - pos;
    	}
    
    	/**
    	 * See the general contract of the <code>mark</code> method of
    	 * <code>InputStream</code>.
    	 * 
    	 * @param readlimit
    	 *                maximum limit of bytes that can be read before the mark
    	 *                position becomes invalid.
    	 * @see java.io.BufferedInputStream
    	 */
    	public synchronized void mark(int readlimit) {
    	    marklimit = readlimit;
    	    markpos = pos;
    	}
    
    	/**
    	 * See the general contract of the <code>reset</code> method of
    	 * <code>InputStream</code>.
    	 * 
    	 * @exception IOException
    	 *                if this input stream has been closed by invoking its
    	 *                {@link #close()} method or the buffer has not been marked.
    	 * @see java.io.BufferedInputStream
    	 */
    	public synchronized void reset() throws IOException {
    	    ensureOpen();
    	    if (markpos < 0)
    		throw new IOException("Resetting to invalid mark");
    	    pos = markpos;
    	}
    
    	/**
    	 * Tests if this stream supports mark/reset. Always returns true.
    	 */
    	public boolean markSupported() {
    	    return true;
    	}
    
    	/**
    	 * Closes this input stream and all underlying streams.
    	 * 
    	 * @exception IOException
    	 *                as specified by <code>FilterInputStream.close</code>.
    	 * @see java.io.FilterInputStream#in
    	 */
    	public synchronized void close() throws IOException {
    	    if (in == null)
    		return;
    	    in.close();
    	    in = null;
    	    buf = null;
                prebuf = null;
    	}

    /**
     * Returns the number of bytes that come out for inputSize bytes at the
     * bottom of the chain: upfactor/downfactor times the samples.
     */
    public int totalRead(int inputSize) {
        if ((inputSize = super.totalRead(inputSize)) < 0)
            return inputSize;
        return (int) ((long) (inputSize / (inStereo ? 4 : 2)) * upfactor / downfactor) * (outStereo ? 4 : 2);
    }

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

    /**
     * Performs the convolution of signal and filter. Non-optimized for the moment
     */
    protected final int convolution(int[] signal, int offset) {
        int val = 0;
        int i = 0, j = offset;
        while(i < filter.length) {
            if (j<0)
                j = filter.length - 1;
            val += filter[i] * signal[j];
            i++;
            j--;
        }
        val >>= power;
        
        //Now cutting values to fit on 16-bits
        if (val > 32767)
            val = 32767;
        if (val < -32768)
            val = -32768;

        return val;
    }
}

package com.cyvarel.media.filters.audio;

import com.cyvarel.lib.codecs.audio.gsm.GsmToolbox;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatData;
import com.cyvarel.media.codecs.audio.gsm.GsmFrames2WavBlockMapper;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PureGsm2GsmWavOutputStream extends FilterOutputStream{
	
    
    private static int defaultBufferSize = 512;

    /**
     * The internal buffer where data is stored.
     */
    protected byte buf[];

    /**
     * The number of valid bytes in the buffer. This value is always
     * in the range <tt>0</tt> through <tt>buf.length</tt>; elements
     * <tt>buf[0]</tt> through <tt>buf[count-1]</tt> contain valid
     * byte data.
     */
    protected int count;
    
    private byte prebuf[];
    private int precount;
    private int prepos;
    private AudioFormat af;
    
    
    
    /**
     * Creates one of these streams, with the default
     * internal buffer size.
     *
     * @param      out      an output stream to be filtered.
     * @param      af       the Pure GSM input audio format.
     * @exception  IllegalArgumentException if the format is not Pure GSM.
     */
    public PureGsm2GsmWavOutputStream(OutputStream out, AudioFormat af) {
	    this(out, defaultBufferSize, af);
    }

 
    public PureGsm2GsmWavOutputStream(OutputStream out, int size, AudioFormat af) {
	    super(out);
	    // At least one 65-byte block must fit in buf, or filter() could never make progress.
	    if (size <= 65) {
	        throw new IllegalArgumentException("Buffer is too small to accept a complete Wav Block (65)");
	    }
	    buf = new byte[size];
	    this.prebuf = new byte[size];
	    
	    // Check AudioFormat 
	    if (af.getEncoding() != 42) {
	    	throw new IllegalArgumentException("AudioFormat must be Pure GSM");
	    }
	    
	    
	    // Make up "output" AudioFormat (pureGSM -> wavGSM): two 33-byte GSM frames per 65-byte WAV block
	    int nbBlocks = af.getDataSize() / 33 + 1 >> 1;
	    
	    this.af = new AudioFormatData(
    		12,
    		41,			 
    		af.getChannels(), 		  
    		af.getSampleRate(), 
  			nbBlocks * 65,
    		-3,
    		65,	
    		af.getChannels() * af.getSampleRate() * 8 * 65 / 320);	
	    
    	
    	// write WAV File Header
    	GsmWavFileHeader header = new GsmWavFileHeader(nbBlocks, this.af.getSampleRate());
    	try {
			// The header sits at the start of buf and goes out with the first flush, ahead of all
			// blocks.
			count = header.writeChunk(buf, 0);
		} catch (Exception e) {
		}
    }
    
    
    public AudioFormat getAudioFormat() {
    	return this.af;
    }
    
    
    /** 
     * Flush the internal buffer
     */
    private void flushBuffer() throws IOException {
		if (count > 0) {
		    out.write(buf, 0, count);
		    count = 0;
		}
    }
    
    
    /**
     * Each WAV block consumes two 33-byte GSM frames (66 input bytes) and produces 65 output
     * bytes. Flushing first when fewer than 65 bytes are free guarantees at least one block is
     * mapped per call.
     */
    private void filter() throws IOException {
    	if (buf.length - count < 65) flushBuffer();
    	
		if ((precount - prepos) >= 66) {
			int m = (precount - prepos) / 66;
	    	while (m > 0 && (buf.length - count) >= 65) {
	    		GsmFrames2WavBlockMapper.map(prebuf, prepos, prebuf, prepos + 33, buf, count);
	    		m--;
				count += 65;
				prepos += 66;
	    	}
	    	// move the unconsumed bytes to the start of the pre-buffer
	    	System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
			precount -= prepos;
			prepos = 0;
    	}    	
    }
    
    
    /**
     * Writes the specified byte to this outputstream.

     * @param      b   the byte to be written.
     * @exception  IOException  if an I/O error occurs.
     */
    public synchronized void write(int b) throws IOException {
    	if (precount >= prebuf.length) {
    		filter();
    	}
    	prebuf[precount++] = (byte)b;
    }
    
    
    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this buffered output stream.
     *
     * <p> Ordinarily this method stores bytes from the given array into this
     * stream's filter buffer. If they do not fit even after filtering,
     * the filter buffer is enlarged to hold them, the output buffer is
     * flushed and reallocated to the same size, and the data is filtered.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     * @exception  IOException  if an I/O error occurs.
     */
    public synchronized void write(byte b[], int off, int len) throws IOException {
    	
		if (len > prebuf.length - precount) {
		    filter();
		}
		if (len > prebuf.length - precount) {
		    // Every 66 input bytes produce at most 65 output bytes, so a buf as large as the
		    // enlarged prebuf takes all complete pairs in one filter() pass.
		    byte tmp[] = new byte[len + precount];
		    System.arraycopy(prebuf, 0, tmp, 0, precount);
		    System.arraycopy(b, off, tmp, precount, len);
		    prebuf = tmp;
		    precount += len;
		    flushBuffer();
		    buf = new byte[tmp.length];
		    filter();
		} else {
		    System.arraycopy(b, off, prebuf, precount, len);
		    precount += len;
		}
    }

    /**
     * Flushes this output stream and forces any buffered output bytes
     * to be written out to the stream.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public synchronized void flush() throws IOException {
    	// fill last buffers
    	while ((precount - prepos) >= 66) {
    		filter();
    	}
		if (count > 0) flushBuffer();
		out.flush();
    }
    
    
    public void close() throws IOException {
    	try {
    		// One call may stop early when buf fills, so loop until fewer than two frames remain.
    		while ((precount  - prepos) >= 66) {
    			filter();
    		}
    	} catch (IOException e) {
    		// unknown/unrecoverable filtering problem
    		out.close();
    		throw e;
    	}
    	// A single leftover frame is paired with a blank frame to complete the last 65-byte block.
    	// Any other non-zero remainder is an incomplete frame and is rejected.
    	if ((precount  - prepos) == 33) {
    		try {
    			if (buf.length - count < 65) flushBuffer();
	    		GsmFrames2WavBlockMapper.map(prebuf, prepos, GsmToolbox.BLANK_GSM_FRAME, 0, buf, count);
	    		count += 65;
				flushBuffer();
				out.flush();
    		} catch (IOException e) {
    			// unknown/unrecoverable filtering problem
    			out.close();
    			throw e;
    		}
    	} else {
	    	if ((precount  - prepos) > 0) {
	    		throw new IOException("Premature end of Stream, incomplete GSM frame in buffer");
	    	} else {
	    		try {
		    		flushBuffer();
		    		out.flush();
	    		} catch (IOException ioe) {
	 				// unknown/unrecoverable filtering problem
	 				out.close();
	 				throw ioe;
	    		}
	    	}
    	}
    	out.close();
    }
}

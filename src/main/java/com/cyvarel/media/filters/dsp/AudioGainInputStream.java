package com.cyvarel.media.filters.dsp;

import com.cyvarel.media.filters.DoubleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/**
 * AudioGainInputStream applies gain to a little-endian 16-bit PCM stream.
 * The buffer's size must be a multiple of 2 !!!
 * In most cases, it is safe to use the default buffer size
 * of 2048.
 * 
 */
public class AudioGainInputStream extends DoubleBufferedInputStream {
	
	private float gain = 1;
	
	public AudioGainInputStream(InputStream in) {
		super(in);
		
	}
	
	public AudioGainInputStream(InputStream in, int size) {
		super(in, size);
		
	}
	
	public void setGain(float gain) {
		this.gain = gain;
	}
	
	public float getGain() {
		return gain;
	}

	 /**
     * Fills the buffer with more data from the underlying stream, when the
     * buffer has been emptied.
     */
    protected void fill() throws IOException {
        makeSpace();
        int n = 0;
        // Keep reading until at least one whole sample is pending. At end of stream an even
        // remainder returns with nothing added, and an odd one throws.
        while (true) {
            n = in.read(prebuf, precount, prebuf.length - precount);
            if (n >= 0) {
                if (n > 0) {
                    precount += n;
                    if (precount - prepos > 1) {
                        break;
                    }
                }
                else {
                    throw new IOException("ChangeEndianInputStream.fill(): this should never happen - read 0 bytes from underlying stream yet it is not finished");
                }
            }
            else {
                // If we are here, then the input stream has been terminated (n=-1)
                if ((precount - prepos) % 2 == 0) {
                    return;
                }
                else {
                    throw new StreamCorruptedException("Incompleted last PCM sample when stream ended");
                }
            }
        }
//fill buf with gain-applied samples of prebuf
        n = Math.min(precount - prepos, buf.length - count);
        // Samples to convert are limited by pending input and free output space; an odd leftover
        // byte stays in prebuf.
        n = (int) (n >> 1);
        
        int satval;
        float newval;
        for (int i=0; i < n; i++) {
        	// Gain is applied in float and saturated: gain 2 on 20000 gives 40000, clamped to
        	// 32767.
        	if ((newval = (cByteArrayToShort(prebuf, prepos) * gain)) > Short.MAX_VALUE) {
        		satval = Short.MAX_VALUE;
        	} else if (newval < Short.MIN_VALUE) {
        		satval = Short.MIN_VALUE;
        	} else {
        		// The cast truncates toward zero.
        		satval = (int)newval;
        	}
        	
            shortToCByteArray((short)satval, buf, count);
            count += 2;
            prepos += 2;
        }

        // Unconverted bytes move to the front of prebuf for the next fill.
        precount -= prepos;
        if (precount > 0)
        	System.arraycopy(prebuf, prepos, prebuf, 0, precount);

        prepos = 0;
    }

    public synchronized int available() throws IOException {
        int avail = super.available();

        // Could be big mistake, do not count uneven byte if any
        int unencoded = precount - prepos + in.available();

        return (avail + (unencoded & (~1))); // Returns an even number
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
}

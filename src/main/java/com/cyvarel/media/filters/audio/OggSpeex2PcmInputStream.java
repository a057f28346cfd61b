/*
 * Decodes an Ogg/Speex stream into signed 16-bit little-endian PCM, leaving sample rate and
 * channel count unknown (-1) in the format. It adds skipping by whole samples, reports that output
 * size cannot be derived from input size, and lets callers push bytes into the buffer.
 */
package com.cyvarel.media.filters.audio;

import com.cyvarel.media.filters.MediaFilterInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

import org.xiph.speex.spi.Speex2PcmAudioInputStream;

/**
 * inputstream wrapper to decode speex stream to linear16
 * 
 */
public class OggSpeex2PcmInputStream extends Speex2PcmAudioInputStream implements MediaFilterInputStream
{
	public OggSpeex2PcmInputStream(InputStream in)
	{
		this(in, 2048);
	}
	
	public OggSpeex2PcmInputStream(InputStream in, int size)
	{
		super(in,
			new AudioFormat((float)-1.0, 16, -1, true, false),
			(long)-1, size);
	}
	
	/**
	 * Skips n two-byte samples only as far as available() reports data, and returns how many were
	 * skipped; an odd leftover byte is consumed by one read, which throws EOFException at end of
	 * stream.
	 */
	public int skipSamples(int n) throws IOException
	{
		if (n <= 0) return 0;
		long bytestoskip = n * 2;

		int available = available();		
		while (bytestoskip > 0 && available > 1)
		{
			bytestoskip -= this.skip(Math.min(bytestoskip, available));
			available = available();
		}

		if (bytestoskip % 2 != 0)
		{
			if (read() < 0)
			{
				throw new EOFException(
					"Reached end of file with incomplet sample: " + 
					(2*n - bytestoskip) + " bytes skipped ");
			}
			bytestoskip--;
		}
		return n - (int)(bytestoskip / 2);
	}
	
	public int totalRead(int inputSize)
	{
		//We can not calculate the exact audio size from the input size
		return -1;
	}

	/**
	 * Appends data after the buffered bytes, or, when head is set and no mark is active, puts it
	 * at index 0; the buffer grows by data.length when free space is short.
	 */
	public synchronized void insertData(
		byte[] data, boolean head)
	{
		if (!head || markpos >= 0)
		{
			makeSpace();

			if (buf.length - count < data.length)
			{
				int nsz = buf.length + data.length;
				byte[] nbuf = new byte[nsz];
				System.arraycopy(buf, 0, nbuf, 0, count);
				buf = nbuf;
			}

			System.arraycopy(data, 0, buf, count, data.length);
			count += data.length;
		}
		else
		{
			if (buf.length - count < data.length)
			{
				int nsz = buf.length + data.length;
				byte[] nbuf = new byte[nsz];
				System.arraycopy(buf, 0, nbuf, 0, count);
				buf = nbuf;
			}

			// Prepend the data; the read position is left unchanged
			if (count > 0)
				System.arraycopy(buf, 0, buf, data.length, count);
			System.arraycopy(data, 0, buf, 0, data.length);
			count += data.length;

			
		}
	}

}

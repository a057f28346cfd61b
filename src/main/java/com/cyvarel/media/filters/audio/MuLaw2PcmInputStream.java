package com.cyvarel.media.filters.audio;

import com.cyvarel.media.codecs.audio.g711.MuLawToolbox;
import com.cyvarel.media.filters.SingleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a mu-law stream into 16-bit little-endian PCM.
 */
public class MuLaw2PcmInputStream extends SingleBufferedInputStream
{
	public MuLaw2PcmInputStream(InputStream in)
	{
		super(in);
	}

	public MuLaw2PcmInputStream(InputStream in, int size)
	{
		super(in, size);

		if (size <= 1) throw new IllegalArgumentException("Buffer size <= 1");
	}

	protected void fill() throws IOException
	{
		makeSpace();

		// Each mu-law byte expands to two PCM bytes, so only half the free space is read
		int bytesToRead = (buf.length - count) >> 1;
		int bytesRead;

		if ((bytesRead = in.read(buf, count, bytesToRead)) > 0)
		{
			MuLawToolbox.mapMuLaw2Pcm16LittleEndian(buf, count, buf, count, bytesRead);
			count += 2 * bytesRead;
		}
	}

	protected void makeSpace()
	{
		if (markpos < 0)
		{
			pos = 0; // No mark: throw away the buffer
		}
		else if (pos >= buf.length - 1)
		{
			if (markpos > 0)
			{ // can throw away early part of the buffer
				int sz = pos - markpos;
				System.arraycopy(buf, markpos, buf, 0, sz);
				pos = sz;
				markpos = 0;
			}
			else if (buf.length >= marklimit)
			{
				markpos = -1; // buffer got too big, invalidate mark
				pos = 0; // drop buffer contents
			}
			else
			{ // grow buffer
				int nsz = pos * 2;
				if (nsz > marklimit) nsz = marklimit;
				byte[] nbuf = new byte[nsz];
				System.arraycopy(buf, 0, nbuf, 0, pos);
				buf = nbuf;
			}
		}
		count = pos;
	}

	public synchronized int available() throws IOException
	{
		return super.available() + in.available();
	}

	public int totalRead(int inputSize)
	{
		if ((inputSize = super.totalRead(inputSize)) < 0) return inputSize;

		return (inputSize * 2);
	}
}

/*
 * Swaps the byte order of each 16-bit sample read from the wrapped stream. fill() gathers raw
 * bytes in prebuf until a whole sample is pending, writes each pair reversed into buf, and keeps
 * any odd trailing byte for the next call.
 */
package com.cyvarel.media.filters.audio;

import com.cyvarel.media.filters.DoubleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

public class ChangeEndianInputStream extends DoubleBufferedInputStream
{
	public ChangeEndianInputStream(InputStream in)
	{
		super(in);
	}
	
	public ChangeEndianInputStream(InputStream in, int size)
	{
		super(in, size);
	}
	
	protected void fill() throws IOException 
	{
		makeSpace();

		int bytesRead = 0;
		// Reads until at least one full two-byte sample is pending; at end of stream an odd
		// leftover byte is an error, while an even leftover just returns with nothing added.
		do
		{
			if ((bytesRead = in.read(prebuf, precount, prebuf.length - precount)) < 0)
			{
				/* End of stream */
				if ((precount - prepos) % 2 != 0) 
					throw new StreamCorruptedException(
						"Incompleted last PCM sample when stream ended");
				else return;
			}
			else if (bytesRead > 0) 
				precount += bytesRead;
			else
				throw new IOException(
					"ChangeEndianInputStream.fill(): this should never happen - " +
					"read 0 bytes from underlying stream yet it is not finished");
		} while (precount - prepos <= 1);

		// Swap the two bytes of each 16-bit sample
		int bytesToUncompress = Math.min(precount - prepos, buf.length - count) >> 1;
		for (int l = 0; l < bytesToUncompress; l++)
		{
			buf[count++] = prebuf[prepos + 1];
			buf[count++] = prebuf[prepos];
			prepos += 2;
		}
		
		// Leftover bytes move to the front: with 5 pending and 4 free in buf, two samples are
		// swapped and one byte moves to prebuf[0].
		precount -= prepos;
		if (precount > 0)
			System.arraycopy(prebuf, prepos, prebuf, 0, precount);
		prepos = 0;
	}

	public synchronized int available() throws IOException
	{
		int count = super.available();

		int remaingBytes = precount - prepos + in.available();
		return count + ((remaingBytes >> 1) << 1);
	}
	

}

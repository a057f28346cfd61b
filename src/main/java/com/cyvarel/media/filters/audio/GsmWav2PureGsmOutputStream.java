package com.cyvarel.media.filters.audio;

import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatData;
import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.codecs.audio.gsm.GsmWavBlock2FramesMapper;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filter stream that performs ad-hoc mapping from WAVE/GSM to
 * pure (continuous) GSM.
 */
public class GsmWav2PureGsmOutputStream extends FilterOutputStream
{
	private static int defaultBufferSize = 512;
	
	protected byte[] buf;
	protected int count;

	/**
	 * prebuf holds raw WAVE input and buf holds pure GSM output waiting to be written.
	 */
	private byte[] prebuf;
	protected int precount;
	private int prepos;
	
	private boolean headerprocessed;
	private AudioFormat format;	

	/**
	 * Creates a new <code>GsmWav2PureGsmOutputStream</code> that writes
	 * pure GSM data to the given stream. This constructor uses a default
	 * buffer size of 512 bytes.
	 * 
	 * @param out
	 *            underlying output stream
	 */
	public GsmWav2PureGsmOutputStream(OutputStream out)
	{
		this(out, defaultBufferSize);
	}

	/**
	 * Creates a new <code>GsmWav2PureGsmOutputStream</code> that writes
	 * pure GSM data to the given stream. The specified buffer size is
	 * used.
	 * 
	 * @param out
	 *            underlying output stream
	 * @param size
	 *            size of the buffer to be used.
	 * @exception IllegalArgumentException
	 *                if <code>size &lt;= 0</code>.
	 */
	public GsmWav2PureGsmOutputStream(OutputStream out, int size)
	{
		super(out);
		
		if (size <= 0)
		{
			throw new IllegalArgumentException("Buffer size <= 0");
		}
		
		buf = new byte[size];
		prebuf = new byte[size];
	}

	/**
	 * Return the audio format of the stream, only available after the
	 * wave header has been read.
	 */
	public AudioFormat getAudioFormat()
	{
		return format;
	}

	/* Flush the internal buffer */
	private void flushBuffer() throws IOException
	{
		if (count > 0)
		{
			out.write(buf, 0, count);
			count = 0;
		}
	}

	private void filter() throws IOException
	{
		// Try to read the WAVE header if it has not been read
		if (!headerprocessed)
		{
			// Nothing is parsed until more than 60 bytes are buffered. Returning keeps the data
			// for a later call.
			if (precount <= 60)
				return;

			try
			{
				// Running past the end of prebuf means the header is not complete yet, so parsing
				// is retried when more data arrives.
				GsmWavFileHeader header = new GsmWavFileHeader(prebuf, 0,
						precount);
				// The output data size counts 66 bytes per 65-byte block. 650 data bytes give 10
				// blocks and 660 bytes.
				format = new AudioFormatData(
						1,
                        42,
						header.getFormatChunk().getChannels(), header
								.getFormatChunk().getSampleRate(),
						header.getDataChunk().getDataSize() / 65 * 66,
						-3,
						33,
						header.getFormatChunk().getChannels()
										* header.getFormatChunk()
												.getSampleRate()
										* 8
										* 33 / 160);
				headerprocessed = true;

				// Mapping starts after the header chunk data plus 12 bytes.
				prepos = header.getChunkData().length + 12;
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				return;
			}
			catch (BadFileFormatException e)
			{
				throw new IOException("Input is not a GSM wav file");
			}
		}

		// Each block needs room for a whole 66-byte frame pair in buf.
		if (buf.length - count < 66)
			flushBuffer();
		// Each 65-byte WAVE/GSM block maps to two 33-byte GSM frames
		if (precount - prepos >= 65)
		{
			int availableblock = (precount - prepos) / 65;
			while (availableblock > 0 && buf.length - count >= 66)
			{
				GsmWavBlock2FramesMapper.map(prebuf, prepos, buf, count,
						buf, count + 33);
				availableblock--;
				count += 66;
				prepos += 65;
			}

			// An incomplete block of fewer than 65 bytes is moved to the front to await more
			// input.
			System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
			precount -= prepos;
			prepos = 0;
		}
	}

	/**
	 * Write data to the buffer, filter if necessary.
	 */
	public synchronized void write(int b) throws IOException
	{
		// A full prebuf goes through the array write so that filtering or growth can happen.
		if (precount >= prebuf.length)
		{
			write(new byte[] { (byte) b }, 0, 1);
			return;
		}
		
		prebuf[precount++] = (byte) b;
	}

	/**
	 * Write data to the buffer, filter if necessary.
	 */
	public synchronized void write(byte[] b, int off, int len)
			throws IOException
	{
		if (len > prebuf.length - precount)
		{
			filter();
		}
		
		// Still no room after filtering: prebuf grows to hold everything, and buf is flushed and
		// replaced at the same size.
		if (len > prebuf.length - precount)
		{
			int nsz = len + precount;

			byte[] temp = new byte[nsz];
			System.arraycopy(prebuf, 0, temp, 0, precount);
			System.arraycopy(b, off, temp, precount, len);

			prebuf = temp;
			precount += len;
			
			flushBuffer();
			buf = new byte[nsz];
			filter();
			return;
		}

		System.arraycopy(b, off, prebuf, precount, len);
		precount += len;
	}

	/* Filter the remaining complete blocks and flush the stream */
	public synchronized void flush() throws IOException
	{
		while (precount - prepos >= 65)
		{
			int before = precount;
			filter();
			// Stops when filter made no progress, such as an unparsed header, so the loop cannot
			// spin.
			if (precount == before)
				break;
		}

		if (count > 0)
			flushBuffer();
		out.flush();
	}

	public void close() throws IOException
	{
		try
		{
			flush();
		}
		finally
		{
			// out is closed even if flushing throws.
			out.close();
		}
	}
}

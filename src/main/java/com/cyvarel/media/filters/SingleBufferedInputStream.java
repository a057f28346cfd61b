package com.cyvarel.media.filters;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the filters that produce their output in one buffer; a subclass
 * implements only {@link #fill()}.
 */
public abstract class SingleBufferedInputStream extends FilterInputStream
	implements MediaFilterInputStream
{
	/** Default size of the output buffer. */
	protected static int defaultBufferSize = 2048;

	/** The output buffer. */
	protected byte[] buf;

	/** The number of valid bytes in buf. */
	protected int count;

	/** Index of the next byte to be read. Invariant: 0 &lt;= pos &lt;= count. */
	protected int pos;

	/** The marked position in the buffer, -1 when there is no mark. */
	protected int markpos = -1;

	/** The maximum read ahead allowed after a mark before reset fails. */
	protected int marklimit;

	/** Creates a filter with an output buffer of 2048 bytes. */
	public SingleBufferedInputStream(InputStream in)
	{
		this(in, defaultBufferSize);
	}

	public SingleBufferedInputStream(InputStream in, int size)
	{
		super(in);
		if (size <= 0)
			throw new IllegalArgumentException("Buffer size <= 0");
		buf = new byte[size];
	}

	/**
	 * Produces output at buf[count..], after calling makeSpace(); producing
	 * nothing means the end of the stream.
	 */
	protected abstract void fill() throws IOException;

	/** Throws an IOException if the stream is closed. */
	private void ensureOpen() throws IOException
	{
		if (in == null)
			throw new IOException("Stream closed");
	}

	/**
	 * Makes room at the end of the buffer: drops the bytes read if there is
	 * no mark, else slides the marked part down, drops the mark or grows the
	 * buffer up to marklimit. Ends with count = pos.
	 */
	protected void makeSpace()
	{
		if (markpos < 0)
			pos = 0; /* no mark: throw away the buffer */
		else if (pos >= buf.length) /* no room left in buffer */
			if (markpos > 0)
			{ /* can throw away early part of the buffer */
				int sz = pos - markpos;
				System.arraycopy(buf, markpos, buf, 0, sz);
				pos = sz;
				markpos = 0;
			}
			else if (buf.length >= marklimit)
			{
				markpos = -1; /* buffer got too big, invalidate the mark */
				pos = 0; /* drop buffer contents */
			}
			else
			{ /* grow buffer */
				int nsz = pos * 2;
				if (nsz > marklimit)
					nsz = marklimit;
				byte nbuf[] = new byte[nsz];
				System.arraycopy(buf, 0, nbuf, 0, pos);
				buf = nbuf;
			}
		count = pos;
	}

	/** Grows the buffer so that n more bytes fit at buf[count], for whole frames. */
	protected void ensureSpace(int n)
	{
		if (count + n > buf.length)
		{
			byte nbuf[] = new byte[count + n];
			System.arraycopy(buf, 0, nbuf, 0, count);
			buf = nbuf;
		}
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

	/** Reads again as long as data is available without blocking. */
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
		while (n < len && available() > 0)
			if ((n1 = read1(b, off + n, len - n)) <= 0)
				break;
			else
				n += n1;

		return n;
	}

	/** Skips at most the bytes buffered, or produced by one fill. */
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

	public synchronized int available() throws IOException
	{
		ensureOpen();
		return count - pos;
	}

	public synchronized void mark(int readlimit)
	{
		marklimit = readlimit;
		markpos = pos;
	}

	public synchronized void reset() throws IOException
	{
		ensureOpen();
		if (markpos < 0)
			throw new IOException("Resetting to invalid mark");
		pos = markpos;
	}

	public boolean markSupported()
	{
		return true;
	}

	public synchronized void close() throws IOException
	{
		if (in == null)
			return;
		in.close();
		in = null;
		buf = null;
	}

	// MediaFilterInputStream ===================================================

	/**
	 * The output size for inputSize bytes at the bottom of the chain (&lt;0:
	 * unknown); the subclasses that change the size scale it.
	 */
	public int totalRead(int inputSize)
	{
		if (in instanceof MediaFilterInputStream)
			return ((MediaFilterInputStream) in).totalRead(inputSize);
		return inputSize;
	}

	/** Skips n 16 bit samples; returns the number skipped. */
	public int skipSamples(int n) throws IOException
	{
		if (n <= 0)
			return 0;
		long bytestoskip = 2L * n;
		long skipped;
		while (bytestoskip > 0 && (skipped = skip(bytestoskip)) > 0)
			bytestoskip -= skipped;

		if (bytestoskip % 2 != 0)
		{
			if (read() < 0)
				throw new EOFException("Reached end of stream with an incomplete sample: "
						+ (2L * n - bytestoskip) + " bytes skipped");
			bytestoskip--;
		}
		return n - (int) (bytestoskip / 2);
	}

	/** Inserts data before the unread bytes when head is true (and no mark), else after the buffered bytes. */
	public synchronized void insertData(byte[] data, boolean head)
	{
		if (!head || markpos >= 0)
		{
			if (markpos < 0)
			{ /* no mark: drop the bytes already read */
				System.arraycopy(buf, pos, buf, 0, count - pos);
				count -= pos;
				pos = 0;
			}
			grow(data.length);
			System.arraycopy(data, 0, buf, count, data.length);
		}
		else
		{
			grow(data.length);
			System.arraycopy(buf, pos, buf, pos + data.length, count - pos);
			System.arraycopy(data, 0, buf, pos, data.length);
		}
		count += data.length;
	}

	// grows the buffer to hold len more bytes after count
	private void grow(int len)
	{
		if (buf.length - count < len)
		{
			byte[] nbuf = new byte[count + len + buf.length];
			System.arraycopy(buf, 0, nbuf, 0, count);
			buf = nbuf;
		}
	}
}

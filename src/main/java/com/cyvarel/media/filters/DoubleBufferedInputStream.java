package com.cyvarel.media.filters;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the filters that read their input into a pre-buffer
 * (<code>prebuf</code>, with <code>precount</code> valid bytes from which
 * <code>prepos</code> are consumed) and produce their output in the buffer of
 * {@link SingleBufferedInputStream}. A subclass implements only
 * {@link #fill()}.
 */
public abstract class DoubleBufferedInputStream extends SingleBufferedInputStream
{
	/** The input buffer. */
	protected byte[] prebuf;

	/** The number of valid bytes in the input buffer. */
	protected int precount;

	/** Index of the next input byte to be used. */
	protected int prepos;

	/**
	 * Creates a filter with output and input buffers of the default size.
	 *
	 * @param 	in 	the underlying InputStream
	 */
	public DoubleBufferedInputStream(InputStream in)
	{
		this(in, defaultBufferSize);
	}

	/**
	 * Creates a filter with output and input buffers of the given size.
	 *
	 * @param 	in 		the underlying InputStream
	 * @param 	size 	the size of both buffers
	 */
	public DoubleBufferedInputStream(InputStream in, int size)
	{
		this(in, size, size);
	}

	/**
	 * Creates a filter with output and input buffers of the given sizes.
	 *
	 * @param 	in 		the underlying InputStream
	 * @param 	size 	the size of the output buffer
	 * @param 	presize the size of the input buffer
	 */
	public DoubleBufferedInputStream(InputStream in, int size, int presize)
	{
		super(in, size);
		if (presize <= 0)
			throw new IllegalArgumentException("Buffer size <= 0");
		prebuf = new byte[presize];
	}

	/**
	 * Closes the underlying stream and drops the buffers.
	 */
	public synchronized void close() throws IOException
	{
		super.close();
		prebuf = null;
	}
}

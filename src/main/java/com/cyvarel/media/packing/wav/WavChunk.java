package com.cyvarel.media.packing.wav;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A chunk of a RIFF WAVE file: a four letter identifier, the size of the
 * body (little endian) and the body. Chunks that the
 * {@link WavFileHeader WavFileHeader} does not interpret (cue points,
 * play list, instrument) are kept as raw bodies in this class.
 */
public class WavChunk
{
	/** The four letter chunk identifier, such as "cue ". */
	protected String id;

	/** The chunk body, without identifier, size and pad byte. */
	protected byte[] body;

	/**
	 * This constructor makes a chunk with the given identifier and body.
	 *
	 * @param 	id 		the four letter identifier.
	 * @param 	body 	the chunk body.
	 */
	public WavChunk(String id, byte[] body)
	{
		this.id = id;
		this.body = body;
	}

	/** Returns the four letter identifier. */
	public String getId()
	{
		return id;
	}

	/** Returns the size of the body in bytes. */
	public int getSize()
	{
		return body.length;
	}

	/**
	 * Writes the identifier, the size, the body and the pad byte that
	 * keeps an odd sized body on an even boundary.
	 *
	 * @param 	os 	the target stream.
	 */
	public void writeChunk(OutputStream os) throws IOException
	{
		os.write(id.getBytes("US-ASCII"));
		os.write(WavFileHeader.intToCByteArray(getSize()));
		os.write(body);
		if ((body.length & 1) != 0)
			os.write(0);
	}

	public String toString()
	{
		return "'" + id + "' chunk of " + getSize() + " bytes";
	}
}

package com.cyvarel.media.packing.wav;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The "data" chunk of a WAVE file. Only the chunk header is kept: the
 * audio data follows it in the stream.
 */
public class WavDataChunk extends WavChunk
{
	private int dataSize;

	/**
	 * This constructor makes the header of a data chunk of dataSize bytes.
	 */
	public WavDataChunk(int dataSize)
	{
		super("data", new byte[0]);
		this.dataSize = dataSize;
	}

	/** Returns the size of the audio data in bytes. */
	public int getDataSize()
	{
		return dataSize;
	}

	public int getSize()
	{
		return dataSize;
	}

	/**
	 * Writes the chunk identifier and the data size: the audio data is
	 * to be written after it.
	 */
	public void writeChunk(OutputStream os) throws IOException
	{
		os.write(id.getBytes("US-ASCII"));
		os.write(WavFileHeader.intToCByteArray(dataSize));
	}
}

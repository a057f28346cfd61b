package com.cyvarel.media.packing.wav;

/**
 * The "fact" chunk of a WAVE file: the number of samples (per channel)
 * held by the data chunk.
 */
public class WavFactChunk extends WavChunk
{
	private int sampleLength;

	/**
	 * This constructor makes a fact chunk for the given number of samples.
	 */
	public WavFactChunk(int sampleLength)
	{
		super("fact", WavFileHeader.intToCByteArray(sampleLength));
		this.sampleLength = sampleLength;
	}

	/**
	 * This constructor reads a fact chunk from its body.
	 */
	public WavFactChunk(byte[] body)
	{
		super("fact", body);
		this.sampleLength = WavFileHeader.cByteArrayToInt(body, 0);
	}

	/** Returns the number of samples. */
	public int getSampleLength()
	{
		return sampleLength;
	}
}

package com.cyvarel.media.packing.wav;

/**
 * The "fmt " chunk of a WAVE file: format tag (the encoding), channels,
 * sample rate, average bytes per second, block align, bits per sample
 * and, for the WAVEFORMATEX form, the extended data (cbSize bytes).
 */
public class WavFormatChunk extends WavChunk
{
	private int encoding;
	private int channels;
	private int sampleRate;
	private int avgBytesPerSec;
	private int blockSize;
	private int bitsPerSample;
	private byte[] extendedData;

	/**
	 * This constructor makes a format chunk from its fields.
	 *
	 * @param 	extendedData 	the cbSize extra bytes, or null for the 16 byte
	 * 							PCM form.
	 */
	public WavFormatChunk(int encoding, int channels, int sampleRate,
			int avgBytesPerSec, int blockSize, int bitsPerSample, byte[] extendedData)
	{
		super("fmt ", null);
		this.encoding = encoding;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.avgBytesPerSec = avgBytesPerSec;
		this.blockSize = blockSize;
		this.bitsPerSample = bitsPerSample;
		this.extendedData = extendedData;

		int size = (extendedData == null) ? 16 : 18 + extendedData.length;
		body = new byte[size];
		System.arraycopy(WavFileHeader.shortToCByteArray((short) encoding), 0, body, 0, 2);
		System.arraycopy(WavFileHeader.shortToCByteArray((short) channels), 0, body, 2, 2);
		System.arraycopy(WavFileHeader.intToCByteArray(sampleRate), 0, body, 4, 4);
		System.arraycopy(WavFileHeader.intToCByteArray(avgBytesPerSec), 0, body, 8, 4);
		System.arraycopy(WavFileHeader.shortToCByteArray((short) blockSize), 0, body, 12, 2);
		System.arraycopy(WavFileHeader.shortToCByteArray((short) bitsPerSample), 0, body, 14, 2);
		if (extendedData != null)
		{
			System.arraycopy(WavFileHeader.shortToCByteArray((short) extendedData.length), 0, body, 16, 2);
			System.arraycopy(extendedData, 0, body, 18, extendedData.length);
		}
	}

	/**
	 * This constructor reads a format chunk from its body.
	 *
	 * @param 	body 	the chunk body (at least 16 bytes).
	 */
	public WavFormatChunk(byte[] body)
	{
		super("fmt ", body);
		encoding = WavFileHeader.cByteArrayToShort(body[0], body[1]) & 0xffff;
		channels = WavFileHeader.cByteArrayToShort(body[2], body[3]);
		sampleRate = WavFileHeader.cByteArrayToInt(body, 4);
		avgBytesPerSec = WavFileHeader.cByteArrayToInt(body, 8);
		blockSize = WavFileHeader.cByteArrayToShort(body[12], body[13]) & 0xffff;
		bitsPerSample = WavFileHeader.cByteArrayToShort(body[14], body[15]);
		if (body.length >= 18)
		{
			int cbSize = Math.min(WavFileHeader.cByteArrayToShort(body[16], body[17]) & 0xffff,
					body.length - 18);
			extendedData = new byte[cbSize];
			System.arraycopy(body, 18, extendedData, 0, cbSize);
		}
	}

	/** Returns the WAVE format tag (1 PCM, 6 A-law, 7 mu-law, 49 GSM ...). */
	public int getEncoding()
	{
		return encoding;
	}

	/** Returns the number of channels. */
	public int getChannels()
	{
		return channels;
	}

	/** Returns the number of samples per second. */
	public int getSampleRate()
	{
		return sampleRate;
	}

	/** Returns the average number of bytes per second. */
	public int getAvgBytesPerSec()
	{
		return avgBytesPerSec;
	}

	/** Returns the block align: the size of one block in bytes. */
	public int getBlockSize()
	{
		return blockSize;
	}

	/** Returns the number of bits per sample. */
	public int getBitsPerSample()
	{
		return bitsPerSample;
	}

	public String toString()
	{
		return "Format tag:          " + encoding + "\n"
			+ "Channels:            " + channels + "\n"
			+ "Sample rate:         " + sampleRate + "\n"
			+ "Avg bytes per sec:   " + avgBytesPerSec + "\n"
			+ "Block align:         " + blockSize + "\n"
			+ "Bits per sample:     " + bitsPerSample + "\n"
			+ "Extended data size:  " + (extendedData == null ? 0 : extendedData.length) + "\n";
	}
}

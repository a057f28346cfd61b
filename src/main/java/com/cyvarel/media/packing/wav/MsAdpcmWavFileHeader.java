package com.cyvarel.media.packing.wav;

import com.cyvarel.media.BadFileFormatException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is a specific version of {@link WavFileHeader WavFileHeader} to be
 * constructed with MS ADPCM specific informations. It calculates and adds
 * the fact chunk.
 */
public class MsAdpcmWavFileHeader extends WavFileHeader
{

	/**
	 * The constant describe which number of bits is used to represent one
	 * sample in the file.
	 */
	public static final int DEFAULT_BITS_PER_SAMPLE = 4;

	/**
	 * The constant describe which number of sample is stored per seconds.
	 */
	public static final int DEFAULT_SAMPLE_RATE = 8000;

	/**
	 * The constant describe which number of channel is used to encode the data.
	 */
	public static final int DEFAULT_NUM_CHANNELS = 1;

	/**
	 * The seven coefficient pairs are stored flat, two ints per pair. buildExtendedData needs an
	 * even length and writes each value as a 16-bit short.
	 */
	public static final int DEFAULT_A_COEFS[] =
		{ 	256, 0,
			512, -256,
			0, 0,
			192, 64,
			240, 0,
			460, -208,
			392, -232 };

	// Constructors =============================================================

	/**
	 * This constructor with the specification.
	 *
	 * @param 	dataSize 		the data length in bytes.
	 * @param 	sampleRate 		the rate of sample.
	 * @param 	channels 		the number of audio stream in the file.
	 * @param 	nBlockAlign 	the number of bytes in one block
	 * @param 	coefs 			the table that contain all the coefficients
	 * 							for this kind of encoding.
	 */
	public MsAdpcmWavFileHeader(
			int dataSize,
			int sampleRate,
			int channels,
			int nBlockAlign,
			int[] coefs)
	{
		// Encoding 2 with 4 bits per sample. The extended data carries samples per block followed
		// by the coefficient table. Example: 8000 Hz mono with 256-byte blocks gives 500 samples
		// per block, 8000 * 256 / 500 = 4096 bytes per second, and 2560 bytes give 5000 samples.
		super(	2,
				channels,
				sampleRate,
				calculateAvgBytesPerSec(sampleRate, channels, nBlockAlign),
				nBlockAlign,
				4,
				buildExtendedData(calculateSamplesPerBlock(channels, nBlockAlign), coefs),
				calculateSampleLength(dataSize, channels, nBlockAlign),
				null,
				dataSize);

	}

	/**
	 * This constructor sets everything to default for MS ADPCM with default
	 * value for the coefficients.
	 *
	 * @param 	dataSize 		the data length in bytes.
	 * @param 	sampleRate 		the rate of sample.
	 * @param 	channels 		the number of audio stream in the file.
	 * @param 	nBlockAlign 	the number of bytes per block.
	 */
	public MsAdpcmWavFileHeader(
			int dataSize,
			int sampleRate,
			int channels,
			int nBlockAlign)
	{
		this(dataSize, sampleRate, channels, nBlockAlign, DEFAULT_A_COEFS);
	}

	/**
	 * This constructor sets everything to default for MS ADPCM with default
	 * value for the coefficients.
	 *
	 * @param 	dataSize		the data length in bytes.
	 * @param 	sampleRate 		the rate of sample.
	 * @param 	channels 		the number of audio stream in the file.
	 */
	public MsAdpcmWavFileHeader(
			int dataSize,
			int sampleRate,
			int channels)
	{
		// The block size is picked from sampleRate * channels; see estimateBlockAlign.
		this(dataSize, sampleRate, channels, estimateBlockAlign(sampleRate, channels));
	}

	/**
	 * This constructor sets everything to default for MS ADPCM with default
	 * value for the coefficients.
	 *
	 * @param 	dataSize 		the data length in bytes.
	 */
	public MsAdpcmWavFileHeader(int dataSize)
	{
		this(dataSize, DEFAULT_SAMPLE_RATE, DEFAULT_NUM_CHANNELS);
	}

	/**
	 * This constructor is just calling the 'super' constructor.
	 *
	 * @param 	is 				the source input stream.
	 */
	public MsAdpcmWavFileHeader(
			InputStream is)
		throws BadFileFormatException, IOException
	{
		super(is);
	}

	/**
	 * This constructor is just calling the 'super' constructor.
	 *
	 * @param 	source 			the source byte array.
	 * @param 	offset 			the read start point of the byte array.
	 * @param 	limit 			the max value for read.
	 *
	 * @throws ArrayIndexOutOfBoundsException if the source byte array
	 *			length < (offset+WavFileHeader.getHeaderLength()).
	 */
	public MsAdpcmWavFileHeader(
			byte[] source,
			int offset,
			int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		super(source, offset, limit);
	}

	/**
	 * This constructor makes a copy of the WavFileHeader given to it.
	 * This also checks if the given header does reference MS ADPCM PCM as
	 * the Audio encoding.
	 *
	 * @param 	wfh 			the given WavFileHeader.
	 *
	 * @throws BadFileFormatException if the Audio encoding is not MS ADPCM PCM.
	 */
	public MsAdpcmWavFileHeader(
			WavFileHeader wfh)
		throws BadFileFormatException
	{
		if (2 != wfh.getFormatChunk().getEncoding())
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use MS ADPCM encoding, but" +
					" encoding #" + wfh.getFormatChunk().getEncoding());
		}

		this.formatChunk 	  = wfh.getFormatChunk();
		this.factChunk 		  = wfh.getFactChunk();
		this.cueChunk 		  = wfh.getCueChunk();
		this.playlistChunk 	  = wfh.getPlaylistChunk();
		this.instrumentChunk  = wfh.getInstrumentChunk();
		this.dataChunk 		  = wfh.getDataChunk();
	}

	// Base methods ==============================================================

	private static byte[]
	buildExtendedData(int nSamplesPerBlock, int[] aCoefs)
	{
		byte[] result;

		// Coefficients come in pairs, so an odd-length table is rejected.
		if (aCoefs.length % 2 > 0)
			throw new IllegalArgumentException();

		int nNumCoef = aCoefs.length/2;

		// The capacity is two 16-bit header fields plus 2 bytes for each coefficient, so it needs
		// no growth.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4 + 2*aCoefs.length);

		try
		{
			// Layout: samples per block, then the pair count, then each coefficient. Each value is
			// cast to short, so anything beyond 16 bits is truncated.
			baos.write(shortToCByteArray((short) nSamplesPerBlock));

			baos.write(shortToCByteArray((short) nNumCoef));

			for (int i=0; i<aCoefs.length; i++)
				baos.write(shortToCByteArray((short) aCoefs[i]));

			result = baos.toByteArray();
		}
		catch (IOException e)
		{
			/* This is never supposed to happen, because we use a
			 * ByteArrayOutputStream.
			 */
			result = shortToCByteArray((short) nSamplesPerBlock);
		}

		return result;
	}

	/**
	 * This static method returns the coefficient extracted from the extended
	 * data given in parameter.
	 *
	 * @param extendedData the extended data
	 *
	 * @return The list of coefficient read.
	 *
	 * @throws IllegalArgumentException if the extended data is shorter
	 *				than 4 bytes or has an odd length.
	 * @throws IllegalArgumentException if the size is different as
	 *				expeted.
	 */
	public static int[] extractACoefs(byte[] extendedData)
	{
		int nNumCoef;

		// This is the inverse of buildExtendedData. The 4-byte header must be present and
		// everything after it is 2-byte values.
		if (extendedData.length < 4 || extendedData.length % 2 > 0)
			throw new IllegalArgumentException();

		// The pair count in bytes 2..3 must match the number of values after the header. Example:
		// 7 pairs need 4 + 28 = 32 bytes, and 32 / 2 - 2 = 14 = 2 * 7.
		if (2 * (nNumCoef = cByteArrayToShort(extendedData[2], extendedData[3]))
				!= (extendedData.length/2) - 2)
			throw new IllegalArgumentException();

		int[] aCoefs = new int[2 * nNumCoef];

		for (int i=0; i<2 * nNumCoef; i++)
			aCoefs[i] = cByteArrayToShort(extendedData[4 + 2*i],
										  extendedData[5 + 2*i]);

		return aCoefs;
	}

	public static int estimateBlockAlign(int sampleRate, int channels)
	{
		int nBlockAlign;

		// Example thresholds: 8000 Hz mono (8000) gives 256, 8000 Hz stereo (16000) gives 512, and
		// 44100 Hz stereo gives 1024.
		if (sampleRate*channels < 16000)
			nBlockAlign = 256;
		else if (sampleRate*channels < 24000)
			nBlockAlign = 512;
		else
			nBlockAlign = 1024;

		return nBlockAlign;
	}

	public static int calculateSamplesPerBlock(int channels, int nBlockAlign)
	{
		// 7 header bytes per channel are removed. The remaining bits are split into 4-bit samples
		// per channel, then 2 samples per channel carried by the header are added. Example: 256
		// bytes mono gives (249 * 8) / 4 + 2 = 500.
		return ((nBlockAlign - (7 * channels)) * 8)/(4 * channels) + 2;
	}

	public static int calculateAvgBytesPerSec(
			int sampleRate,
			int channels,
			int nBlockAlign)
	{
		// The product is widened to long so sampleRate * nBlockAlign cannot overflow int before
		// the division.
		return (int) ((long) sampleRate * nBlockAlign / calculateSamplesPerBlock(channels, nBlockAlign));
	}

	public static int calculateSampleLength(int dataSize, int channels, int nBlockAlign)
	{
		// Only whole blocks are allowed. A zero nBlockAlign raises ArithmeticException instead.
		if (dataSize % nBlockAlign > 0)
			throw new IllegalArgumentException();
		return (dataSize/nBlockAlign)*calculateSamplesPerBlock(channels, nBlockAlign);
	}

	// Method from class WavFileHeader ==========================================

	/**
	 * This method reads all the chunk and look if the information is well
	 * formed related to the audio technology that we are using.
	 *
	 * @param 	is 				the source input stream.
	 * @throws BadFileFormatException from the previous call.
	 */
	protected void readChunkData(
			InputStream is)
		throws BadFileFormatException, IOException
	{
		// The encoding check must follow the parent read, which fills the format chunk.
		super.readChunkData(is);

		if (2 != getFormatChunk().getEncoding())
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use MS ADPCM encoding, but" +
					" encoding #" + getFormatChunk().getEncoding());
		}
	}

	/**
	 * This method reads all the chunks and look if the information are well
	 * formed related to the audio technology that we are using.
	 *
	 * @param source the source byte array.
	 * @param offset the read start point of the byte array.
	 * @param limit the max value for read.
	 *
	 * @return The number of bytes read.
	 * @throws BadFileFormatException from the previous call
	 */
	protected int readChunkData(
			byte[] source,
			int offset,
			int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		// The parent's read length is returned only for encoding 2.
		int readLength = super.readChunkData(source, offset, limit);

		if (2 != getFormatChunk().getEncoding())
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use MS ADPCM encoding, but" +
					" encoding #" + getFormatChunk().getEncoding());
		}

		return readLength;
	}
}

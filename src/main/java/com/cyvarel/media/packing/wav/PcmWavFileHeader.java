package com.cyvarel.media.packing.wav;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a specific version of {@link WavFileHeader WavFileHeader} to be
 * constructed with PCM specific informations. All the Nest chunks are null.
 * The documentation is fully described in {@link WavFileHeader WavFileHeader}.
 */
public class PcmWavFileHeader extends WavFileHeader
{
	// Class Constants(s)

	/**
	 * The constant describe which number of bits is used to represent one
	 * sample in the file.
	 */
	public static final int DEFAULT_BITS_PER_SAMPLE = 16;

	/**
	 * The constant describe which number of sample is stored per seconds.
	 */
	public static final int DEFAULT_SAMPLE_RATE = 8000;

	/**
	 * The constant describe which number of channel is used to encode the data.
	 */
	public static final int DEFAULT_NUM_CHANNELS = 1;

	// Constructors =============================================================

	/**
	 * This constructor with a specific stream length in sample, and sample rate.
	 * This extend some default values for all other needed values.
	 *
	 * @param 	dataSize 	the data length in bytes.
	 * @param 	bits 		the number of bits per sample.
	 * @param 	sampleRate 	the rate of sample.
	 * @param 	channels 	the number of audio stream in the file.
	 */
	public PcmWavFileHeader(
			int dataSize,
			int bits,
			int sampleRate,
			int channels)
	{
		// The sample length is the number of frames: bytes * 8 / (channels * bits). Example: 16000
		// bytes of 16-bit mono is 8000. Zero channels or bits throws ArithmeticException, and a
		// partial frame is dropped.
		super(	1,
				channels,
				sampleRate,
				bits,
				(dataSize*8)/(channels*bits),
				dataSize);
	}

	/**
	 * This constructor sets everything to default for PCM PCM.
	 * The default value for this constructor is a file with a data length
	 * given by the user and the following set :
	 * <ul>
	 * <li>Number of bits per sample		:	{@link #DEFAULT_BITS_PER_SAMPLE DEFAULT_BITS_PER_SAMPLE}</li>
	 * <li>Number of chanel					:	{@link #DEFAULT_NUM_CHANNELS DEFAULT_NUM_CHANNELS}</li>
	 * <li>Sample rate						:	{@link #DEFAULT_SAMPLE_RATE DEFAULT_SAMPLE_RATE}</li>
	 * </ul>
	 *
	 * @param 	dataSize 	the data length in bytes.
	 */
	public PcmWavFileHeader(int dataSize) {
		// This gives 16-bit, 8000 Hz mono, so the sample length is dataSize / 2.
		this(dataSize, DEFAULT_BITS_PER_SAMPLE, DEFAULT_SAMPLE_RATE, DEFAULT_NUM_CHANNELS);
	}

	/**
	 * This constructor is just calling the 'super' constructor.
	 *
	 * @param 	is 				the source InputStream
	 */
	public PcmWavFileHeader(
			InputStream is) throws BadFileFormatException, IOException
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
	 * @throws 	ArrayIndexOutOfBoundsException if the source byte array
	 * 			length < (offset+WavFileHeader.getHeaderLength()).
	 */
	public PcmWavFileHeader(
			byte[] source,
			int offset,
			int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		super(source, offset, limit);
	}

	/**
	 * This constructor makes a copy of the WavFileHeader given to it.
	 * This also checks if the given header does reference PCM PCM as
	 * the Audio encoding.
	 *
	 * @param 	wfh				the given WavFileHeader.
	 *
	 * @throws BadFileFormatException if the Audio encoding is not PCM PCM.
	 */
	public PcmWavFileHeader(WavFileHeader wfh) throws BadFileFormatException
	{
		// Only encoding 1 is accepted. A compressed header must use its own subclass.
		if (1 != wfh.getFormatChunk().getEncoding())
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use PCM encoding, but" +
					" encoding #" + wfh.getFormatChunk().getEncoding());
		}

		this.formatChunk 	  = wfh.getFormatChunk();
		this.factChunk 		  = wfh.getFactChunk();
		this.cueChunk 		  = wfh.getCueChunk();
		this.playlistChunk 	  = wfh.getPlaylistChunk();
		this.instrumentChunk  = wfh.getInstrumentChunk();
		this.dataChunk 		  = wfh.getDataChunk();
	}

	// Method from class WavFileHeader ==========================================

	/**
	 * This method reads all the chunk and look if the information is well
	 * formed related to the audio technology that we are using.
	 *
	 * @param 	is the source input stream
	 * @throws 	BadFileFormatException from the previous call.
	 */
	protected void readChunkData(
			InputStream is) throws BadFileFormatException, IOException
	{
		super.readChunkData(is);

		// The check follows the parent read because the encoding comes from the parsed format
		// chunk.
		if (1 != getFormatChunk().getEncoding()) {
			throw new BadFileFormatException(
					"The Audio .wav file does not use PCM encoding, but" +
					" encoding #" + getFormatChunk().getEncoding());
		}
	}

	/**
	 * This method reads all the chunks and look if the information are well
	 * formed related to the audio technology that we are using.
	 *
	 * @param 	source the source byte array.
	 * @param 	offset the read start point of the byte array.
	 * @param 	limit the max value for read.
	 *
	 * @return 	The number of bytes read.
	 * @throws 	BadFileFormatException from the previous call
	 */
	protected int readChunkData(
			byte[] source,
			int offset,
			int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		int readLength = super.readChunkData(source, offset, limit);

		// The parent's read length is returned only when the encoding is PCM.
		if (1 != getFormatChunk().getEncoding())
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use PCM encoding, but" +
					" encoding #" + getFormatChunk().getEncoding());
		}

		return readLength;
	}
}

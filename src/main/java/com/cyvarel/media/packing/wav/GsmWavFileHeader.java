package com.cyvarel.media.packing.wav;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a specific version of {@link WavFileHeader WavFileHeader} to be
 * constructed with GSM specific informations. All the Nest chunks are null.
 */
public class GsmWavFileHeader extends WavFileHeader
{
	// Constructors =============================================================

	/**
	 * This constructor with a specific stream length in sample, and sample rate.
	 * This extend some default values for all other needed values.
	 *
	 * @param 	numberOfBlocks 	the number of blocks as specified by the GSM
	 * 							encoding in this particular case of use.
	 * @param 	sampleRate 		the rate of sample.
	 */
	public GsmWavFileHeader(
			int numberOfBlocks,
			int sampleRate)
	{
		// Encoding 49 is mono, with 65-byte blocks of 320 samples each. A negative block count is
		// clamped to 0 for both the sample and byte lengths. Example: 8000 Hz gives 8000 * 65 /
		// 320 = 1625 bytes per second, and 10 blocks give 3200 samples in 650 bytes.
		super(	49,
				1,
				sampleRate,
				sampleRate * 65 / 320, /* bytes per second: one 65 byte
								block for every 320 samples. */
				65,
				0,
				320,
				(numberOfBlocks < 0 ? 0 : numberOfBlocks) * 320,
				null,
				(numberOfBlocks < 0 ? 0 : numberOfBlocks) * 65);
	}

	/**
	 * This constructor sets everything to default for GSM.
	 *
	 * @param 	numberOfBlocks 	the number of blocks as specified by the GSM
	 * 							encoding in this particular case of use.
	 */
	public GsmWavFileHeader(
			int numberOfBlocks)
	{
		// 1625 is 8000 * 65 / 320, so for a non-negative count this matches
		// GsmWavFileHeader(numberOfBlocks, 8000). There is no clamp here, so a negative count
		// passes straight through to both lengths.
		super(	49,
				1,
				8000,
				1625,
				65,
				0,
				320,
				numberOfBlocks * 320,
				null,
				numberOfBlocks * 65);
	}

	/**
	 * This constructor is just calling the 'super' constructor.
	 *
	 * @param 	is 				the source InputStream
	 */
	public GsmWavFileHeader(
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
	 * @throws 	ArrayIndexOutOfBoundsException if the source byte array
	 * 			length < (offset+WavFileHeader.getHeaderLength()).
	 */
	public GsmWavFileHeader(
			byte[] source,
			int offset,
			int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		super(source, offset, limit);
	}

	/**
	 * This constructor makes a copy of the WavFileHeader given to it.
	 * This also checks if the given header does reference GSM PCM as
	 * the Audio encoding.
	 *
	 * @param 	wfh				the given WavFileHeader.
	 *
	 * @throws 	BadFileFormatException if the Audio encoding is not GSM PCM.
	 */
	public GsmWavFileHeader(
			WavFileHeader wfh)
		throws BadFileFormatException
	{
		// Only encoding 49 is accepted. Any other encoding is refused before a chunk is taken from
		// wfh.
		if (49 != wfh.getFormatChunk().getEncoding() )
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use GSM encoding, but" +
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
	 * @param 	is the source input stream.
	 * @throws 	BadFileFormatException from the previous call
	 */
	protected void readChunkData(
								InputStream is)
		throws BadFileFormatException, IOException
	{
		super.readChunkData(is);

		// The check follows the parent read because the format chunk exists only after it.
		if (49 != getFormatChunk().getEncoding())
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use GSM encoding, but" +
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

		// The parent's read length is returned only when the encoding is GSM.
		if (49 != getFormatChunk().getEncoding())
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use GSM encoding, but" +
					" encoding #" + getFormatChunk().getEncoding());
		}

		return readLength;
	}
}

package com.cyvarel.media.packing.wav;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a specific version of {@link WavFileHeader WavFileHeader} to be
 * constructed with G72x specific informations. It calculates and adds
 * the fact chunk.
 * This class handles the G72x encodings using 3 to 5 bits per sample.
 */
public class G72xWavFileHeader extends WavFileHeader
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
	 * This constructor is just calling the 'super' constructor with input
	 * validation.
	 *
	 * @param 	dataSize		The data length in bytes.
	 * @param 	bitsPerSample 	3 to 5; 4 selects encoding 64, any other value encoding 20.
	 * @param 	sampleRate		the rate of sample.
	 * @param 	channels		the number of audio stream in the file.
	 * @param 	nAuxBlockSize	the size of the auxiliary block.
	 *
	 * @throws 	IllegalArgumentException 	when the input is wrong.
	 */
	public G72xWavFileHeader(
				int dataSize,
				int bitsPerSample,
				int sampleRate,
				int channels,
				int nAuxBlockSize)
	{
		// Encoding 64 is used only for 4 bits, and 20 for 3 or 5. Each calculateBlockAlign call
		// rejects bits outside 3..5, so a bad value throws while the arguments are still being
		// evaluated. Example: 4 bits, 1 channel, aux 0 gives block align 64 and 8000 * 64 / 128 =
		// 4000 bytes per second.
		super(	(bitsPerSample == 4 ? 64 : 20),
				channels,
				sampleRate,
				/* a block holds 128 samples per channel */
				sampleRate * calculateBlockAlign(bitsPerSample, channels, nAuxBlockSize) / 128,
				calculateBlockAlign(bitsPerSample, channels, nAuxBlockSize),
				bitsPerSample,
				0,
				calculateSampleLength(	dataSize,
										128,
										calculateBlockAlign(bitsPerSample, channels, nAuxBlockSize)),
				null,
				dataSize);
	}

	/**
	 * This constructor is just calling the 'super' constructor.
	 *
	 * @param 	is		the source InputStream.
	 */
	public G72xWavFileHeader(
			InputStream is)
		throws BadFileFormatException, IOException
	{
		super(is);
	}

	/**
	 * This constructor is just calling the 'super' constructor.
	 *
	 * @param 	source			the source byte array.
	 * @param 	offset 			the read start point of the byte array.
	 * @param 	limit 			the max value for read.
	 *
	 * @throws 	ArrayIndexOutOfBoundsException if the source byte array
	 * 			length < (offset+WavFileHeader.getHeaderLength()).
	 */
	public G72xWavFileHeader(
			byte[] source,
			int offset,
			int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		super(source, offset, limit);
	}

	/**
	 * This constructor makes a copy of the WavFileHeader given to it.
	 * This also checks if the given header does reference G72x PCM as
	 * the Audio encoding.
	 *
	 * @param 	wfh				the given WavFileHeader.
	 *
	 * @throws 	BadFileFormatException if the Audio encoding is not G72x PCM.
	 */
	public G72xWavFileHeader(
			WavFileHeader wfh)
		throws BadFileFormatException
	{
		// Either G72x encoding is accepted, so 3-bit and 5-bit headers (20) pass as well as 4-bit
		// ones (64).
		if (	(64 != wfh.getFormatChunk().getEncoding()) &&
				(20 != wfh.getFormatChunk().getEncoding()))
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use G72x encoding, but" +
					" encoding #" + wfh.getFormatChunk().getEncoding());
		}

		this.formatChunk 	  = wfh.getFormatChunk();
		this.factChunk 		  = wfh.getFactChunk();
		this.cueChunk 		  = wfh.getCueChunk();
		this.playlistChunk 	  = wfh.getPlaylistChunk();
		this.instrumentChunk  = wfh.getInstrumentChunk();
		this.dataChunk 		  = wfh.getDataChunk();
	}

	/**
	 * This method returns the number of block align bytes.
	 * It is computed using the given formula:
	 * 16 * wBitsPerSample * wChannels + nAuxBlockSize.
	 *
	 * @param 	bits 			the number of bits per sample.
	 * @param 	channels 		the number of channels used.
	 * @param 	aux_block_size 	the size of the block.
	 *
	 * @return 	the number of block align bytes.
	 */
	public static int calculateBlockAlign(
			int bits,
			int channels,
			int aux_block_size)
	{
		// This is the only check on the bit count, and every path that builds a block align goes
		// through it.
		if (bits < 3 || bits > 5)
			throw new IllegalArgumentException();

		// Example: 3 bits, 2 channels and aux 4 give 16 * 3 * 2 + 4 = 100 bytes.
		return (16 * bits * channels + aux_block_size);
	}

	/**
	 * Returns the number of samples held by dataSize bytes of whole blocks.
	 *
	 * @throws 	IllegalArgumentException if dataSize is not a multiple of nBlockAlign.
	 */
	public static int calculateSampleLength(int dataSize,
			int wSamplesPerBlock, int nBlockAlign)
	{
		// Only whole blocks are allowed. A nBlockAlign of zero raises ArithmeticException here,
		// not IllegalArgumentException.
		if (dataSize % nBlockAlign > 0)
			throw new IllegalArgumentException();
		return (dataSize / nBlockAlign) * wSamplesPerBlock;
	}

	// Method from class WavFileHeader ==========================================

	/**
	 * This method reads all the chunk and look if the information is well
	 * formed related to the audio technology that we are using.
	 *
	 * @param 	is 				the source input stream.
	 * @throws 	BadFileFormatException from the previous call.
	 */
	protected void readChunkData(
			InputStream is)
		throws BadFileFormatException, IOException
	{
		// The encoding is known only after the parent has parsed the format chunk, so the check
		// must come after this call.
		super.readChunkData(is);

		if (	(64 != getFormatChunk().getEncoding()) &&
				(20 != getFormatChunk().getEncoding()))
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use G72x encoding, but" +
					" encoding #" + getFormatChunk().getEncoding());
		}
	}

	/**
	 * This method reads all the chunks and look if the information are well
	 * formed related to the audio technology that we are using.
	 *
	 * @param 	source 			the source byte array.
	 * @param 	offset 			the read start point of the byte array.
	 * @param 	limit 			the max value for read.
	 *
	 * @return 	the number of bytes read.
	 * @throws 	BadFileFormatException from the previous call
	 */
	protected int readChunkData(
			byte[] source,
			int offset,
			int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		// The read length from the parent is returned unchanged once the encoding passes.
		int readLength = super.readChunkData(source, offset, limit);

		if (	(64 != getFormatChunk().getEncoding()) &&
				(20 != getFormatChunk().getEncoding()))
		{
			throw new BadFileFormatException(
					"The Audio .wav file does not use G72x encoding, but" +
					" encoding #" + getFormatChunk().getEncoding());
		}

		return readLength;
	}
}

package com.cyvarel.media.packing.wav;

import com.cyvarel.media.BadFileFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the header of a RIFF WAVE file, up to the first audio
 * byte, so that the samples can be read from the same stream.
 */
public class WavFileHeader
{
	protected WavFormatChunk formatChunk;

	protected WavFactChunk factChunk;

	protected WavChunk cueChunk;

	protected WavChunk playlistChunk;

	protected WavChunk instrumentChunk;

	protected WavDataChunk dataChunk;

	/** The bytes read between the preamble and the first audio byte, or null. */
	private byte[] chunkData;

	// Constructors =============================================================

	/**
	 * This constructor leaves every chunk null; for the child classes.
	 */
	protected WavFileHeader()
	{
	}

	/**
	 * This constructor builds a header with a fact chunk.
	 *
	 * @param 	encoding 		the WAVE format tag (1 PCM, 6 A-law, 7 mu-law ...).
	 * @param 	channels 		the number of channels.
	 * @param 	sampleRate 		the number of samples per second.
	 * @param 	bitsPerSample 	the number of bits per sample.
	 * @param 	sampleLength 	the number of samples per channel.
	 * @param 	dataSize 		the data length in bytes.
	 */
	public WavFileHeader(
			int encoding,
			int channels,
			int sampleRate,
			int bitsPerSample,
			int sampleLength,
			int dataSize)
	{
		// Derived values: 8000 Hz mono 16 bit gives 16000 bytes per second and 2 byte blocks. The
		// extension word is 0.
		this(	encoding,
				channels,
				sampleRate,
				sampleRate * channels * bitsPerSample / 8,
				channels * bitsPerSample / 8,
				bitsPerSample,
				0,
				sampleLength,
				null,
				dataSize);
	}

	/**
	 * This constructor builds a header whose format chunk has one extension
	 * word (the number of samples per block for block coded data).
	 *
	 * @param 	encoding 		the WAVE format tag.
	 * @param 	channels 		the number of channels.
	 * @param 	sampleRate 		the number of samples per second.
	 * @param 	avgBytesPerSec 	the average number of bytes per second.
	 * @param 	blockAlign 		the size of one block in bytes.
	 * @param 	bitsPerSample 	the number of bits per sample.
	 * @param 	samplesPerBlock the extension word of the format chunk.
	 * @param 	sampleLength 	the number of samples, for the fact chunk.
	 * @param 	otherChunks 	chunks written between the fact and the data
	 * 							chunk (cue, plst, inst), or null.
	 * @param 	dataSize 		the data length in bytes.
	 */
	public WavFileHeader(
			int encoding,
			int channels,
			int sampleRate,
			int avgBytesPerSec,
			int blockAlign,
			int bitsPerSample,
			int samplesPerBlock,
			int sampleLength,
			WavChunk[] otherChunks,
			int dataSize)
	{
		// The cast keeps the low 16 bits, which is all the extension word holds.
		this(encoding, channels, sampleRate, avgBytesPerSec, blockAlign, bitsPerSample,
				shortToCByteArray((short) samplesPerBlock), sampleLength, otherChunks, dataSize);
	}

	/**
	 * This constructor builds a header whose format chunk carries the given
	 * extended data (after the cbSize word).
	 *
	 * @param 	extendedData 	the extended data of the format chunk.
	 * @see #WavFileHeader(int, int, int, int, int, int, int, int, WavChunk[], int)
	 */
	public WavFileHeader(
			int encoding,
			int channels,
			int sampleRate,
			int avgBytesPerSec,
			int blockAlign,
			int bitsPerSample,
			byte[] extendedData,
			int sampleLength,
			WavChunk[] otherChunks,
			int dataSize)
	{
		// The write order of the chunks is fixed by getChunkData, not by this order.
		formatChunk = new WavFormatChunk(encoding, channels, sampleRate,
				avgBytesPerSec, blockAlign, bitsPerSample, extendedData);
		factChunk = new WavFactChunk(sampleLength);
		// otherChunks may be null. Chunks other than cue, plst and inst are dropped.
		for (int i = 0; otherChunks != null && i < otherChunks.length; i++)
		{
			setChunk(otherChunks[i]);
		}
		dataChunk = new WavDataChunk(dataSize);
	}

	/**
	 * This constructor reads the header from a stream, up to the first
	 * audio byte.
	 *
	 * @param 	is 	the source InputStream, at the start of the file.
	 * @throws 	BadFileFormatException if the stream is not a WAVE file.
	 */
	public WavFileHeader(InputStream is) throws BadFileFormatException, IOException
	{
		// readChunkData is overridable and runs here, before a subclass's own field initialisers.
		readChunkData(is);
	}

	/**
	 * This constructor reads the header from a byte array.
	 *
	 * @param 	source 	the source byte array.
	 * @param 	offset 	the read start point of the byte array.
	 * @param 	limit 	the end (exclusive) of the valid bytes of the array.
	 * @throws 	ArrayIndexOutOfBoundsException if the bytes up to limit do not
	 * 			hold the whole header.
	 * @throws 	BadFileFormatException if the bytes are not a WAVE header.
	 */
	public WavFileHeader(byte[] source, int offset, int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		readChunkData(source, offset, limit);
	}

	// Reading ==================================================================

	/**
	 * This method reads all the chunks up to the first audio byte.
	 * Child classes override it to check the encoding.
	 *
	 * @param 	is 	the source input stream.
	 * @throws 	BadFileFormatException if the stream is not a WAVE file.
	 */
	protected void readChunkData(InputStream is) throws BadFileFormatException, IOException
	{
		parse(is);
	}

	/**
	 * This method reads all the chunks from a byte array.
	 *
	 * @param 	source 	the source byte array.
	 * @param 	offset 	the read start point of the byte array.
	 * @param 	limit 	the end (exclusive) of the valid bytes of the array.
	 * @return 	the number of bytes read: the offset of the first audio byte
	 * 			from <code>offset</code>.
	 * @throws 	ArrayIndexOutOfBoundsException if the header is not complete.
	 */
	protected int readChunkData(byte[] source, int offset, int limit)
		throws BadFileFormatException, ArrayIndexOutOfBoundsException, IOException
	{
		try
		{
			// Only the bytes from offset to limit are parsed.
			parse(new ByteArrayInputStream(source, offset, limit - offset));
		}
		catch (EOFException e)
		{
			// A header cut short by limit is reported as documented, not as end of stream.
			throw new ArrayIndexOutOfBoundsException("Incomplete WAVE header");
		}
		// The offset of the first sample: a plain PCM header has 12 + 24 (fmt) + 8 (data head) =
		// 44 bytes.
		return 12 + chunkData.length;
	}

	private void parse(InputStream is) throws BadFileFormatException, IOException
	{
		// The preamble is RIFF, the 4 byte RIFF size, then WAVE. The RIFF size is not checked.
		byte[] preamble = readFully(is, 12);
		if (!"RIFF".equals(new String(preamble, 0, 4, "US-ASCII"))
				|| !"WAVE".equals(new String(preamble, 8, 4, "US-ASCII")))
		{
			throw new BadFileFormatException(
					"This audio stream does not appear to be a RIFF WAVE stream.");
		}

		ByteArrayOutputStream read = new ByteArrayOutputStream(48);
		// Reset, so a header read twice keeps no chunk of the earlier read.
		formatChunk = null;
		factChunk = null;
		cueChunk = playlistChunk = instrumentChunk = null;
		dataChunk = null;
		while (dataChunk == null)
		{
			byte[] head = readFully(is, 8);
			// Every byte read is kept, so getChunkData gives back the header as in the file,
			// unknown chunks included.
			read.write(head);
			String id = new String(head, 0, 4, "US-ASCII");
			int size = cByteArrayToInt(head, 4);
			if ("data".equals(id))
			{
				// Without a format chunk, the sample layout is unknown.
				if (formatChunk == null)
					throw new BadFileFormatException("WAVE data chunk before the format chunk.");
				dataChunk = new WavDataChunk(size);
				// The body of the data chunk is left unread, so the stream stands at the first
				// sample.
				break;
			}
			// Sizes of 2^31 and above come out negative from the little endian read.
			if (size < 0)
				throw new BadFileFormatException("Bad size of the WAVE chunk '" + id + "'.");

			byte[] body = readFully(is, size);
			read.write(body);
			// RIFF chunks are word aligned: an odd size is followed by one pad byte, kept in the
			// header bytes.
			if ((size & 1) != 0)
			{
				read.write(readFully(is, 1));
			}
			// A fact chunk shorter than 4 bytes goes to setChunk, which drops it.
			if ("fmt ".equals(id))
			{
				// 16 bytes hold the tag, channels, rate, bytes per second, block size and bits per
				// sample.
				if (size < 16)
					throw new BadFileFormatException("WAVE format chunk too short.");
				formatChunk = new WavFormatChunk(body);
			}
			else if ("fact".equals(id) && size >= 4)
				factChunk = new WavFactChunk(body);
			else
				setChunk(new WavChunk(id, body));
		}
		chunkData = read.toByteArray();
	}

	// keeps the cue, plst and inst chunks, drops the others
	private void setChunk(WavChunk chunk)
	{
		if ("cue ".equals(chunk.getId()))
			cueChunk = chunk;
		else if ("plst".equals(chunk.getId()))
			playlistChunk = chunk;
		else if ("inst".equals(chunk.getId()))
			instrumentChunk = chunk;
	}

	private static byte[] readFully(InputStream is, int len) throws IOException
	{
		// Grows by doubling from at most 8192 bytes, so a huge size only allocates as bytes really
		// arrive: 100000 goes 8192, 16384, 32768, 65536, 100000. The array returned is always
		// exactly len long.
		byte[] b = new byte[Math.min(len, 8192)];
		int n, off = 0;
		while (off < len)
		{
			if (off == b.length)
			{
				byte[] g = new byte[(int) Math.min(len, 2L * off)];
				System.arraycopy(b, 0, g, 0, off);
				b = g;
			}
			// A stream ending early throws EOFException, never a short array.
			if ((n = is.read(b, off, b.length - off)) < 0)
				throw new EOFException("End of stream in the WAVE header");
			off += n;
		}
		return b;
	}

	// Accessors ================================================================

	/** Returns the format chunk. */
	public WavFormatChunk getFormatChunk()
	{
		return formatChunk;
	}

	/** Returns the fact chunk, or null. */
	public WavFactChunk getFactChunk()
	{
		return factChunk;
	}

	/** Returns the cue points chunk, or null. */
	public WavChunk getCueChunk()
	{
		return cueChunk;
	}

	/** Returns the play list chunk, or null. */
	public WavChunk getPlaylistChunk()
	{
		return playlistChunk;
	}

	/** Returns the instrument chunk, or null. */
	public WavChunk getInstrumentChunk()
	{
		return instrumentChunk;
	}

	/** Returns the header of the data chunk. */
	public WavDataChunk getDataChunk()
	{
		return dataChunk;
	}

	/**
	 * Returns the header bytes after the 12 byte preamble, up to the first audio byte.
	 */
	public byte[] getChunkData()
	{
		// A parsed header gives back the bytes as read. A built one is written in the fixed order
		// fmt, fact, cue, plst, inst, data.
		if (chunkData != null)
			return chunkData;

		ByteArrayOutputStream baos = new ByteArrayOutputStream(48);
		WavChunk[] chunks = { formatChunk, factChunk, cueChunk, playlistChunk,
				instrumentChunk, dataChunk };
		try
		{
			for (int i = 0; i < chunks.length; i++)
			{
				if (chunks[i] != null)
					chunks[i].writeChunk(baos);
			}
		}
		catch (IOException e)
		{
			// never happens with a ByteArrayOutputStream
		}
		return baos.toByteArray();
	}

	// Writing ==================================================================

	/**
	 * Writes the whole header: preamble and chunks up to the first audio byte.
	 *
	 * @param 	os 	the target stream.
	 */
	public void writeChunk(OutputStream os) throws IOException
	{
		byte[] data = getChunkData();
		// dataChunk must be set; the protected constructor leaves it null.
		int dataSize = dataChunk.getDataSize();
		os.write("RIFF".getBytes("US-ASCII"));
		// The RIFF size counts from WAVE on: 4 + chunks + samples + the pad byte of odd data. A 44
		// byte header with 1000 data bytes gives 4 + 32 + 1000 = 1036.
		os.write(intToCByteArray(4 + data.length + dataSize + (dataSize & 1)));
		os.write("WAVE".getBytes("US-ASCII"));
		os.write(data);
	}

	/**
	 * Writes the whole header into a byte array.
	 *
	 * @param 	buf 	the target array.
	 * @param 	off 	the position of the first header byte.
	 * @return 	the number of bytes written.
	 */
	public int writeChunk(byte[] buf, int off)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
		try
		{
			writeChunk(baos);
		}
		catch (IOException e)
		{
			// never happens with a ByteArrayOutputStream
		}
		byte[] header = baos.toByteArray();
		// buf must have room from off for the whole header, or arraycopy throws.
		System.arraycopy(header, 0, buf, off, header.length);
		return header.length;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("WavFileHeader:\n");

		sb.append("Header size:         ").append(12 + getChunkData().length).append("\n");
		sb.append(formatChunk);
		if (factChunk != null)
			sb.append("Sample length:       ").append(factChunk.getSampleLength()).append("\n");
		WavChunk[] chunks = { cueChunk, playlistChunk, instrumentChunk };
		for (int i = 0; i < chunks.length; i++)
		{
			if (chunks[i] != null)
				sb.append(chunks[i]).append("\n");
		}
		sb.append("Data size:           ").append(dataChunk.getDataSize()).append("\n");

		return sb.toString();
	}

	// Utility methods ==========================================================

	/** Returns the two bytes of a little endian short. */
	public static byte[] shortToCByteArray(short val)
	{
		// Example: 0x1234 gives 0x34, then 0x12.
		return new byte[] { (byte) (val & 0xff), (byte) ((val >>> 8) & 0xff) };
	}

	/** Returns the short of two little endian bytes. */
	public static short cByteArrayToShort(byte byte1, byte byte2)
	{
		return (short) ((byte1 & 0xff) | ((byte2 & 0xff) << 8));
	}

	/** Returns the four bytes of a little endian int. */
	public static byte[] intToCByteArray(int val)
	{
		return new byte[] { (byte) val, (byte) (val >>> 8), (byte) (val >>> 16), (byte) (val >>> 24) };
	}

	/** Returns the little endian int at off. */
	public static int cByteArrayToInt(byte[] b, int off)
	{
		// The & 0xff masks stop each byte from being sign extended.
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8)
			| ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
	}
}

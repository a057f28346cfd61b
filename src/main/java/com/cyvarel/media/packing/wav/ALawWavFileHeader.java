package com.cyvarel.media.packing.wav;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class to represents the header of an Audio Wave (.wav) file with A-Law
 * encoded data.
 */
public class ALawWavFileHeader extends WavFileHeader {

  /** The default sample rate */
  public static final int DEFAULT_SAMPLE_RATE = 8000;

  /** The default number of channels */
  public static final int DEFAULT_NUM_CHANNELS = 1;

  // ////////////
  // CONSTRUCTOR
  // ////////////

  /**
   * Create a new wave file descriptor
   * 
   * @param dataSize
   *          The data size (in bytes).
   * @param sampleRate
   *          The sample rate (in Hz).
   * @param numChannels
   *          The number of channels.
   */
  public ALawWavFileHeader(int dataSize, int sampleRate, int numChannels) {
    // 6 is the encoding value that the other constructors and both readChunkData methods require.
    // dataSize / numChannels is integer division, so a numChannels of 0 throws ArithmeticException
    // and any remainder is dropped; for example, 1001 bytes over 2 channels gives 500.
    super(6, numChannels, sampleRate, 8, dataSize / numChannels, dataSize);
  }

  /**
   * Create a new wave file descriptor with default sample rate & number of
   * channels
   * 
   * @param dataSize
   *          The data size (in bytes).
   */
  public ALawWavFileHeader(int dataSize) {
    // With the defaults of 8000 Hz mono, the division by channels in the main constructor leaves
    // dataSize unchanged.
    this(dataSize, DEFAULT_SAMPLE_RATE, DEFAULT_NUM_CHANNELS);
  }

  /**
   * Create a new wave file descriptor by reading it in an InputStream
   * 
   * @param is
   *          The inputstream to read from
   * @throws java.io.IOException
   *           If stream cannot be read and data processed
   * @throws com.cyvarel.media.BadFileFormatException
   *           If the file format cannot be parsed.
   */
  public ALawWavFileHeader(InputStream is)
      throws BadFileFormatException, IOException {
    super(is);
  }

  /**
   * Create a new wave file descriptor by reading raw data
   * 
   * @param b
   *          The data
   * @param offset
   *          The offset to start reading in the data
   * @param length
   *          The length of data to read
   * @throws java.io.IOException
   *           If stream cannot be read and data processed
   * @throws java.lang.ArrayIndexOutOfBoundsException
   *           If offset or length values would cause an out of bound exception
   * @throws com.cyvarel.media.BadFileFormatException
   *           If the file format cannot be parsed.
   */
  public ALawWavFileHeader(byte[] b, int offset, int length)
      throws BadFileFormatException, ArrayIndexOutOfBoundsException,
      IOException {
    super(b, offset, length);
  }

  /**
   * Create a new wave file descriptor by converting a generic wave file
   * descriptor
   * 
   * @param wFileHeader
   *          The wave header to convert
   * @throws com.cyvarel.media.BadFileFormatException
   *           If the header does not use A-Law encoding.
   */
  public ALawWavFileHeader(WavFileHeader wFileHeader)
      throws BadFileFormatException {

    // verify that the encoding is A_LAW
    if (6 != wFileHeader.getFormatChunk().getEncoding()) {
      // The encoding is checked before any field is set, so a rejected header leaves this instance
      // with no chunks assigned. On success the chunk objects are shared with the given header,
      // since this constructor makes no copies of its own.
      throw new BadFileFormatException("The Audio .wav file does not use "
          + "A-Law encoding, but encoding #"
          + wFileHeader.getFormatChunk().getEncoding());
    }

    // set the chunks
    this.formatChunk = wFileHeader.getFormatChunk();
    this.factChunk = wFileHeader.getFactChunk();
    this.cueChunk = wFileHeader.getCueChunk();
    this.playlistChunk = wFileHeader.getPlaylistChunk();
    this.instrumentChunk = wFileHeader.getInstrumentChunk();
    this.dataChunk = wFileHeader.getDataChunk();
  }

  // ///////
  // METHODS
  // ///////

  /**
   * Reads and modifies the instance with wave data header from InputStream
   * 
   * @param is
   *          The input stream to read from
   * @throws java.io.IOException
   *           If stream cannot be read or data processed
   * @throws com.cyvarel.media.BadFileFormatException
   *           If the data is not an A-Law Wave file
   */
  protected void readChunkData(InputStream is) throws BadFileFormatException,
      IOException {
    // The check runs only after the superclass has parsed and stored the chunks, so when it
    // throws, this instance already holds the non-A-Law data.
    super.readChunkData(is);

    // verify that the encoding is A_LAW
    if (6 != getFormatChunk().getEncoding()) {
      throw new BadFileFormatException("The Audio .wav file does not use "
          + "A-Law encoding, but encoding #" + getFormatChunk().getEncoding());
    }
  }

  /**
   * Reads and modifies the instance with wave data header from byte array
   * 
   * @param b
   *          The wave data header in a byte array
   * @param o
   *          The offset at which starts the header in the byte array
   * @param l
   *          The length of data to parse
   * @exception com.cyvarel.media.BadFileFormatException
   *              If the data is not an A-Law Wave file
   * @exception java.io.IOException
   *              If data is invalid
   * @exception ArrayIndexOutOfBoundsException
   *              If the data is too short to build the header.
   * @return The number of bytes parsed.
   */
  protected int readChunkData(byte[] b, int o, int l)
      throws BadFileFormatException, ArrayIndexOutOfBoundsException,
      IOException {
    // This follows the same order as the stream version. The byte count from the superclass is
    // returned unchanged when the encoding is 6.
    int parsed = super.readChunkData(b, o, l);
    // verify that the encoding is A_LAW
    if (6 != getFormatChunk().getEncoding()) {
      throw new BadFileFormatException("The Audio .wav file does not use "
          + "A-Law encoding, but encoding #" + getFormatChunk().getEncoding());
    }
    return parsed;
  } // end of readChunkData(byte[],int,int)

} // end of class ALawWavFileHeader

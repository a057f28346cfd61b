package com.cyvarel.media.packing.wav;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class to represents the header of an Audio Wave (.wav) file with DVI ADPCM
 * encoded data.
 */
public class DviAdpcmWavFileHeader extends WavFileHeader {

  /** The default bits per sample */
  public static final int DEFAULT_BITS_PER_SAMPLE = 4;

  /** The default sample rate */
  public static final int DEFAULT_SAMPLE_RATE = 8000;

  /** The default number of channels */
  public static final int DEFAULT_NUM_CHANNELS = 1;

  // ////////////
  // CONSTRUCTOR
  // ////////////

  /**
   * Create a new DVIADPCM wave file descriptor
   * 
   * @param dataSize
   *          The data size (in bytes).
   * @param sampleRate
   *          The sample rate (in Hz).
   * @param numChannels
   *          The number of channels.
   * @param bitsPerSample
   *          The number of bits per sample and block.
   * @param nBlockAlign
   *          The number of bytes in a block
   */
  public DviAdpcmWavFileHeader(int dataSize, int bitsPerSample,
      int sampleRate, int numChannels, int nBlockAlign) {
    // 17 is the encoding value that every other path checks for. The three calculate helpers all
    // run before the superclass is built, so bad sizes throw IllegalArgumentException first.
    // dataSize is the first argument here but the last one handed on.
    super(17, numChannels, sampleRate,
    // AvgBytesPerSec
        calculateAvgBytesPerSec(sampleRate, bitsPerSample, numChannels,
            nBlockAlign),
        // nBlockAlign
        nBlockAlign,
        // bitsPerSample
        bitsPerSample,
        // nbSamplesPerBlock
        calculateSamplesPerBlock(bitsPerSample, numChannels, nBlockAlign),
        // nbSamples
        calculateSampleLength(dataSize, bitsPerSample, numChannels,
            nBlockAlign),
        // extra params
        null,
        // data size
        dataSize);
  }

  /**
   * Create a new DVIADPCM wave file descriptor with a block align estimate.
   * 
   * @param dataSize
   *          The data size (in bytes).
   * @param sampleRate
   *          The sample rate (in Hz).
   * @param numChannels
   *          The number of channels.
   * @param bitsPerSample
   *          The number of bits per sample and block.
   */
  public DviAdpcmWavFileHeader(int dataSize, int bitsPerSample,
      int sampleRate, int numChannels) {
    // The estimate ignores bitsPerSample. For 8000 Hz mono it is 256 bytes, which then requires
    // dataSize to be a multiple of 256.
    this(dataSize, bitsPerSample, sampleRate, numChannels, estimateBlockAlign(
        sampleRate, numChannels));
  }

  /**
   * Create a new wave file descriptor with default bits per sample, sample rate
   * &amp; number of channels
   * 
   * @param dataSize
   *          The data size (in bytes).
   */
  public DviAdpcmWavFileHeader(int dataSize) {
    // The defaults give 4 bits, 8000 Hz, mono and a 256-byte block, which means 505 samples per
    // block and 4055 bytes per second. Any dataSize not divisible by 256 throws
    // IllegalArgumentException.
    this(dataSize, DEFAULT_BITS_PER_SAMPLE, DEFAULT_SAMPLE_RATE,
        DEFAULT_NUM_CHANNELS);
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
  public DviAdpcmWavFileHeader(InputStream is)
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
  public DviAdpcmWavFileHeader(byte[] b, int offset, int length)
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
   *           If the header does not use DVI ADPCM encoding.
   */
  public DviAdpcmWavFileHeader(WavFileHeader wFileHeader)
      throws BadFileFormatException {

    // verify that the encoding is DVI_ADPCM
    if (17 != wFileHeader.getFormatChunk().getEncoding()) {
      // The encoding is checked before any field is set, so a rejected header leaves no chunks
      // assigned. On success the chunk objects are shared, not copied here.
      throw new BadFileFormatException("The Audio .wav file does not use "
          + "DVI ADPCM encoding, but encoding #"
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
   * Estimate block align.
   * 
   * @param sampleRate
   * @param numChannels
   * @return an estimation of the value block align for a header.
   */
  public static int estimateBlockAlign(int sampleRate, int numChannels) {
    // Integer division sets the multiplier, giving 1 for 8000 Hz, 2 for 22050 Hz and 4 for 44100
    // Hz. Stereo at 44100 Hz is therefore 256 * 2 * 4 = 2048 bytes.
    return 256 * numChannels * Math.max(1, sampleRate / 11000);
  }

  /**
   * Get the number of samples per block
   * 
   * @param bitsPerSample
   * @param numChannels
   * @param nBlockAlign
   * @return samples per block
   */
  public static int calculateSamplesPerBlock(int bitsPerSample,
      int numChannels, int nBlockAlign) {

    // subtract header size
    final int dataSize = nBlockAlign - 4 * numChannels;

    // check if a full byte
    if (bitsPerSample == 3 && dataSize % (12 * numChannels) > 0
        || bitsPerSample == 4 && dataSize % (4 * numChannels) > 0) {
      // This is reached when the data part of a block, left after 4 header bytes per channel, does
      // not split into whole groups: 12 bytes hold 32 three-bit samples and 4 bytes hold 8
      // four-bit ones. Other bit depths pass unchecked. The count below adds 1 per block beyond
      // the packed data, so 256-byte mono 4-bit blocks give 252 * 8 / 4 + 1 = 505.
      throw new IllegalArgumentException();
    }

    // compute number of frame
    return dataSize * 8 / (bitsPerSample * numChannels) + 1;
  }

  /**
   * Get the average bytes per sec
   * 
   * @param sampleRate
   * @param bitsPerSample
   * @param numChannels
   * @param nBlockAlign
   * @return The average bytes per sec
   */
  public static int calculateAvgBytesPerSec(int sampleRate,
      int bitsPerSample, int numChannels, int nBlockAlign) {
    // The long cast keeps sampleRate * nBlockAlign from overflowing int before the division. The
    // quotient is truncated, so 8000 * 256 / 505 gives 4055. It throws like
    // calculateSamplesPerBlock when a block does not split evenly.
    return (int) ((long) sampleRate * nBlockAlign / calculateSamplesPerBlock(
        bitsPerSample, numChannels, nBlockAlign));

  }

  /**
   * Get the sample length
   * 
   * @param dataSize
   * @param bitsPerSample
   * @param numChannels
   * @param nBlockAlign
   * @return The sample length
   */
  public static int calculateSampleLength(int dataSize, int bitsPerSample,
      int numChannels, int nBlockAlign) {
    // check if block align divide data size
    if (dataSize % nBlockAlign > 0) {
      // The data must be whole blocks, and an nBlockAlign of 0 already throws ArithmeticException
      // in the check above. Otherwise the result is blocks times samples per block, so 1024 bytes
      // in 256-byte blocks gives 4 * 505 = 2020.
      throw new IllegalArgumentException();
    }

    // compute number of blocks
    final int blocks = dataSize / nBlockAlign;

    // compute number of samples
    return blocks * calculateSamplesPerBlock(bitsPerSample, numChannels,
        nBlockAlign);
  }

  /**
   * Reads and modifies the instance with wave data header from InputStream
   * 
   * @param is
   *          The input stream to read from
   * @throws java.io.IOException
   *           If stream cannot be read or data processed
   * @throws com.cyvarel.media.BadFileFormatException
   *           If the data is not a DVI ADPCM Wave file
   */
  protected void readChunkData(InputStream is) throws BadFileFormatException,
      IOException {
    // The encoding is verified only after the superclass has parsed, so on failure this instance
    // already holds the rejected chunks.
    super.readChunkData(is);

    // verify that the encoding is DVI_ADPCM
    if (17 != getFormatChunk().getEncoding()) {
      throw new BadFileFormatException("The Audio .wav file does not use "
          + "DVI ADPCM encoding, but encoding #"
          + getFormatChunk().getEncoding());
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
   *              If the data is not a DVI ADPCM Wave file
   * @exception java.io.IOException
   *              If data is invalid
   * @exception ArrayIndexOutOfBoundsException
   *              If the data is too short to build the header.
   * @return The number of bytes parsed.
   */
  protected int readChunkData(byte[] b, int o, int l)
      throws BadFileFormatException, ArrayIndexOutOfBoundsException,
      IOException {
    int parsed = super.readChunkData(b, o, l);
    // verify that the encoding is DVI_ADPCM
    if (17 != getFormatChunk().getEncoding()) {
      // As in the stream version, the instance has already been modified by the time this is
      // thrown.
      throw new BadFileFormatException("The Audio .wav file does not use "
          + "DVI ADPCM encoding, but encoding #"
          + getFormatChunk().getEncoding());
    }
    return parsed;
  }

} // end of class DviAdpcmWavFileHeader

package com.cyvarel.media.packing.au;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>ALawAuFileHeader</code> class describes an audio file 
 * header that uses the A-Law companding method.
 *
 * @see AuFileHeader
 */
public class ALawAuFileHeader extends AuFileHeader
{
  /**
   * The default sample rate.
   */
  public static final int DEFAULT_SAMPLE_RATE = 8000;

  /**
   * The default number of channels.
   */
  public static final int DEFAULT_NUM_CHANNELS = 1;

  /**
   * Constructs a new audio file header using the A-Law companding method.
   * @param dataSize number of bytes in the data section of the file
   * @param sampleRate samples per second.
   * @param channels number of audio channels (e.g. 1 = mono, 2 = stereo)
   * @param comment A comment string to include in the audio file
   */
  public ALawAuFileHeader(int dataSize, int sampleRate, int channels,
      String comment) {
    // The encoding is fixed to A-Law here, so no encoding check is needed.
    super(dataSize, 
        AuFileHeader.AUDIO_FILE_ENCODING_ALAW_8,
        sampleRate,
        channels,
        comment);
  }

  /**
   * Constructs a new audio file header using the A-Law companding method.
   * @param dataSize number of bytes in the data section of the file
   * @param comment A comment string to include in the audio file
   */
  public ALawAuFileHeader(int dataSize, String comment) {
    this(dataSize, 
        DEFAULT_SAMPLE_RATE, 
        DEFAULT_NUM_CHANNELS, 
        comment);
  }

  /**
   * Constructs a new audio file header using the A-Law companding method.
   * @param dataSize number of bytes in the data section of the file
   */
  public ALawAuFileHeader(int dataSize) {
    // A null comment is padded to four zero bytes by buildAuHeader, so the header is 28 bytes.
    this(dataSize, null); 
  }

  /**
   * Constructs a new audio file header using the A-Law companding method,
   * reading the header information from an audio file.
   * @param is the stream from which the audio file header needs to be read.
   * It is assumed that the stream points to the location in the file
   * containing the header.
   * @throws BadFileFormatException In the event that the stream does not 
   *         point to a valid and supported .au header.
   * @throws IOException In the event of an io error while reading the 
   *         file header information.
   */
  public ALawAuFileHeader(InputStream is) 
   throws BadFileFormatException, IOException
  {
    // The superclass constructor calls readHeader, which runs the A-Law override below. The
    // encoding is therefore checked during construction.
    super(is);
  }

  /**
   * Constructs a new audio file header using the A-Law companding method,
   * reading the header information from a byte array.
   * @param data the byte array containing the .au header.
   * @param off the offset of the location in the byte array containing
   * the header.
   * @param len the length of the byte array
   * @throws BadFileFormatException In the event that the stream does not 
   *         point to a valid and supported .au header.
   * @throws ArrayIndexOutOfBoundsException If the position of off, taking
   * the reported header size into account, would exceed the length.
   */
  public ALawAuFileHeader(byte[] data, int off, int len) 
    throws BadFileFormatException
  {
    // As above, the byte array readHeader override runs and rejects any other encoding.
    super(data, off, len);
  }

  /**
   * Constructs a new audio file header using the A-Law companding method,
   * recasting <code>header</code>.
   * @param header the <code>AuFileHeader</code> instance to cast as 
   *        <code>ALawAuFileHeader</code>
   * @throws BadFileFormatException In the event that the header does not 
   *         use the A-Law companding method
   */
  public ALawAuFileHeader(AuFileHeader header)
    throws BadFileFormatException
  {
    // All fields and the header byte array are taken from the source header before the check runs.
    super(header);

    // The recast fails unless the source header already holds the A-Law encoding.
    if((AuFileHeader.AUDIO_FILE_ENCODING_ALAW_8) != header.getEncoding())
      throw new BadFileFormatException(new StringBuffer(
        "The Audio .au file does not use A Law encoding, but encoding #").
            append(getEncoding()).toString());
  }

  /**
   * Reads the A-Law .au header information from an audio file. It is assumed 
   * that this method is being called as the first method, so that the
   * stream is at the beginning of the file header.
   * @param is the stream from where the information is to be read
   * @throws BadFileFormatException In the event that the stream does not 
   *         point to a valid and supported .au header.
   * @throws IOException In the event of an io error while reading the 
   *         file header information.
   */
  protected void readHeader(InputStream is) 
   throws BadFileFormatException, IOException
  {
    // The whole header, including the comment, has been consumed from the stream before this
    // check. A rejected header still leaves the stream positioned after it.
    super.readHeader(is);
    if((AuFileHeader.AUDIO_FILE_ENCODING_ALAW_8) != getEncoding())
      throw new BadFileFormatException(new StringBuffer(
        "The Sun Audio .au file does not use A-Law encoding, but encoding #").
            append(getEncoding()).toString());
  }

  /**
   * Reads the A-Law .au header information from a byte array. It is assumed 
   * that the byte array contains an A-Law .au header.
   * @param data the byte array containing the .au header.
   * @param off the offset of the location in the byte array containing
   * the header.
   * @param len the length of the byte array
   * @throws BadFileFormatException In the event that the stream does not 
   *         point to a valid and supported .au header.
   * @return The length of the header (in bytes).  This offset plus <code>off
   * </code> gives the location of the raw data in the byte array.
   * @throws ArrayIndexOutOfBoundsException If the position of off, taking
   * the reported header size into account, would exceed the length.
   */
  protected int readHeader(byte[] data, int off, int len) 
    throws BadFileFormatException
  {
    // All fields are parsed before the encoding check, so a mismatch is only detected afterwards.
    int headerlen = super.readHeader(data, off, len);

    if((AuFileHeader.AUDIO_FILE_ENCODING_ALAW_8) != getEncoding())
      throw new BadFileFormatException(new StringBuffer(
        "The Sun Audio .au file does not use A-Law encoding, but encoding #").
            append(getEncoding()).toString());

    // The size reported by the data is returned unchanged; off plus this value is where the raw
    // data starts.
    return headerlen;
  }
}

package com.cyvarel.media.packing.au;

import com.cyvarel.media.BadFileFormatException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>AuFileHeader</code> class optionally reads Sun Audio .au file 
 * headers, and subsequently writes an appropriate one.  The header data is
 * kept apart from the raw data.<br><br>
 *
 * A child class exists for a number of encoding forms, which inherit the
 * method to read the header, the method to write the header, and the
 * methods for all of the fields of the header.  A child class only checks
 * that the header uses its specific encoding.  See <code>recast()</code>.
 */
public class AuFileHeader
{
  /**
   * The recognizable magic number expected to appear at the beginning of
   * all Sun Audio .au files.
   */
  public static final int SUN_AUDIO_MAGIC = 0x2e736e64;

  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_MULAW_8         =  1;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_LINEAR_8        =  2;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_LINEAR_16       =  3;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_LINEAR_24       =  4;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_LINEAR_32       =  5;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_FLOAT           =  6;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DOUBLE          =  7; 
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_INDIRECT        =  8;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_NESTED          =  9;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DSP_CORE        = 10;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DSP_DATA_8      = 11;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DSP_DATA_16     = 12;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DSP_DATA_24     = 13;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DSP_DATA_32     = 14;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_15              = 15; 
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DISPLAY         = 16;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_MULAW_SQUELCH   = 17;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_EMPHASIZED      = 18;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_COMPRESSED      = 19;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_COMPRESSED_EMPHASIZED  = 20;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DSP_COMMANDS           = 21;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_DSP_COMMANDS_SAMPLES   = 22;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_ADPCM_G721             = 23;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_ADPCM_G722             = 24;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_ADPCM_G723_3           = 25;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_ADPCM_G723_5           = 26;
  /** Constant defined by Sun Audio .au file format.*/
  public static final int AUDIO_FILE_ENCODING_ALAW_8                 = 27;

  /**
   * The byte array that holds the previously parsed or the new header.
   */
  private byte [] header;

  /**
   * The size of the header, in bytes (includes 4 bytes used for the comment)
   */
  private int headerSize;

  /**
   * Size of sample data excluding this header, in bytes
   */
  private int dataSize;

  /**
   * The format of the samples
   */
  private int encoding;

  /**
   * The sample rate, in samples per second
   */
  private int sampleRate;

  /**
   * The number of audio channels
   */
  private int channels;

  /**
   * A comment string
   */
  private String comment;

  /**
   * Constructs an <code>AuFileHeader</code> from the fields that 
   * represent the <code>AuFileHeader</code> class (datasize, encoding,
   * samplerate, channels, comment).
   * @param dataSize number of bytes in the data section of the file
   * @param encoding the encoding (such as mulaw8, linear16)
   * @param sampleRate samples per second.
   * @param channels number of audio channels (e.g. 1 = mono, 2 = stereo)
   * @param comment A comment string to include in the audio file
   */
  public AuFileHeader(int dataSize, int encoding, int sampleRate, int channels,
      String comment) {
    // These fields must be set before buildAuHeader, which reads them.
    this.dataSize = dataSize;
    this.encoding = encoding;
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.comment = comment;
    // Now build the byte array:
    this.header = buildAuHeader();
  }

  /**
   * Constructs an <code>AuFileHeader</code> from an Sun .au audio 
   * file object.
   * @param auFile the .au audio file containing the file header to read.
   * @throws BadFileFormatException In the event that the file not a valid
   *         and supported Sun Audio .au file format.
   * @throws IOException In the event that a low level io error occurs.
   */
  public AuFileHeader(File auFile) throws BadFileFormatException, IOException {
    // Just construct a proper input stream and read
    FileInputStream fis = new FileInputStream(auFile);
    BufferedInputStream bis = new BufferedInputStream(fis);
    // readHeader is virtual, so a subclass override and its encoding check run here.
    readHeader(bis);
    // The streams are closed only after a successful read.
    bis.close();
    fis.close();
  }

  /**
   * Constructs an <code>AuFileHeader</code> by reading it from an
   * InputStream containing a Sun Audio .au file header.
   * @param is the input stream containing the .au file header to read.
   * @throws BadFileFormatException In the event that the stream does not
   *         contains a valid and supported Sun Audio .au file header.
   * @throws IOException In the event that a low level io error occurs.
   */
  public AuFileHeader(InputStream is) throws BadFileFormatException,
    IOException
  {
    // This dispatches to the subclass readHeader when one exists, which then checks the encoding.
    readHeader(is);
  }

  /**
   * Constructs an <code>AuFileHeader</code> by reading it from a
   * byte array containing a Sun Audio .au file header.  The key
   * difference between this method and the one above is that this
   * one leaves the input byte array available for reading raw 
   * data.
   * @param data the byte array containing the Sun Audio file header.
   * @param off the location within the byte array where the 
   * file header begins.
   * @param len the total length of the byte array (used to verify 
   * that the header information has all of been read).
   * @throws BadFileFormatException In the event that the stream does not
   *         contains a valid and supported Sun Audio .au file header.
   * @throws ArrayIndexOutOfBoundsException the position of off, taking
   * the reported header size into account, would exceed the length.
   */
  public AuFileHeader(byte[] data, int off, int len)
    throws BadFileFormatException
  {
    // The subclass byte array override runs here and adds its encoding check.
    readHeader(data, off, len);
  }

  /**
   * Constructs an <code>AuFileHeader</code> from an existing <code>
   * AuFileHeader</code> instance.  This new instance points to the
   * specified instance' header byte array, and will simply inherit
   * all of the same information.
   * @param auheader the .au audio file header to copy.  Specifically,
   * the comment, sample rate, channels, data size and encoding fields
   * will be copied.
   */
  public AuFileHeader(AuFileHeader auheader) {
    // The source's byte array is shared, not copied, because getBytes returns the field itself.
    this.header = auheader.getBytes();
    // The length of the rebuilt array is used, which can differ from the header size originally
    // read from a file.
    this.headerSize = header.length;
    this.dataSize = auheader.getDataSize();
    this.encoding = auheader.getEncoding();
    this.sampleRate = auheader.getSampleRate();
    this.channels = auheader.getChannels();
    this.comment = auheader.getComment();
  }

  // Child classes override the two readHeader methods to check that the
  // header uses their specific encoding.
  
  /**
   * Reads the header information from an audio file. It is assumed 
   * that this method is being called as the first method, so that the
   * stream is at the beginning of the file header.  This method is
   * called from the constructors, so that specialized children classes
   * can be developed that override this method.
   * @param is the stream from where the information is to be read
   * @throws BadFileFormatException In the event that the stream does not 
   *         point to a supported .au header of any type.
   * @throws IOException In the event of an io error while reading the 
   *         file header information.
   */
  protected void readHeader(InputStream is) 
   throws BadFileFormatException, IOException
  {
    byte [] data;

    // Begin reading the header information. If at any point we fail to get
    // the appropriate header value, throw an exception.
    if(readInt(is) != SUN_AUDIO_MAGIC) {
      throw new BadFileFormatException(
          "This audio stream does not appear to be a Sun Audio .au stream.");
    } 
        
    this.headerSize = readInt(is);
    // 24 bytes is the six fixed ints. A smaller value would make the comment length below
    // negative.
    if(this.headerSize < 24) {
      throw new BadFileFormatException(
          "The Sun Audio .au stream reports an invalid header size.");
    }
    // No range check is done on the data size, encoding, rate or channels.
    this.dataSize = readInt(is);
    this.encoding = readInt(is); 
    this.sampleRate = readInt(is);
    this.channels = readInt(is); 
    // What remains is the comment, read in chunks as it arrives
    int remaining = this.headerSize-24;
    // Buffers are capped at 4096 bytes, so a huge reported header size does not allocate
    // everything at once.
    ByteArrayOutputStream commentBytes =
      new ByteArrayOutputStream(Math.min(remaining, 4096));
    data = new byte[Math.min(remaining, 4096)];
    while(remaining > 0) {
      int n = is.read(data, 0, Math.min(remaining, data.length));
      // If the stream ends early, reading simply stops with a shorter comment and no error.
      if(n < 0)
        break;
      commentBytes.write(data, 0, n);
      remaining -= n;
    }
    // The comment is decoded with the platform default charset, and any zero padding bytes are
    // kept in it.
    this.comment = new String(commentBytes.toByteArray());

    // The header bytes are rebuilt from the parsed fields rather than kept from the input, so they
    // can differ in size or content.
    this.header = buildAuHeader();
  }

  /**
   * Reads the header information from a byte array. It is assumed 
   * that this constructor is being called as the first method, so that the
   * stream is at the beginning of the file header.  This is essentially
   * a specialized version of <code>readHeader(InputStream)</code>.
   * @param data the byte array from where the information is to be read
   * @param off the location within the byte array where the file header
   * information begins.
   * @param len the length of the (whole) byte array, used to verify that
   * all the information has been read successfully.
   * @throws BadFileFormatException In the event that the stream does not 
   *         point to a supported .au header.
   * @return The header size, so that the location of the first byte of the raw
   * data can be calculated (<code>off</code> plus the return value).
   * @throws ArrayIndexOutOfBoundsException If the position of off, taking
   * the reported header size into account, would exceed the length.
   */
  protected int readHeader(byte[] data, int off, int len) 
   throws BadFileFormatException, ArrayIndexOutOfBoundsException
  {
    // In the event that we receive an incomplete header, don't want to
    // start out positioning the offset and length incorrectly.
    if(len<24)
      throw new ArrayIndexOutOfBoundsException();

    // Begin reading the header information. If at any point we fail to get
    // the appropriate header value, throw an exception.
    if(readInt(data, off) != SUN_AUDIO_MAGIC) {
      throw new BadFileFormatException(
          "This data array does not appear to be a Sun Audio .au header.");
    } 
    // The magic number has been checked; move past it to the header size.
    off += 4;

    this.headerSize = readInt(data, off);
    if(this.headerSize < 24) {
      throw new BadFileFormatException(
          "The Sun Audio .au header reports an invalid header size.");
    }

    // The data array must hold the whole header, as reported in the header.
    if(len<this.headerSize)
      throw new ArrayIndexOutOfBoundsException();
    // The reported header size has been checked against len; move past it.
    off += 4;

    this.dataSize = readInt(data, off);    off += 4;
    this.encoding = readInt(data, off);    off += 4;
    this.sampleRate = readInt(data, off);  off += 4;
    this.channels = readInt(data, off);    off += 4;
    // What remains is the comment
    this.comment = new String(data, off, headerSize-24);

    this.header = buildAuHeader(); 
    // The size read from the data is returned, not the length of the rebuilt array.
    return this.headerSize;
  }

  /**
   * Constructs an .au header that describes the data that follows it.
   * This methods is called from the constructor, and tolerates a null 
   * comment string.
   *
   * @return a byte array containing the Sun Audio header information
   */
  private byte[] buildAuHeader()
  {
    return buildAuHeader(this.dataSize, this.encoding,
      this.sampleRate, this.channels, this.comment);
  }

  /**
   * Constructs an .au header according to the parameters specified,
   * and returns a byte array containing an appropriate header.
   *
   * @param dataSize the size of the data (i.e. everything except the header)
   * @param encoding the encoding used (e.g. ulaw, linear16)
   * @param sampleRate the sample rate (in samples per second)
   * @param channels the number of channels (e.g. 1 for mono, 2 for stereo)
   * @param comment the comment string (may be null or blank)
   * @return a byte array containing the Sun Audio header information
   */
  public static byte[] buildAuHeader(int dataSize, int encoding, int sampleRate, 
    int channels, String comment) {
    byte[] commentBytes = null;
    int headerSize = 0;

    if(comment != null) {
      // getBytes uses the platform default charset.
      commentBytes = comment.getBytes();
      headerSize = commentBytes.length;
    } else {
      // A null comment becomes four zero bytes.
      commentBytes = new byte[4];
    }
    if(headerSize<4) {
      // Minimum header size is 24bytes plus one int (4bytes) to make a 
      // total of 28 bytes, which would be the header size even if there
      // were no comment.
      headerSize = 28; 
      // Pad a short comment to the four bytes counted in the header size.
      byte[] padded = new byte[4];
      // A comment shorter than 4 bytes, including an empty one, is zero padded to 4. For example,
      // "ab" becomes 'a', 'b', 0, 0, giving a 28 byte header.
      System.arraycopy(commentBytes, 0, padded, 0, Math.min(commentBytes.length, 4));
      commentBytes = padded;
    } else {
      // Longer comments are written as is, with no padding. A 10 byte comment gives a header size
      // of 34.
      headerSize += 24;
    }

    // Let's write byte-wise instead of byte array wise - simplicity
    // over speed here - there are relatively few bytes
    ByteArrayOutputStream baos = new ByteArrayOutputStream(headerSize);
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      // DataOutputStream writes big endian, matching readInt.
      dos.writeInt(SUN_AUDIO_MAGIC);
      dos.writeInt(headerSize);
      dos.writeInt(dataSize);
      dos.writeInt(encoding);
      dos.writeInt(sampleRate);
      dos.writeInt(channels);
      dos.write(commentBytes);
      dos.flush();
      return baos.toByteArray();
    } catch (IOException e) {
      // Only in-memory streams are involved; this path returns whatever bytes were written so far.
      return baos.toByteArray();
    } finally {
      try { dos.close(); baos.close(); } catch (IOException e) { }
    }
  }

  /**
   * Writes the .au file header information to the specified output stream
   *
   * @param os the output stream to which the header information is to be
   *        written.
   * @throws IOException In the event of a low level io error.
   */
  public void writeBytes(OutputStream os) throws IOException {
    os.write(this.header);
  }

  /**
   * Writes the .au file header information to the specified byte array.
   * The byte array position used to fill in the header begins with 
   * <code>off</code>, and won't stop until all of the header information
   * has been written.
   *
   * @param data the byte array to which the header information is to be
   *        written.
   * @param off the position in the specified byte array where the first
   *        byte of the header will be written.
   * @return the number of bytes that were written to the byte array.
   */
  public int writeBytes(byte [] data, int off) {
    // data must have header.length bytes of room from off, or arraycopy throws
    // IndexOutOfBoundsException.
    System.arraycopy(this.header, 0, data, off, header.length);
    return this.header.length;
  }

  //-------------------------------------------------------------
  // Accessor methods
  //-------------------------------------------------------------

  /**
   * Returns the bytes that make up this .au header.
   *
   * @return an array of bytes, containing (only) the .au header.
   */
  public byte[] getBytes() {
    // The internal array is returned, not a copy. Changes to it alter what writeBytes emits and
    // what any recast instance holds.
    return this.header;
  }

  /**
   * Returns the data size.
   *
   * @return the data size, in bytes
   */
  public int getDataSize() {
    return this.dataSize;
  }

  /**
   * Returns the encoding type.
   *
   * @return the encoding type (such as linear_16)
   */
  public int getEncoding() {
    return this.encoding;
  }


  /**
   * Returns the sample rate.
   *
   * @return the sample rate, in samples per second
   */
  public int getSampleRate() {
    return this.sampleRate;
  }

  /**
   * Returns the number of audio channels.
   *
   * @return the number of audio channels
   */
  public int getChannels() {
    return this.channels;
  }

  /**
   * Returns the comment string.
   *
   * @return the comment string
   */
  public String getComment() {
    return this.comment;
  }

  // ------------------------------------------------------------------------
  // Utility methods
  // ------------------------------------------------------------------------

  /**
   * Reads an integer from the stream, and returns it.
   * Block until four bytes provides an integer value, EOF is detected
   * or IOException is thrown.
   * @param is The input stream from where the data is to be read
   * @return An integer value read from an input stream
   * @throws IOException if an I/O error occurs.
   * @throws EOFException if this input stream is at the end.
   */
  public final static int readInt(InputStream is)
    throws EOFException, IOException
  {
    int ch1 = is.read();
    int ch2 = is.read();
    int ch3 = is.read();
    int ch4 = is.read();

    // Each value is -1 or 0 to 255, so the OR is negative exactly when any read hit end of stream.
    if((ch1 | ch2 | ch3 | ch4) < 0) {
      throw new EOFException();
    }

    // Combined big endian; bytes 00 00 00 18 give 24.
    return ((ch1<<24) + (ch2<<16) + (ch3<<8) + (ch4<<0));
  }

  /**
   * Reads a big endian integer from a byte array, and returns it.
   * No parameter checking is or can be done here.
   * @param data The data array from where the data is to be read
   * @param off The offset to the location of the integer within the array.
   * @return An integer value read from an data array.
   */
  public final static int readInt(byte [] data, int off)
  {
    // The masks stop sign extension of each byte. An off within three bytes of the end throws
    // ArrayIndexOutOfBoundsException.
    return (((data[off++]&0xff)<<24) + ((data[off++]&0xff)<<16) + 
        ((data[off++]&0xff)<<8) + ((data[off]&0xff)<<0));
  }

  /**
   * A method intended to recast this <code>AuFileHeader</code> instance 
   * into a more specialized instance - one that has a format associated
   * with it.
   * Note that if this method is to work with any given recognized format
   * the constructor must throw a good set of parameter checks.
   *
   * @return a new casted <code>AuFileHeader</code> instance encapsulated
   *         by an more appropriate child instance, or this instance if the
   *         encoding has no child class.
   */
  public AuFileHeader recast() {
    try {
      // Each subclass constructor only throws on an encoding mismatch, which the test before it
      // rules out. The new instance shares this header's byte array.
      if(AUDIO_FILE_ENCODING_ALAW_8 == encoding) {
        return new ALawAuFileHeader(this);
      } else if(AUDIO_FILE_ENCODING_ADPCM_G721 == encoding) {
        return new G721AuFileHeader(this);
      } else if(AUDIO_FILE_ENCODING_MULAW_8 == encoding) {
        return new MuLawAuFileHeader(this);
      } else if(AUDIO_FILE_ENCODING_LINEAR_16 == encoding) {
        return new Pcm16AuFileHeader(this);
      } else if(AUDIO_FILE_ENCODING_LINEAR_8 == encoding) {
        return new Pcm8AuFileHeader(this);
      }
    } catch(BadFileFormatException bffe) {
      // This can only happen if the constructor detects an illegal format
      // parameter, and this routine is supposed to be called only at the
      // time when such format has been confirmed to exist.
      throw new ClassCastException("This should never happen, because the " + 
          "encoding is checked before recasting takes place.");
    }

    // For encodings without a subclass, this same instance is returned, not a copy.
    return this;
  }

  /**
   * Note that this toString() implementation is NOT the recommended user
   * interface itself, but more a default control solution.  Implementers 
   * of this class should come up with their own way of presenting the 
   * <code>AuFileHeader</code> class.
   * 
   * @return a string representation of the object.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("AuFileHeader:\n");

    // The magic is printed as fixed text, not read back from the bytes.
    sb.append("Magic Number:        ").append(".snd").append("\n");
    // This is the length of the rebuilt header array.
    sb.append("Header Size:         ").append(this.header.length).append("\n");
    sb.append("Sample Data Size:    ").append(this.dataSize).append("\n");
    sb.append("Audio file encoding: ").append(this.encoding).append("\n");
    sb.append("Sample rate:         ").append(this.sampleRate).append("\n");
    sb.append("Number of channels:  ").append(this.channels).append("\n");
    sb.append("Comment:             ").append(this.comment).append("\n");

    return sb.toString();
  }
}

package com.cyvarel.media.filters.misc;

import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatData;
import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.packing.wav.WavFileHeader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * The <code>ReadWavHeaderInputStream</code> class acts as a wrapper around an
 * underlying <code>InputStream</code>.  The underlying stream is expected to
 * begin with a valid WAV file header.  The header is parsed from the stream
 * in order to extract the audio format properties of the stream, and then it
 * is discarded.  Once this filtered input stream has been instantiated, users
 * of this class will then only see data from the stream that is in the audio
 * format described by the header information.
 *
 * @see AudioFormat
 * @see AudioFormatData
 * @see WavFileHeader
 */
public class ReadWavHeaderInputStream extends FilterInputStream
{

  /**
   * When this class is initially created, it is set as the underlying
   * input stream is expected to begin with a valid WAV file header.
   * This is unset when the underlying header is first read, and from
   * then on, all calls to <code>read</code> methods simply pass through
   * to the underlying input stream.
   */
  private boolean first = true;

  /**
   * The markheader value is set to true if the file header occured during the time marks
   * are in effect.
   */
  private boolean markheader = true;

  /**
   * Holds the <code>WavFileHeader</code> once it is initially read and parsed.
   *
   * @see WavFileHeader
   * @see #getFormat
   */
  private WavFileHeader header;


  /**
   * Create a new input stream with the specified InputStream from which to
   * read.
   *
   * @param  is  the underlying InputStream
   */
  public ReadWavHeaderInputStream(InputStream is)
  {
    super(is);
  }

  /**
   * Always check if first is true.  If first is true, then this means that
   * the header has not yet been read.  Therefore, the header must be read
   * and parsed, using the WavFileHeader(InputStream) constructor.
   *
   * @return the next byte of data, or -1 if the end of the stream is reached.
   * @throws IOException if there is an error while reading the next byte of
   *                     data from the underlying input stream.
   * @see WavFileHeader
   * @see #getFormat
   */
  public int read() throws IOException
  {
    // The header is parsed on the first call, which consumes its bytes from in. The caller's first
    // byte is then the first byte after the header.
    if(first)
    {
      try {
        header = new WavFileHeader(in);
        // first is cleared only after a successful parse. A BadFileFormatException leaves it true,
        // so the next call tries to parse again from wherever the failed parse stopped.
        first = false;
      } catch(BadFileFormatException bffe) {
        // Wrapped to fit the InputStream signature; only the message is kept, not the cause.
        throw new IOException(bffe.getMessage());
      }
    }
    return in.read();
  }

  /**
   * Always check if first is true.  If first is true, then this means that
   * the header has not yet been read.  Therefore, the header must be read
   * and parsed, using the WavFileHeader(InputStream) constructor.
   *
   * @param  b    byte array to store data that was read
   * @param  off  offset in <code>b</code> to begin writing data
   * @param  len  maximum number of bytes to be read from the underlying
   *              input stream
   * @return the number of bytes that were actually read, or -1 if the end
   *         of the stream is reached.
   * @throws IOException if there is an error while reading bytes of data from
   *                     the underlying input stream.
   * @see WavFileHeader
   * @see #getFormat
   */
  public int read(byte[] b, int off, int len) throws IOException
  {
    // Same lazy header parse as read(); the caller's buffer never receives header bytes.
    if(first)
    {
      try {
        header = new WavFileHeader(in);
        first = false;
      } catch(BadFileFormatException bffe) {
        throw new IOException(bffe.getMessage());
      }
    }
    return in.read(b, off, len);
  }

  /**
   * Always check if first is true.  If first is true, then this means that
   * the header has not yet been read.  Therefore, the header must be read
   * and parsed, using the WavFileHeader(InputStream) constructor.
   *
   * @param  n  number of bytes to be skipped
   * @return the number of bytes that were actually skipped.
   * @throws IOException if there is an error while skipping bytes of data from
   *                     the underlying input stream.
   * @see WavFileHeader
   * @see #getFormat
   */
  public long skip(long n) throws IOException
  {
    if(first)
    {
      try {
        header = new WavFileHeader(in);
        first = false;
      } catch(BadFileFormatException bffe) {
        throw new IOException(bffe.getMessage());
      }
    }
    // Parsing first means n counts only bytes after the header.
    return in.skip(n);
  }

  /**
   * Returns the number of bytes that can be read from this input stream
   * without blocking.  Unless the header has been parsed, the value
   * returned by this method is equal to the value returned by the
   * underlying input stream less an estimate for the number of bytes
   * found in the WAV file header.
   *
   * @return the number of bytes that can be read from this input stream
   *         without blocking.
   * @throws IOException if an I/O error occurs.
   */
  public int available() throws IOException
  {
    int avail;

    if(first)
    {
      // 100 bytes is the estimated length of the WAV file header
      if((avail = in.available()-100)<0)
        avail = 0;
      return avail;
    } else
      return in.available();
  }

  /**
   * Closes the underlying input stream and any other resources associated
   * with this input stream.
   *
   * @throws IOException if there is an error while closing the input stream.
   */
  public void close() throws IOException
    { in.close(); }

  /**
   * Marks the current position in this input stream.  If the header has not
   * been read yet, it will be read again after a <code>reset</code>.
   * 
   * @param readlimit   the maximum limit of bytes that can be read before the
   *                    mark position becomes invalid.
   * @see #reset
   */
  public synchronized void mark(int readlimit)
  {
    // Treat situations where the header will be read during the time the
    // marks are in effect.
    markheader = first;
    // readlimit is passed through unchanged, so bytes of a header parsed after the mark also count
    // against it.
    in.mark(readlimit);
  }

  /**
   * Repositions this stream to the position at the time the mark method was
   * last called on this input stream.  If the header occured while a mark
   * was in effect, then the header must be re-read.
   * 
   * @exception IOException  if there is an error while resetting the stream.
   * @see #mark
   */
  public synchronized void reset() throws IOException
  {
    // If the header was still unread when mark was called, reset rewinds in to before the header,
    // so first is set again and the header is parsed anew. A mark set after the header leaves
    // first false.
    in.reset();
    // Treat situations where the header was read during the time the
    // marks are in effect.
    if(markheader)
      first = true;
  }

  /**
   * Tests if this input stream supports the <code>mark</code> and
   * <code>reset</code> methods.
   *
   * @return  <code>true</code> if this stream type supports the
   *          <code>mark</code> and <code>reset</code> method;
   *          <code>false</code> otherwise.
   * @see #mark
   * @see #reset
   */
  public boolean markSupported()
    { return in.markSupported(); }

  /**
   * The audio format header must have already been read from the underlying
   * input stream, otherwise it is nonsensical to call this method.  In the
   * event that it is called when the header hasn't yet been read, the
   * header is read immediately during this method call. In which case the
   * current position in the stream is that immediately after the header.
   *
   * @return the format information of the data when the header was read.
   * @see WavFileHeader
   */
  public AudioFormat getFormat() throws IOException
  {
    // Calling this before any read parses the header now, so the next read starts right after it.
    if(first)
    {
      try {
        header = new WavFileHeader(in);
        first = false;
      } catch(BadFileFormatException bffe) {
        throw new IOException(bffe.getMessage());
      }
    }

    // A new AudioFormatData is built on every call.
    return new AudioFormatData(header);
  }
}

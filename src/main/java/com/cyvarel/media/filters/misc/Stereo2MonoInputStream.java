package com.cyvarel.media.filters.misc;

import com.cyvarel.media.filters.DoubleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/** 
 * The <code>Stereo2MonoInputStream</code> class acts as a wrapper around an
 * underlying <code>InputStream</code>.  The underlying stream is expected to
 * contain PCM coded audio samples.  The reads expected to be from the
 * underlying stream are limited to 16 bit PCM coded audio samples.
 *
 */
public class Stereo2MonoInputStream extends DoubleBufferedInputStream
{

  /**
   * Create a new input stream with the specified InputStream from which to
   * read.
   *
   * @param  in  the underlying InputStream
   */
  public Stereo2MonoInputStream(InputStream in)
  {
    this(in, defaultBufferSize);
  }

  /**
   * Create a new input buffered input stream with the specified
   * InputStream and read ahead buffer size.
   *
   * @param  in        the underlying InputStream
   * @param  size      the size of the read ahead buffer.
   */
  public Stereo2MonoInputStream(InputStream in, int size)
  {
    // Assume that one stereo sample will result in one mono sample of half
    // the size.
    super(in, size, 2*size);
  }

  /**
   * Fill the read ahead buffer with data from the underlying InputStream.
   *
   * @throws IOException if there is an error while reading from the
   *                     underlying input stream
   */
  protected void fill() throws IOException
  {
    int count;
    int stepMax;

    makeSpace();
    // Keep reading until at least four bytes, one whole stereo frame, are waiting, or the stream
    // ends. A read that returns 0 bytes just loops again.
    while((count = in.read(prebuf, precount, prebuf.length-precount)) >= 0)
    {
      if(count>0)
      {
        precount += count;
        if(precount-prepos > 3)  break;
      }
    }

    if(count<0) // stream has ended normally
    {
      // stream has ended with only one byte remaining which is not enough
      // for a complete 16 bit pcm sample
      if( ((precount-prepos)&1) != 0 )
        throw new StreamCorruptedException("Incompleted last PCM sample when stream ended");

      return;
    }

    // Limited by whole four byte frames pending and by free room in buf, since each frame takes
    // two output bytes. With 10 pending bytes and 5 free bytes this gives min(2, 2) = 2 frames.
    stepMax = Math.min((precount-prepos)>>2, (buf.length-this.count)>>1);

    for(int i=0, curs=prepos, s_new, s_new_2, s_new_hi, s_new_hi_2, res; i<stepMax; i++, curs+=4)
    {
      // First set of lower & higher bytes.
      s_new = prebuf[curs] & 0xff;
      // The high byte is left signed so that shifting it sign extends the sample. For example,
      // bytes 0x00, 0x80 give -32768.
      s_new_hi = prebuf[curs+1];
      s_new |= s_new_hi<<8;

      // Second set of lower & higher bytes.
      s_new_2 = prebuf[curs+2] & 0xff;
      // Same little endian decoding for the second channel.
      s_new_hi_2 = prebuf[curs+3];
      s_new_2 |= s_new_hi_2<<8;

      // Compute mean of both samples.
      res = s_new+s_new_2;
      // The sum of two 16 bit values always fits in an int. The arithmetic shift rounds toward
      // negative infinity, so a sum of -3 gives -2.
      res >>= 1;

      // Written back little endian, with the low byte first.
      buf[this.count++] = (byte)(res&0xff);
      buf[this.count++] = (byte)((res>>8)&0xff);

      prepos += 4;
    }

    precount -= prepos;
    if(precount>0) System.arraycopy(prebuf, prepos, prebuf, 0, precount);
    prepos = 0;
  }

  /**
   * Returns the number of bytes that can be read from this input stream
   * without blocking.  This value is equal to the number of bytes left
   * to read in the buffer plus one half the number of bytes found in the
   * underlying input stream.
   *
   * @return the number of bytes that can be read from this input stream
   *         without blocking.
   * @throws IOException if an I/O error occurs.
   */
  public synchronized int available() throws IOException
  {
    super.available();

    // The method InputStream.available() returns 0 if unable to compute the
    // number of available bytes.  If the return value is anything else than
    // 0, the mono stream must provide one mono sample (two bytes) for each
    // stereo sample (four bytes).

    // Return the number of bytes in the read ahead buffer plus half the
    // number of bytes left to read in the underlying input stream which is
    // truncated to an even value.  This provides the number of bytes that can
    // be returned without having to hold and wait for more bytes to become
    // available in the underlying input stream.
    return (count-pos) + ((in.available()>>1)&~1);
  }

  /**
   * The value passed as an argument is recorded against the total used by
   * this buffer, and a new total is returned.
   *
   * @param  inputstream_read_value the number of bytes actually read.
   * @return totalbytes read as seen from the public interface.
   */
  public int totalRead(int inputstream_read_value)
  {
    inputstream_read_value = super.totalRead(inputstream_read_value);
    // Halved and then cut to even, so 10 becomes 5 and then 4.
    return (inputstream_read_value>>1)&~1;
  }
}

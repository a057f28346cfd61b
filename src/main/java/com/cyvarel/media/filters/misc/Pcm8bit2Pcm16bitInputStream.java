package com.cyvarel.media.filters.misc;

import com.cyvarel.media.filters.DoubleBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/** 
 * The <code>Pcm8bit2Pcm16bitInputStream</code> class acts as a wrapper around an
 * underlying <code>InputStream</code>.  The underlying stream is expected to
 * contain 8 bit unsigned PCM audio samples, which are converted to 16 bit
 * signed PCM audio samples.
 *
 */
public class Pcm8bit2Pcm16bitInputStream extends DoubleBufferedInputStream
{

  /**
   * Create a new input stream with the specified InputStream from which to
   * read.
   *
   * @param  in  the underlying InputStream
   */
  public Pcm8bit2Pcm16bitInputStream(InputStream in)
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
  public Pcm8bit2Pcm16bitInputStream(InputStream in, int size)
  {
    // Each 8 bit sample results in one 16 bit sample of two bytes.
    super(in, size, (size+1)>>1);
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
    // Keep reading until at least one unconverted byte is waiting, or the stream ends. A read that
    // returns 0 bytes just loops again.
    while((count = in.read(prebuf, precount, prebuf.length-precount)) >= 0)
    {
      if(count>0)
      {
        precount += count;
        if(precount-prepos > 0)  break;
      }
    }

    if(count<0) // stream has ended normally
    {
      // stream has ended with an odd number of unconverted bytes remaining
      if( ((precount-prepos)&1) != 0 )
        throw new StreamCorruptedException("Incompleted last PCM sample when stream ended");

      return;
    }

    // Each input byte needs two bytes of room in buf. With 5 pending bytes and 7 free bytes this
    // gives min(5, 3) = 3 samples.
    stepMax = Math.min(precount-prepos, (buf.length-this.count)>>1);

    for(int i=0, curs=prepos; i<stepMax; i++, curs++)
    {
      int tmp;
      // Shift the unsigned 8 bit sample to a signed value in the high byte.
      if (prebuf[curs] >= 0) {
        // A byte of 0 to 127 stands for an unsigned value at or below 127, so subtracting 0x80
        // puts it in -128 to -1. The high byte then holds the unsigned value minus 128, and the
        // low byte is always 0x80.
        tmp = 0x80 | ((prebuf[curs] - 0x80) << 8);
      } else {
        // A negative byte stands for an unsigned value of 128 to 255, so adding 0x80 puts it in 0
        // to 127. For example, 0xFF gives 0x7F80.
        tmp = 0x80 | ((prebuf[curs] + 0x80) << 8);
      }
      // The output is little endian: the low byte comes first, then the high byte.
      buf[this.count++] = (byte)(tmp&0xff);
      buf[this.count++] = (byte)((tmp>>8)&0xff);
      prepos += 1;
    }

    precount -= prepos;
    if(precount>0) System.arraycopy(prebuf, prepos, prebuf, 0, precount);
    prepos = 0;
  }

  /**
   * Returns the number of bytes that can be read from this input stream
   * without blocking.  This value is calculated by taking the number of
   * audio bytes available in the underlying input stream and multiplying
   * that by two.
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
    // 0, the PCM 16 bit input stream must provide two bytes for each 8 bit
    // sample.

    // Return the number of bytes in the read ahead buffer plus two times the
    // number of bytes left to read in the underlying input stream which is
    // truncated to an even value.  This provides the number of bytes that can
    // be returned without having to hold and wait for more bytes to become
    // available in the underlying input stream.
    return (count-pos) + (2*(in.available()&~1));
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
    // An odd count is first cut to even and then doubled, so 5 becomes 4 and then 8.
    return (inputstream_read_value&~1)<<1;
  }
}

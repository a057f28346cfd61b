package com.cyvarel.media.packing.ogg;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

import org.xiph.speex.OggCrc;

/**
 * A page of an Ogg bitstream: header, segment table and body.
 */
public class OggPage
{
   /** Header type flag: the first packet continues the previous page's last. */
   public static final int CONTINUED = 1;
   /** Header type flag: first page of the logical stream. */
   public static final int BOS = 2;
   /** Header type flag: last page of the logical stream. */
   public static final int EOS = 4;

   private byte[] page;
   private int segments;

   /**
    * Construct a page holding whole packets (at most 255 lacing values in
    * all), and compute its CRC.
    */
   public OggPage(int headerType, long granulePosition, int serialNumber,
                  int sequenceNumber, byte[][] packets)
   {
      int body = 0;
      segments = 0;
      for (int i = 0; i < packets.length; i++)
      {
         body += packets[i].length;
         segments += packets[i].length / 255 + 1;
      }
      if (segments > 255)
         throw new IllegalArgumentException("Too many segments for one Ogg page: " + segments);
      page = new byte[27 + segments + body];
      System.arraycopy(OggSpeexFileHeader.OGGS_MAGIC, 0, page, 0, 4);
      page[5] = (byte) headerType;
      for (int i = 0; i < 8; i++)
         page[6 + i] = (byte) (granulePosition >>> (8 * i));
      writeInt(page, 14, serialNumber);
      writeInt(page, 18, sequenceNumber);
      page[26] = (byte) segments;
      int seg = 27, pos = 27 + segments;
      for (int i = 0; i < packets.length; i++)
      {
         for (int n = packets[i].length; n >= 0; n -= 255)
            page[seg++] = (byte) Math.min(n, 255);
         System.arraycopy(packets[i], 0, page, pos, packets[i].length);
         pos += packets[i].length;
      }
      writeInt(page, 22, OggCrc.checksum(0, page, 0, page.length));
   }

   private OggPage(byte[] page)
   {
      this.page = page;
      this.segments = page[26] & 0xff;
   }

   /**
    * Reads the next page of a stream and checks its CRC; null at the end of
    * the stream.
    */
   public static OggPage readOggPage(InputStream is) throws IOException
   {
      byte[] header = new byte[27];
      int n = readFully(is, header, 0, 27);
      if (n == 0)
         return null;
      if (n < 27)
         throw new EOFException("Stream ended inside an Ogg page header");
      if (OggSpeexFileHeader.readInt(header, 0) != OggSpeexFileHeader.readInt(OggSpeexFileHeader.OGGS_MAGIC, 0)
          || header[4] != 0)
         throw new StreamCorruptedException("Not an Ogg page");
      int segments = header[26] & 0xff;
      byte[] table = new byte[segments];
      if (readFully(is, table, 0, segments) < segments)
         throw new EOFException("Stream ended inside an Ogg segment table");
      int body = 0;
      for (int i = 0; i < segments; i++)
         body += table[i] & 0xff;
      byte[] page = new byte[27 + segments + body];
      System.arraycopy(header, 0, page, 0, 27);
      System.arraycopy(table, 0, page, 27, segments);
      if (readFully(is, page, 27 + segments, body) < body)
         throw new EOFException("Stream ended inside an Ogg page body");
      OggPage p = new OggPage(page);
      if (!p.isCrcValid())
         throw new StreamCorruptedException("Bad Ogg page CRC");
      return p;
   }

   public boolean isCrcValid()
   {
      int crc = OggSpeexFileHeader.readInt(page, 22);
      byte[] copy = (byte[]) page.clone();
      writeInt(copy, 22, 0);
      return crc == OggCrc.checksum(0, copy, 0, copy.length);
   }

   public void writeOggPage(OutputStream os) throws IOException
   {
      os.write(page);
   }

   /** Returns the whole page (header, segment table and body). */
   public byte[] getBytes() { return page; }

   public int getHeaderType() { return page[5] & 0xff; }

   /** Returns the number of lacing values. */
   public int getSegments() { return segments; }

   /** Returns the lacing value i (0 to 255). */
   public int getLacingValue(int i) { return page[27 + i] & 0xff; }

   /** Returns the offset of the body in {@link #getBytes()}. */
   public int getBodyOffset() { return 27 + segments; }

   private static void writeInt(byte[] data, int off, int v)
   {
      for (int i = 0; i < 4; i++)
         data[off + i] = (byte) (v >>> (8 * i));
   }

   private static int readFully(InputStream is, byte[] data, int off, int len) throws IOException
   {
      int total = 0, n;
      while (total < len && (n = is.read(data, off + total, len - total)) > 0)
         total += n;
      return total;
   }
}

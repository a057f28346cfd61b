/*
 * Reads and writes the two leading Ogg pages of an Ogg Speex stream: a first page holding the
 * 80-byte Speex header and a second page holding the comment packet. Each constructor either takes
 * the field values directly or parses them from a file, stream or byte array. Parsing checks the
 * fixed Ogg and Speex layout and copies out the fields. Every path then ends with buildSpxHeader
 * regenerating the header bytes from those fields, so getBytes and writeBytes emit rebuilt bytes
 * rather than the input. The static little-endian read and write helpers are shared by parsing and
 * building.
 */
package com.cyvarel.media.packing.ogg;

import com.cyvarel.media.BadFileFormatException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xiph.speex.OggCrc;

/**
 * A class to read/write Ogg & Speex header data.
 * A .spx header comprises both an Ogg and a Speex header.
 */
public class OggSpeexFileHeader
{
   /**
    * Compared as a little-endian int via readInt(OGGS_MAGIC, 0) against the first four bytes of
    * each page.
    */
   public static final byte[] OGGS_MAGIC = "OggS".getBytes();

   /**
    * The serialized first and second pages. Every constructor assigns it last, and getBytes
    * returns this array itself.
    */
   private byte[] header;
   private int sampleRate, channels, mode, frameSize, packetsPerFrame;
   private boolean vbr;
   /**
    * Taken from the first page when parsing, and required to match on the second page. The value
    * constructor leaves it at 0, so pages built from it carry serial 0.
    */
   private int streamSerialNumber;
   private String comment;


   /**
    * Construct the SpeexFileHeader from the following elements:
    * @param sampleRate the sample rate
    * @param channels 1=mono 2=stereo
    * @param mode 0=nb 1=wb 2=uwb
    * @param frameSize number of samples per frame
    * @param packetsPerFrame number of packets per frame
    * @param vbr variable bit-rate enabled?
    */
   public OggSpeexFileHeader(int sampleRate, int channels, int mode, int frameSize, int packetsPerFrame, boolean vbr, String comment)
   {
      this.sampleRate = sampleRate;
      this.channels = channels;
      this.mode = mode;

      this.frameSize = frameSize;
      this.packetsPerFrame = packetsPerFrame;
      this.vbr = vbr;
      this.comment = comment;
      // Built after all fields are assigned, because buildSpxHeader reads them.
      header = buildSpxHeader();
   }

   /**
    * Construct the SpeexFileHeader from the data in an spx File.
    * @param spxFile a file which is supposed to be Ogg Speex
    */
   public OggSpeexFileHeader(File spxFile)
   throws BadFileFormatException, IOException
   {
      FileInputStream fis = new FileInputStream(spxFile);
      // readHeader consumes the stream mostly a single byte at a time, so the buffer avoids a file
      // read per byte.
      BufferedInputStream bis = new BufferedInputStream(fis);
      readHeader(bis);
      bis.close();
      fis.close();
   }

   /**
    * Construct the SpeexFileHeader from the data in an spx file.
    * @param is an InputStream on an OGG SPX file
    * @throws BadFileFormatException
    */
   public OggSpeexFileHeader(InputStream is)
   throws BadFileFormatException, IOException
   {
      readHeader(is);
   }

   /**
    * Construct the SpeexFileHeader from the data in a byte array, at the given offset.
    */
   public OggSpeexFileHeader(byte[] data, int off, int len)
   throws BadFileFormatException
   {
      readHeader(data, off, len);
   }

   protected void readHeader(InputStream is)
   throws BadFileFormatException, IOException
   {
      // parse ogg file headers
      if (readInt(is) != readInt(OGGS_MAGIC, 0)) throw new BadFileFormatException("This data array does not appear to be an Ogg header.");
      // Byte 4 of the page is the Ogg stream structure version, which must be 0.
      if (is.read() != 0) throw new BadFileFormatException("This data array does not appear to have a correct Ogg header: unexpected stream structure version.");
      // The header type flag must be exactly 2, meaning beginning of stream with neither
      // continuation nor end-of-stream bits set.
      if (is.read() != 2) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: no bos flag.");
      if (readLong(is) != 0) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: granulepos not 0.");
      streamSerialNumber = readInt(is);
      if (readInt(is) != 0) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: page sequence number not 0.");
      readInt(is); // checksum
      // The segment table must hold exactly one lacing value of 80, so the whole Speex header
      // packet sits alone on this page. At end of stream read() returns -1, which also fails these
      // checks.
      if (is.read() != 1) throw new BadFileFormatException("This data array does not appear to be have a correct speex header: multiple segments.");
      if (is.read() != 80) throw new BadFileFormatException("This data array does not appear to be have a correct speex header: wrong size.");
      // parse Speex header
      String spxMagic = readString(is, 8);
      if (!spxMagic.equals("Speex   ")) // Validate Speex Header's Magic String
         throw new BadFileFormatException("This data array does not appear to be have a correct speex header: incorrect Speex string.");
      // Unused fields are still read, because the stream cannot seek. Dropping any of these reads
      // would shift every later field by its width.
      readString(is, 20); // version
      readInt(is); // version_id
      readInt(is); // header size
      sampleRate = readInt(is);
      mode = readInt(is);
      readInt(is); // mode bitstream version
      channels = readInt(is);
      readInt(is); // bitrate
      frameSize = readInt(is);
      vbr = readInt(is) != 0;
      packetsPerFrame = readInt(is);
      readInt(is); // extra headers
      readInt(is); // reserved[0]
      readInt(is); // reserved[1]

      //parse ogg comment header
      if (readInt(is) != readInt(OGGS_MAGIC, 0)) throw new BadFileFormatException("This data array does not appear to be an Ogg header.");
      if (is.read() != 0) throw new BadFileFormatException("This data array does not appear to have a correct Ogg header: unexpected stream structure version.");
      if (is.read() != 0) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: comment shouldn't have bos or eos flag.");
      if (readLong(is) != 0) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: granulepos not 0.");
      if (readInt(is) != streamSerialNumber) throw new BadFileFormatException("This data array does not appear to have been de-interleaved: stream serial number changed.");
      if (readInt(is) != 1) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: page sequence number not 1.");
      readInt(is); // checksum
      int segments = is.read();
      if (segments < 1) throw new BadFileFormatException("This data array does not appear to be have a correct comment header: no segments.");
      // The lacing values are skipped. The string length is taken from the packet's own leading
      // int instead.
      for (int i = 0; i < segments; i++) is.read(); // segment_table
      // Only this length and the string that follows are consumed. Any bytes after the string stay
      // unread in the stream.
      int commentSize = readInt(is);
      if (commentSize < 0) throw new BadFileFormatException("This data array does not appear to be have a correct comment header: invalid comment size.");
      comment = readString(is, commentSize);

      header = buildSpxHeader(); // construct a header as a reference
   }

   /**
    * Parses the same two pages from a byte array by fixed offsets and returns the length of the
    * rebuilt header.
    */
   protected int readHeader(byte[] data, int off, int len)
   throws BadFileFormatException, ArrayIndexOutOfBoundsException
   {
      // 136 is the smallest size that reaches past the first byte of the second page's segment
      // table: 28 bytes of first-page header, 80 bytes of Speex header and 28 bytes of second-page
      // header.
      if (len < 136) throw new ArrayIndexOutOfBoundsException("Insufficient data to read Speex Header");
      // parse ogg file header
      if (readInt(data, off) != readInt(OGGS_MAGIC, 0)) throw new BadFileFormatException("This data array does not appear to be an Ogg header.");
      if (data[off + 4] != 0) throw new BadFileFormatException("This data array does not appear to have a correct Ogg header: unexpected stream structure version.");
      if (data[off + 5] != 2) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: no bos flag.");
      if (readLong(data, off + 6) != 0) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: granulepos not 0.");
      streamSerialNumber = readInt(data, off + 14);
      if (readInt(data, off + 18) != 0) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: page sequence number not 0.");
      readInt(data, off + 22); // checksum
      if (data[off + 26] != 1) throw new BadFileFormatException("This data array does not appear to be have a correct speex header: multiple segments.");
      if (data[off + 27] != 80) throw new BadFileFormatException("This data array does not appear to be have a correct speex header: wrong size.");
      // parse Speex header
      String spxMagic = new String(data, off + 28, 8);
      if (!spxMagic.equals("Speex   ")) // Validate Speex Header's Magic String
         throw new BadFileFormatException("This data array does not appear to be have a correct speex header: incorrect Speex string.");
      // Offsets are 28 page-header bytes plus the field's position in the Speex header. The 8-byte
      // magic, 20-byte version, version id and header size put the rate at 36.
      sampleRate = readInt(data, off + 64); // + 28 + 36
      mode = readInt(data, off + 68); // + 28 + 40
      channels = readInt(data, off + 76); // + 28 + 48
      frameSize = readInt(data, off + 84); // + 28 + 56
      vbr = readInt(data, off + 88) != 0; // + 28 + 60
      packetsPerFrame = readInt(data, off + 92); // + 28 + 64

      // Moves off to the start of the second page, 108 bytes after the first.
      off += 28 + 80;

      //parse ogg comment header
      if (readInt(data, off) != readInt(OGGS_MAGIC, 0)) throw new BadFileFormatException("This data array does not appear to be an Ogg header.");
      if (data[off + 4] != 0) throw new BadFileFormatException("This data array does not appear to have a correct Ogg header: unexpected stream structure version.");
      if (data[off + 5] != 0) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: comment shouldn't have bos or eos flag.");
      if (readLong(data, off + 6) != 0) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: granulepos not 0.");
      if (readInt(data, off + 14) != streamSerialNumber) throw new BadFileFormatException("This data array does not appear to have been de-interleaved: stream serial number changed.");
      if (readInt(data, off + 18) != 1) throw new BadFileFormatException("This data array does not appear to be the beginning of an Ogg stream: page sequence number not 1.");
      readInt(data, off + 22); // checksum
      // Masking turns the signed byte into a count from 0 to 255.
      int segments = data[off + 26] & 0xFF;
      if (segments < 1) throw new BadFileFormatException("This data array does not appear to be have a correct comment header: no segments.");
      int size = 0;
      // The packet size is the sum of the lacing values, for example 255 + 53 = 308.
      for (int i = 0; i < segments; i++) size += data[off + 27 + i] & 0xFF;
      // off now points at the first byte of the comment packet.
      off += 27 + segments;

      // Protect against crashing on un-parsable headers
      if (len < 135 + segments + size) throw new ArrayIndexOutOfBoundsException("Insufficient data to read Speex and Comment Headers");
      
      int commentSize = readInt(data, off);
      // The comment is the commentSize bytes right after the 4-byte length.
      comment = new String(data, off + 4, commentSize);
      
      header = buildSpxHeader(); // construct a header as a reference
      
      // This is the size of the regenerated pages, computed from the parsed fields.
      return header.length;
   }
   
   private byte[] buildSpxHeader()
   {
      return buildSpxHeader(sampleRate, channels, mode, frameSize, packetsPerFrame, vbr, streamSerialNumber, comment);
   }
   
   /**
    * Construct a header byte array.
    */
   public static byte[] buildSpxHeader(int sampleRate, int channels, int mode, int frameSize, int packetsPerFrame, boolean vbr, int streamSerialNumber, String comment)
   {
      ByteArrayOutputStream baos;
      try
      {
         // OGG HEADER
         baos = new ByteArrayOutputStream(108);
         baos.write("OggS".getBytes(), 0, 4); // capture_pattern
         baos.write(0); // version
         baos.write(2); // header_type_flag
         writeLong(baos, 0); // cumulative granule_position
         writeInt(baos, streamSerialNumber); // stream_serial_number
         writeInt(baos, 0); // page_sequence_no
         writeInt(baos, 0); // checksum placeholder
         baos.write(1); // number_page_segments
         baos.write(80); // segment_table

         // SPEEX HEADER
         baos.write("Speex   ".getBytes(), 0, 8); // speex_string
         // The version string is padded with 11 zero bytes to fill its 20-byte field.
         baos.write("speex-1.0".getBytes(), 0, 9); // speex_version
         baos.write(new byte[11], 0, 11); // speex_version (cont.)
         writeInt(baos, 1); // speex_version_id
         writeInt(baos, 80); // header_size
         writeInt(baos, sampleRate); // rate
         writeInt(baos, mode); // mode
         writeInt(baos, 4); // mode_bitstream_version
         writeInt(baos, channels); // nb_channels
         writeInt(baos, -1); // bitrate
         // The frame size written depends only on mode: 0 gives 160, 1 gives 320 and any other
         // value gives 640.
         writeInt(baos, mode == 0 ? 160 : (mode == 1 ? 320 : 640)); // frame_size
         writeInt(baos, vbr ? 1 : 0); // vbr
         writeInt(baos, packetsPerFrame); // frames_per_packet
         writeInt(baos, 0); // extra_headers
         writeInt(baos, 0); // reserved1
         writeInt(baos, 0); // reserved2
         byte[] speexHeader = baos.toByteArray();

         // calc ogg header crc...
         int chksum = OggCrc.checksum(0, speexHeader, 0, speexHeader.length);
         speexHeader[22] = (byte)(0xff & (chksum));
         speexHeader[23] = (byte)(0xff & (chksum >>> 8));
         speexHeader[24] = (byte)(0xff & (chksum >>> 16));
         speexHeader[25] = (byte)(0xff & (chksum >>> 24));

         // OGG COMMENT HEADER
         baos = new ByteArrayOutputStream(64);
         baos.write("OggS".getBytes(), 0, 4); // capture_pattern
         baos.write(0); // version
         baos.write(0); // header_type_flag
         writeLong(baos, 0); // cumulative granule_position
         writeInt(baos, streamSerialNumber); // stream_serial_number
         writeInt(baos, 1); // page_sequence_no
         writeInt(baos, 0); // checksum placeholder
         // A null comment throws NullPointerException here. The bytes use the platform default
         // charset.
         byte[] commentBytes = comment.getBytes();
         // The packet is a 4-byte length, the comment bytes and a 4-byte zero count, hence the 8.
         int packetSize = 8 + commentBytes.length;
         // Lacing: a 10-byte comment gives packetSize 18 and one segment of 18. A 300-byte comment
         // gives 308, which is two segments, 255 and 53. An exact multiple of 255 ends with a 0
         // lacing value.
         baos.write(packetSize / 255 + 1); // number_page_segments
         for (int i = 0; i < packetSize / 255; i++) baos.write(255); // segment_table
         baos.write(packetSize % 255); // segment_table (last)
         writeInt(baos, commentBytes.length);
         baos.write(commentBytes, 0, commentBytes.length);
         writeInt(baos, 0);
         byte[] commentHeader = baos.toByteArray();

         // calc ogg comment crc...
         chksum = OggCrc.checksum(0, commentHeader, 0, commentHeader.length);
         commentHeader[22] = (byte)(0xff & (chksum));
         commentHeader[23] = (byte)(0xff & (chksum >>> 8));
         commentHeader[24] = (byte)(0xff & (chksum >>> 16));
         commentHeader[25] = (byte)(0xff & (chksum >>> 24));

         byte[] header = new byte[speexHeader.length + commentHeader.length];
         System.arraycopy(speexHeader, 0, header, 0, speexHeader.length);
         System.arraycopy(commentHeader, 0, header, speexHeader.length, commentHeader.length);
         return header;
      }
      catch (IOException e)
      {
         return null;
      }
   }

   public void writeBytes(OutputStream os)
   throws IOException
   {
      os.write(header);
   }

   /**
    * The caller must leave room for header.length bytes from off, otherwise arraycopy throws
    * IndexOutOfBoundsException.
    */
   public int writeBytes(byte[] data, int off)
   {
      System.arraycopy(header, 0, data, off, header.length);
      return header.length;
   }

   public byte[] getBytes() { return header; }

   public int getSampleRate() { return sampleRate; }
   public int getChannels() { return channels; }
   public int getMode() { return mode; }
   public int getFrameSize() { return frameSize; }
   public int getPacketsPerFrame() { return packetsPerFrame; }
   public boolean getVbr() { return vbr; }
   public int getStreamSerialNumber() { return streamSerialNumber; }
   public String getComment() { return comment; }

   /**
    * Reads a little-endian int from four single-byte reads.
    */
   public static final int readInt(InputStream is)
   throws EOFException, IOException
   {
      int ch1 = is.read();
      int ch2 = is.read();
      int ch3 = is.read();
      int ch4 = is.read();
      // read() returns 0 to 255 or -1, so the OR is negative only if at least one read hit end of
      // stream.
      if ((ch1 | ch2 | ch3 | ch4) < 0)
         throw new EOFException();
      return ((ch4 & 0xFF) << 24) |
      ((ch3 & 0xFF) << 16) |
      ((ch2 & 0xFF) <<  8) |
      (ch1 & 0xFF);
   }

   /**
    * Eight-byte counterpart of readInt(InputStream), also little-endian with the same
    * end-of-stream test.
    */
   public static final long readLong(InputStream is)
   throws EOFException, IOException
   {
      int ch1 = is.read();
      int ch2 = is.read();
      int ch3 = is.read();
      int ch4 = is.read();
      int ch5 = is.read();
      int ch6 = is.read();
      int ch7 = is.read();
      int ch8 = is.read();
      if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0)
         throw new EOFException();
      return ((long)(ch8 & 0xFF) << 56) |
      ((long)(ch7 & 0xFF) << 48) |
      ((long)(ch6 & 0xFF) << 40) |
      ((long)(ch5 & 0xFF) << 32) |
      ((long)(ch4 & 0xFF) << 24) |
      ((long)(ch3 & 0xFF) << 16) |
      ((long)(ch2 & 0xFF) <<  8) |
      ((long)(ch1 & 0xFF));
   }

   /**
    * Reads exactly len bytes in chunks of at most 4096 and decodes them with the platform default
    * charset. A len of 0 allocates an empty buffer, skips the loop and returns an empty string.
    */
   public static final String readString(InputStream is, int len)
   throws EOFException, IOException
   {
      byte[] buf = new byte[Math.min(len, 4096)];
      ByteArrayOutputStream data = new ByteArrayOutputStream(buf.length);
      int remain = len;
      while (remain > 0)
      {
         int read = is.read(buf, 0, Math.min(remain, buf.length));
         if (read < 0)
            throw new EOFException();
         // A read that returns 0 bytes would otherwise loop forever, so it is treated as an error.
         if (read == 0)
            throw new IOException("could not read all of String");
         data.write(buf, 0, read);
         remain -= read;
      }
      return new String(data.toByteArray(), 0, len);
   }

   /**
    * This method reads little endian int from a byte array.
    */
   public static final int readInt(byte[] data, int off)
   {
      // The top byte is not masked, but shifting it left by 24 discards its sign-extension bits.
      // For example, bytes 01 00 00 80 give 0x80000001, a negative int.
      return (data[off] & 0xFF) |
      ((data[off + 1] & 0xFF) << 8) |
      ((data[off + 2] & 0xFF) << 16) |
      (data[off + 3] << 24);
   }

   public static final long readLong(byte[] data, int off)
   {
      // As in readInt, the unmasked top byte is safe because shifting it left by 56 leaves only
      // its own 8 bits.
      return (long)(data[off] & 0xFF) |
      ((long)(data[off + 1] & 0xFF) << 8L) |
      ((long)(data[off + 2] & 0xFF) << 16L) |
      ((long)(data[off + 3] & 0xFF) << 24L) |
      ((long)(data[off + 4] & 0xFF) << 32L) |
      ((long)(data[off + 5] & 0xFF) << 40L) |
      ((long)(data[off + 6] & 0xFF) << 48L) |
      (((long)data[off + 7]) << 56L);
   }

   private static void writeShort(OutputStream os, short v)
   throws IOException
   {
      os.write(0xFF & v);
      os.write(0xFF & (v >>> 8));
   }

   /**
    * Writes the low byte first. For example, 80 becomes 50 00 00 00 in hex.
    */
   private static void writeInt(OutputStream os, int v)
   throws IOException
   {
      os.write(0xFF & v);
      os.write(0xFF & (v >>> 8));
      os.write(0xFF & (v >>> 16));
      os.write(0xFF & (v >>> 24));
   }

   /**
    * Writes the value low byte first as eight bytes. This is the inverse of readLong.
    */
   private static void writeLong(OutputStream os, long v)
   throws IOException
   {
      os.write((int)(0xFF & v));
      os.write((int)(0xFF & (v >>> 8)));
      os.write((int)(0xFF & (v >>> 16)));
      os.write((int)(0xFF & (v >>> 24)));
      os.write((int)(0xFF & (v >>> 32)));
      os.write((int)(0xFF & (v >>> 40)));
      os.write((int)(0xFF & (v >>> 48)));
      os.write((int)(0xFF & (v >>> 56)));
   }

   /**
    * Lists each field on its own labelled line. The header bytes are not included.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer("OggSpeexFileHeader:\n");
      sb.append("Sample rate:         ").append(sampleRate).append("\n");
      sb.append("Number of channels:  ").append(channels).append("\n");
      sb.append("Mode: 0=nb 1=wb ...: ").append(mode).append("\n");
      sb.append("Frame size:          ").append(frameSize).append("\n");
      sb.append("Packets per Frame:   ").append(packetsPerFrame).append("\n");
      sb.append("Variable bitrate:    ").append(vbr).append("\n");
      sb.append("Stream serialnumber: ").append(streamSerialNumber).append("\n");
      sb.append("Comment:             ").append(comment).append("\n");
      return sb.toString();
   }
}

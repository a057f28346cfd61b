package com.cyvarel.media.packing.ogg;

import com.cyvarel.media.BadFileFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Unpacks the Speex packets of an Ogg Speex stream. The pages are added with
 * {@link #addOggPage(OggPage)} or read from an InputStream as packets are
 * asked for. {@link #initialize()} reads the header and comment pages.
 * Packets may continue from one page to the next.
 */
public class OggSpeexUnpacker
{
   private InputStream is;
   private Vector pages = new Vector();
   private int pageIndex, segment, bodyPos;
   private boolean eos;
   private OggSpeexFileHeader header;

   /**
    * Construct an unpacker whose pages are added with addOggPage.
    */
   public OggSpeexUnpacker()
   {
   }

   /**
    * Construct an unpacker reading its pages from a stream.
    */
   public OggSpeexUnpacker(InputStream is)
   {
      this.is = is;
   }

   public synchronized void addOggPage(OggPage page)
   {
      pages.addElement(page);
      if ((page.getHeaderType() & OggPage.EOS) != 0)
         eos = true;
   }

   /**
    * Reads the Speex header and comment pages.
    *
    * @throws IOException if they are missing or are not Speex headers
    */
   public synchronized void initialize() throws IOException
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
      for (int i = 0; i < 2; i++)
      {
         if (pages.isEmpty() && (is == null || !readPage()))
            throw new EOFException("Missing Ogg Speex header pages");
         ((OggPage) pages.elementAt(0)).writeOggPage(baos);
         pages.removeElementAt(0);
      }
      try
      {
         header = new OggSpeexFileHeader(new ByteArrayInputStream(baos.toByteArray()));
      }
      catch (BadFileFormatException e)
      {
         throw new IOException("Not an Ogg Speex stream: " + e.getMessage());
      }
      pageIndex = segment = bodyPos = 0;
   }

   public int getMode() { return header.getMode(); }
   public int getSampleRate() { return header.getSampleRate(); }
   public int getChannels() { return header.getChannels(); }
   public int getPacketsPerFrame() { return header.getPacketsPerFrame(); }
   public boolean isVbr() { return header.getVbr(); }

   /**
    * Tells whether a whole packet can be returned, reading pages from the
    * stream if needed.
    */
   public synchronized boolean isNextSpeexPacketAvailable() throws IOException
   {
      while (packetLength() < 0)
         if (is == null || !readPage())
            return false;
      return true;
   }

   /**
    * Returns the next packet.
    *
    * @return the packet, or null if no whole packet is there yet
    * @throws EOFException when the stream has ended
    */
   public synchronized OggPacket nextSpeexPacket() throws IOException
   {
      if (!isNextSpeexPacketAvailable())
      {
         if (eos || is != null)
            throw new EOFException("End of the Ogg Speex stream");
         return null;
      }
      int length = packetLength();
      OggPage first = (OggPage) pages.elementAt(pageIndex);
      int start = first.getBodyOffset() + bodyPos;
      byte[] data = null;
      int copied = 0;
      for (;;)
      {
         OggPage page = (OggPage) pages.elementAt(pageIndex);
         if (segment >= page.getSegments())
         {
            pageIndex++;
            segment = bodyPos = 0;
            continue;
         }
         if (page != first && data == null)
         { // the packet continues on another page: copy it
            data = new byte[length];
            System.arraycopy(first.getBytes(), start, data, 0, copied);
         }
         int lace = page.getLacingValue(segment++);
         if (data != null)
            System.arraycopy(page.getBytes(), page.getBodyOffset() + bodyPos, data, copied, lace);
         bodyPos += lace;
         copied += lace;
         if (lace < 255)
            break;
      }
      return (data == null) ? new OggPacket(first.getBytes(), start, length)
                            : new OggPacket(data, 0, length);
   }

   /**
    * Drops the pages whose packets have all been returned.
    */
   public synchronized void purge()
   {
      while (pageIndex > 0
             || (!pages.isEmpty() && segment >= ((OggPage) pages.elementAt(0)).getSegments()))
      {
         pages.removeElementAt(0);
         if (pageIndex > 0)
            pageIndex--;
         else
            segment = bodyPos = 0;
      }
   }

   // length of the packet at the cursor, or -1 if it is not complete yet
   private int packetLength()
   {
      int length = 0;
      int seg = segment;
      for (int p = pageIndex; p < pages.size(); p++, seg = 0)
      {
         OggPage page = (OggPage) pages.elementAt(p);
         while (seg < page.getSegments())
         {
            int lace = page.getLacingValue(seg++);
            length += lace;
            if (lace < 255)
               return length;
         }
      }
      return -1;
   }

   // reads one page from the stream; false at its end
   private boolean readPage() throws IOException
   {
      if (eos)
         return false;
      OggPage page = OggPage.readOggPage(is);
      if (page == null)
         return false;
      addOggPage(page);
      return true;
   }
}

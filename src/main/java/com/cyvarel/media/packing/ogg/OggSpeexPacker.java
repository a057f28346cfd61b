package com.cyvarel.media.packing.ogg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import org.xiph.speex.SpeexEncoder;

/**
 * Packs Speex packets into the pages of an Ogg Speex stream.
 * The first page is the Speex header page, the second the comment page;
 * then a page is made each time <code>packetsPerPage</code> packets are
 * queued (or on request, with flush). After {@link #close()} the last page
 * is marked end of stream.
 */
public class OggSpeexPacker
{
   private int frameSize, packetsPerFrame, packetsPerPage;
   private int serialNumber, sequenceNumber;
   private long granulePosition;
   private OggPage[] headerPages;
   private Vector packets = new Vector();
   private boolean closed, eosWritten;

   /**
    * @param mode the Speex mode: 0 narrowband, 1 wideband, 2 ultra-wideband
    * @param sampleRate the sample rate
    * @param channels the number of channels
    * @param packetsPerFrame the number of Speex frames in each packet
    * @param vbr whether the bit rate is variable
    * @param packetsPerPage the number of packets put in each page
    */
   public OggSpeexPacker(int mode, int sampleRate, int channels, int packetsPerFrame,
                         boolean vbr, int packetsPerPage)
   {
      this.frameSize = 160 << mode;
      this.packetsPerFrame = packetsPerFrame;
      this.packetsPerPage = packetsPerPage;
      this.serialNumber = new Random().nextInt();
      byte[] header = OggSpeexFileHeader.buildSpxHeader(sampleRate, channels, mode, frameSize,
            packetsPerFrame, vbr, serialNumber, "Encoded with " + SpeexEncoder.VERSION);
      try
      {
         ByteArrayInputStream bis = new ByteArrayInputStream(header);
         headerPages = new OggPage[] { OggPage.readOggPage(bis), OggPage.readOggPage(bis) };
      }
      catch (IOException e)
      {
         throw new IllegalStateException("Cannot read the Speex header pages: " + e.getMessage());
      }
   }

   /**
    * Queues a Speex packet.
    */
   public synchronized void addSpeexPacket(byte[] packet)
   {
      if (closed)
         throw new IllegalStateException("OggSpeexPacker closed");
      packets.addElement(packet);
   }

   /**
    * Marks the end of the stream: the next page returned is the last one.
    */
   public synchronized void close()
   {
      closed = true;
   }

   /**
    * Returns the next page: the header page, the comment page, then a page
    * of queued packets if there are <code>packetsPerPage</code> of them, or
    * if flush is true or the packer is closed and packets are queued; the
    * last page after close is marked end of stream.
    *
    * @return the page, or null when there is none to make yet
    */
   public synchronized OggPage nextOggPage(boolean flush)
   {
      if (sequenceNumber < 2)
         return headerPages[sequenceNumber++];
      if (eosWritten
          || (packets.size() < packetsPerPage && !closed && !(flush && packets.size() > 0)))
         return null;

      Vector page = new Vector();
      int lacing = 0;
      while (page.size() < packetsPerPage && packets.size() > 0
             && lacing + ((byte[]) packets.elementAt(0)).length / 255 + 1 <= 255)
      {
         byte[] p = (byte[]) packets.elementAt(0);
         lacing += p.length / 255 + 1;
         page.addElement(p);
         packets.removeElementAt(0);
      }
      granulePosition += (long) page.size() * packetsPerFrame * frameSize;
      int type = 0;
      if (closed && packets.isEmpty())
      {
         type = OggPage.EOS;
         eosWritten = true;
      }
      byte[][] data = new byte[page.size()][];
      page.copyInto(data);
      return new OggPage(type, granulePosition, serialNumber, sequenceNumber++, data);
   }
}

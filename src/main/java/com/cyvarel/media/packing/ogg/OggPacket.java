package com.cyvarel.media.packing.ogg;

/**
 * A packet of an Ogg logical stream: <code>length</code> bytes of
 * <code>data</code> from <code>offset</code>. The data may be shared with
 * the page the packet was read from.
 */
public class OggPacket
{
   private byte[] data;
   private int offset, length;

   /**
    * Construct a packet on the given bytes.
    */
   public OggPacket(byte[] data, int offset, int length)
   {
      this.data = data;
      this.offset = offset;
      this.length = length;
   }

   public byte[] getData() { return data; }
   public int getOffset() { return offset; }
   public int getLength() { return length; }
}

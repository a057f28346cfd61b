package com.cyvarel.media.packing.ogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvarel.media.packing.ogg.test.TestOggSpeexUnpacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StreamCorruptedException;

import junit.framework.TestResult;

import org.junit.Test;
import org.xiph.speex.OggCrc;

/** Ogg pages and the Speex packer/unpacker. */
public class OggSpeexPackingTest
{
	@Test
	public void testOggSpeexUnpackerPasses()
	{
		TestResult result = new TestResult();
		TestOggSpeexUnpacker.suite().run(result);
		// The suite must hold exactly 3 tests, so adding or removing one there changes this count.
		assertEquals(3, result.runCount());
		assertTrue(result.wasSuccessful());
	}

	@Test
	public void pageCrcIsCheckedAndLongPacketsAreLaced() throws Exception
	{
		byte[] big = new byte[600];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		// 600 bytes lace as 255, 255, 90, and the 1-byte packet adds a fourth segment.
		OggPage page = new OggPage(0, 160, 5, 2, new byte[][] { big, new byte[] { 9 } });
		assertEquals(4, page.getSegments());
		assertEquals(255, page.getLacingValue(1));
		assertEquals(90, page.getLacingValue(2));

		byte[] bytes = (byte[]) page.getBytes().clone();
		int crc = OggSpeexFileHeader.readInt(bytes, 22);
		// The Ogg CRC is computed with its own field, bytes 22..25, set to zero.
		bytes[22] = bytes[23] = bytes[24] = bytes[25] = 0;
		assertEquals(OggCrc.checksum(0, bytes, 0, bytes.length), crc);

		OggSpeexUnpacker unpacker = new OggSpeexUnpacker();
		unpacker.addOggPage(OggPage.readOggPage(new ByteArrayInputStream(page.getBytes())));
		OggPacket packet = unpacker.nextSpeexPacket();
		assertEquals(600, packet.getLength());
		assertEquals((byte) 599, packet.getData()[packet.getOffset() + 599]);
		// Index by page length: the data array of the 1-byte packet is expected to end with the
		// page's last byte, 9.
		assertEquals(9, unpacker.nextSpeexPacket().getData()[page.getBytes().length - 1]);

		bytes = (byte[]) page.getBytes().clone();
		// One flipped bit in the body must fail the CRC check.
		bytes[100] ^= 1;
		try
		{
			OggPage.readOggPage(new ByteArrayInputStream(bytes));
			fail("page with a bad CRC accepted");
		}
		catch (StreamCorruptedException e)
		{
			// refused
		}
	}

	// a page whose packet data is given by its raw lacing values
	private static OggPage rawPage(int type, int sequence, int[] lacing, int bodyValue) throws Exception
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int body = 0;
		for (int i = 0; i < lacing.length; i++)
			body += lacing[i];
		os.write(OggSpeexFileHeader.OGGS_MAGIC);
		// The fields after the magic: version, header type, 8-byte granule position, serial 5 at
		// 14..17, sequence at 18..21 (low byte only) and a zero CRC at 22..25.
		os.write(new byte[] { 0, (byte) type, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, (byte) sequence, 0, 0, 0, 0, 0, 0, 0 });
		os.write(lacing.length);
		for (int i = 0; i < lacing.length; i++)
			os.write(lacing[i]);
		for (int i = 0; i < body; i++)
			os.write(bodyValue);
		byte[] b = os.toByteArray();
		int crc = OggCrc.checksum(0, b, 0, b.length);
		// The CRC is stored little-endian in bytes 22..25.
		for (int i = 0; i < 4; i++)
			b[22 + i] = (byte) (crc >>> (8 * i));
		return OggPage.readOggPage(new ByteArrayInputStream(b));
	}

	@Test
	public void packetContinuedOnTheNextPageIsJoined() throws Exception
	{
		OggSpeexUnpacker unpacker = new OggSpeexUnpacker();
		// A final lacing value of 255 leaves the second packet open, so only the 20-byte one comes
		// out.
		unpacker.addOggPage(rawPage(0, 2, new int[] { 20, 255 }, 1));
		assertEquals(20, unpacker.nextSpeexPacket().getLength());
		assertEquals(null, unpacker.nextSpeexPacket());
		// The continued page adds 45 bytes: 255 + 45 = 300.
		unpacker.addOggPage(rawPage(OggPage.CONTINUED | OggPage.EOS, 3, new int[] { 45 }, 2));
		OggPacket packet = unpacker.nextSpeexPacket();
		assertEquals(300, packet.getLength());
		// Byte 254 comes from the first page (value 1), byte 255 from the second (value 2).
		assertEquals(1, packet.getData()[packet.getOffset() + 254]);
		assertEquals(2, packet.getData()[packet.getOffset() + 255]);
		// The EOS page is consumed; after purge the next call throws EOFException rather than
		// returning null.
		unpacker.purge();
		try
		{
			unpacker.nextSpeexPacket();
			fail("no end of stream");
		}
		catch (java.io.EOFException e)
		{
			// end of stream
		}
	}
}

package com.cyvarel.clients.voicedirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvarel.media.AudioFormatFactory;
import com.cyvarel.media.filters.FilterFactoryTest;
import com.cyvarel.media.filters.audio.OggSpeex2PcmInputStream;
import com.cyvarel.media.filters.audio.Pcm2OggSpeexInputStream;
import com.cyvarel.media.packing.ogg.OggPage;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Resynchronising an Ogg Speex stream cut in the middle of a page. */
public class OggSpeexResynchonizerTest
{
	@Test
	public void streamCutInAPageIsRebuilt() throws Exception
	{
		byte[] pcm = FilterFactoryTest.littleEndian(FilterFactoryTest.tone(16000, 8000, 440, 8000), 1);
		byte[] ogg = FilterFactoryTest.readAll(new Pcm2OggSpeexInputStream(8000, new ByteArrayInputStream(pcm)));
		// pages: header, comment, then data pages; cut inside the first data page
		ByteArrayInputStream bis = new ByteArrayInputStream(ogg);
		OggPage.readOggPage(bis);
		OggPage.readOggPage(bis);
		// Bytes consumed so far give the start of the first data page; adding 40 puts the cut
		// inside that page.
		int cut = ogg.length - bis.available() + 40;
		// The cut page starts at cut - 40, so this is the offset just past it, where the first
		// whole data page begins.
		int page3 = cut - 40 + OggPage.readOggPage(bis).getBytes().length;

		OggSpeexResynchonizer resync = new OggSpeexResynchonizer();
		byte[] chunk = new byte[64];
		boolean synchronised = false;
		for (int pos = cut; pos < ogg.length; pos += 50)
		{
			int len = Math.min(50, ogg.length - pos);
			// Writing at offset 7 of a 64 byte buffer checks that append honours the offset; 7 +
			// 50 still fits.
			System.arraycopy(ogg, pos, chunk, 7, len);
			synchronised |= resync.append(chunk, 7, len);
		}
		assertTrue(synchronised);
		byte[] rebuilt = resync.rebuildHeader(AudioFormatFactory.getAudioFormat(25, 62, "", 1, 8000, -1));
		// The rebuilt stream is two header pages of 108 and 111 bytes, then every byte from the
		// first whole data page on; the cut page is dropped.
		assertEquals(108 + 111 + ogg.length - page3, rebuilt.length);

		bis = new ByteArrayInputStream(rebuilt);
		int pages = 0;
		for (OggPage p; (p = OggPage.readOggPage(bis)) != null; pages++)
			assertTrue(p.isCrcValid());
		byte[] decoded = FilterFactoryTest.readAll(new OggSpeex2PcmInputStream(new ByteArrayInputStream(rebuilt)));
		assertTrue(pages > 3);
		assertEquals(0, decoded.length % 320);
		// The decoded output must be whole 320 byte frames and must be shorter than the input by
		// more than two frames, since the cut page is lost.
		assertTrue(decoded.length > 0 && decoded.length < pcm.length - 2 * 320);
	}
}

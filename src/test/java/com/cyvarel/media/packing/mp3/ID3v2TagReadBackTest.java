package com.cyvarel.media.packing.mp3;

import static org.junit.Assert.assertEquals;

import com.cyvarel.lib.packing.id3.Id3v22TagFactory;
import com.cyvarel.lib.packing.id3.Id3v23TagFactory;
import com.cyvarel.lib.packing.id3.Id3v24TagFactory;
import com.cyvarel.lib.packing.id3.Id3v2TagFactory;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Tags made by the ID3 tag factories, read back by ID3v2Tag. */
public class ID3v2TagReadBackTest
{
	private static final long DATE = 1262304000000L; // 2010-01-01

	private void readBack(Id3v2TagFactory factory, String firstFrame, int footer) throws Exception
	{
		byte[] tag = factory.getId3Tag("Album", DATE, "about it", "Title", "podcast", "Artist", 7);
		// A 0xff byte follows the tag so the test can check that reading stops exactly at the
		// tag's end.
		byte[] file = new byte[tag.length + 1];
		System.arraycopy(tag, 0, file, 0, tag.length);
		file[tag.length] = (byte) 0xff;

		ByteArrayInputStream bis = new ByteArrayInputStream(file);
		ID3v2Tag read = new ID3v2Tag(bis);
		assertEquals(tag.length, read.getSize());
		assertEquals(0xff, bis.read());
		assertEquals(firstFrame, read.id3frames[0].getId());
		// The leading zero byte is the ID3v2 text encoding byte for ISO-8859-1.
		assertEquals("\0Album", new String(read.id3frames[0].body, "ISO-8859-1"));

		// Here the array length includes the trailing byte, yet the size must still be the tag's
		// own length.
		read = new ID3v2Tag(file, 0, file.length);
		assertEquals(tag.length, read.getSize());
		// Only the v2.4 tag is expected to carry a footer.
		assertEquals(footer, read.footer ? 1 : 0);
	}

	@Test
	public void tagsReadBackForEachVersion() throws Exception
	{
		readBack(new Id3v22TagFactory(), "TAL", 0);
		readBack(new Id3v23TagFactory(), "TALB", 0);
		readBack(new Id3v24TagFactory(), "TALB", 1);
		String v24 = new String(new Id3v24TagFactory().getId3Tag(null, DATE, null, "T", null, null, 0), "ISO-8859-1");
		// The first frame ID follows the 10-byte tag header at 10..13. The text starts at 21,
		// after the 10-byte frame header and the encoding byte at 20.
		assertEquals("TDRC", v24.substring(10, 14));
		assertEquals("2010-01-01", v24.substring(21, 31));
	}
}

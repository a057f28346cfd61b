package com.cyvarel.lib.filters.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvarel.media.filters.FilterFactoryTest;
import com.cyvarel.media.packing.mp3.Mp3FileHeader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MP3 encoding with lame and decoding with jlayer. */
public class Mp3StreamsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One second of 440 Hz at 8000 Hz, 16 bit mono little endian: 16000 bytes.
	 */
	private File rawTone() throws Exception
	{
		File raw = folder.newFile("tone.raw");
		FileOutputStream fos = new FileOutputStream(raw);
		fos.write(FilterFactoryTest.littleEndian(FilterFactoryTest.tone(16000, 8000, 440, 8000), 1));
		fos.close();
		return raw;
	}

	private String path(String name)
	{
		return new File(folder.getRoot(), name).getPath();
	}

	@Test(timeout = 60000)
	public void encodeAndDecodeWithTheMains() throws Exception
	{
		File raw = rawTone();
		// Arguments: input file, output file, sample rate, channels.
		Pcm2Mp3InputStream.main(new String[] { raw.getPath(), path("t.mp3"), "8000", "1" });
		Mp32PcmInputStream.main(new String[] { path("t.mp3"), path("back.raw") });

		byte[] pcm = FilterFactoryTest.readAll(new FileInputStream(path("back.raw")));
		assertTrue(pcm.length >= 32000);
		// one second from the middle: 440 Hz, same level
		int z = FilterFactoryTest.zeroCrossings(pcm, 8000, 24000, 2);
		assertTrue("crossings " + z, Math.abs(z - 880) < 10);
		int max = 0;
		for (int i = 8000; i < 24000; i += 2)
			max = Math.max(max, FilterFactoryTest.sample(pcm, i, false));
		// The peak must stay within 1500 of the input amplitude of 8000.
		assertTrue("level " + max, Math.abs(max - 8000) < 1500);
	}

	@Test(timeout = 60000)
	public void taggedMp3OfEachMain() throws Exception
	{
		String raw = rawTone().getPath();
		String[] tags = { "album one", "about", "the title", "someone", "2" };
		// Each main takes input, output, rate, channels, then the five tag values.
		Pcm2Mp3Id3v22InputStream.main(concat(raw, path("22.mp3"), tags));
		Pcm2Mp3Id3v23InputStream.main(concat(raw, path("23.mp3"), tags));
		Pcm2Mp3Id3v24InputStream.main(concat(raw, path("24.mp3"), tags));
		Pcm2Mp3Id3InputStream.main(concat(raw, path("lame.mp3"), tags));
		String[] files = { "22.mp3", "23.mp3", "24.mp3", "lame.mp3" };
		for (int i = 0; i < files.length; i++)
		{
			byte[] mp3 = FilterFactoryTest.readAll(new FileInputStream(path(files[i])));
			// lame writes UTF-16 text
			String text = new String(mp3, 0, 300, "ISO-8859-1") + new String(mp3, 0, 300, "UTF-16LE")
					+ new String(mp3, 1, 300, "UTF-16LE");
			assertTrue(text, text.contains("album one") && text.contains("the title"));
			// Tag values must be stored without surrounding quotes.
			assertFalse(text, text.contains("\"album one\""));
			Mp3FileHeader header = new Mp3FileHeader(new ByteArrayInputStream(mp3));
			assertEquals(8000, header.getSampleRate());
		}
	}

	private static String[] concat(String in, String out, String[] tags)
	{
		return new String[] { in, out, "8000", "1", tags[0], tags[1], tags[2], tags[3], tags[4] };
	}

	@Test(timeout = 60000)
	public void bitRate320AndGarbageAfterTheLastFrame() throws Exception
	{
		byte[] pcm = FilterFactoryTest.littleEndian(FilterFactoryTest.tone(44100, 44100, 440, 8000), 1);
		// The last argument asks for 320 kbit/s; the header must report it.
		byte[] mp3 = FilterFactoryTest.readAll(new Pcm2Mp3InputStream(44100, 1, new ByteArrayInputStream(pcm), 320));
		String header = new Mp3FileHeader(new ByteArrayInputStream(mp3)).toString();
		// Matches the exact layout of the header's toString, spaces included.
		assertTrue(header, header.contains("BitRate:               320\n"));

		// 3000 random bytes after the last frame; decoding must end without error and keep all the
		// sound.
		byte[] garbage = new byte[3000];
		new Random(5).nextBytes(garbage);
		byte[] decoded = FilterFactoryTest.readAll(new Mp32PcmInputStream(
				new ByteArrayInputStream(FilterFactoryTest.concat(mp3, garbage))));
		assertTrue(decoded.length >= pcm.length);
	}

	@Test(timeout = 60000)
	public void failingMp3SourceIsReported() throws Exception
	{
		byte[] pcm = FilterFactoryTest.littleEndian(FilterFactoryTest.tone(8000, 8000, 440, 8000), 1);
		final byte[] mp3 = FilterFactoryTest.readAll(new Pcm2Mp3InputStream(8000, 1, new ByteArrayInputStream(pcm)));
		// a connection that breaks after 300 bytes
		InputStream broken = new InputStream()
		{
			// Counts the bytes delivered; asking for byte 300 throws.
			int pos;

			public int read() throws IOException
			{
				if (pos == 300)
					throw new IOException("connection reset");
				return mp3[pos++] & 0xff;
			}
		};
		try
		{
			FilterFactoryTest.readAll(new Mp32PcmInputStream(broken));
			// Reached only if the decoder swallowed the read error instead of passing it on.
			fail("the read error was dropped");
		}
		catch (IOException e)
		{
		}
	}
}

package com.cyvarel.lib.codecs.audio.gsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvarel.lib.codecs.audio.gsm.test.GsmToolboxTest;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** GSM 06.10 frame and WAV49 block packing. */
public class GsmToolboxPackingTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void gsmToolboxTestPassesOnAGsmWavFile() throws Exception
	{
		File wav = folder.newFile("gsm.wav");
		FileOutputStream fos = new FileOutputStream(wav);
		// Header for 30 WAV49 blocks at 8000 Hz; each 65 byte block holds two GSM frames.
		new GsmWavFileHeader(30, 8000).writeChunk(fos);
		byte[] block = new byte[65];
		// A fixed seed gives the same blocks on every run.
		Random random = new Random(3);
		for (int i = 0; i < 30; i++)
		{
			random.nextBytes(block);
			fos.write(block);
		}
		fos.close();

		// The toolbox test prints its results; output is captured and System.out restored in
		// finally even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			GsmToolboxTest.main(new String[] { wav.getPath() });
		}
		finally
		{
			System.setOut(old);
		}
		String s = out.toString();
		assertTrue(s, s.contains("Frames Test successful") && s.contains("Blocks Test successful"));
		assertFalse(s, s.contains("failed"));
		// 60 + 30 stars are expected: for 30 blocks of two frames, one star per frame and one per
		// block.
		assertEquals(60 + 30, s.replaceAll("[^*]", "").length());
	}

	@Test
	public void frameLayoutAndSilentFrame()
	{
		// the usual GSM 06.10 silence frame
		byte[] silence = { (byte) 0xd8, 0x20, (byte) 0xa2, (byte) 0xe1, 0x5a, 0x50, 0x00, 0x49, 0x24,
				(byte) 0x92, 0x49, 0x24, 0x50, 0x00, 0x49, 0x24, (byte) 0x92, 0x49, 0x24, 0x50, 0x00,
				0x49, 0x24, (byte) 0x92, 0x49, 0x24, 0x50, 0x00, 0x49, 0x24, (byte) 0x92, 0x49, 0x24 };
		assertArrayEquals(silence, GsmToolbox.BLANK_GSM_FRAME);

		// 8 LAR codes, 4 subframes each for Nc, Mc, bc and xmaxc, and 13 * 4 = 52 xmc pulses.
		int[] LARc = new int[8], Nc = new int[4], Mc = new int[4], bc = new int[4], xmaxc = new int[4], xmc = new int[52];
		GsmToolbox.unpackFrame(silence, LARc, Nc, Mc, bc, xmaxc, xmc);
		assertArrayEquals(new int[] { 32, 32, 20, 11, 8, 5, 3, 2 }, LARc);
		assertArrayEquals(new int[] { 40, 40, 40, 40 }, Nc);
		assertEquals(0, xmaxc[3]);
		assertEquals(4, xmc[51]);
	}
}

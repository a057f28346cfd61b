package com.cyvarel.media.packing.wav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.packing.au.MuLawAuFileHeader;
import com.cyvarel.media.packing.au.test.ParseAuHeader;
import com.cyvarel.media.packing.wav.test.ParseWavHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** WAV header writing and reading back, and the two header printing mains. */
public class WavFileHeaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pcmHeaderRoundTripStopsAtFirstDataByte() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new PcmWavFileHeader(1000, 16, 8000, 2).writeChunk(baos);
		// This byte after the header lets the test check that reading stops at the first data
		// byte.
		baos.write(0x5a);
		ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());

		PcmWavFileHeader header = new PcmWavFileHeader(bis);
		assertEquals(0x5a, bis.read());
		// 48 bytes of chunk data plus the 12-byte RIFF/WAVE header make 60.
		assertEquals(60, header.getChunkData().length + 12);
		assertEquals(1, header.getFormatChunk().getEncoding());
		assertEquals(2, header.getFormatChunk().getChannels());
		assertEquals(8000, header.getFormatChunk().getSampleRate());
		// 8000 Hz * 2 channels * 2 bytes = 32000 bytes per second, in blocks of 4.
		assertEquals(32000, header.getFormatChunk().getAvgBytesPerSec());
		assertEquals(4, header.getFormatChunk().getBlockSize());
		assertEquals(16, header.getFormatChunk().getBitsPerSample());
		// 1000 bytes / 4 bytes per frame = 250 samples.
		assertEquals(250, header.getFactChunk().getSampleLength());
		assertEquals(1000, header.getDataChunk().getDataSize());
	}

	@Test
	public void gsmHeaderRoundTripFromBytes() throws Exception
	{
		byte[] b = new byte[100];
		assertEquals(60, new GsmWavFileHeader(10, 8000).writeChunk(b, 0));
		try
		{
			// One byte short of the 60-byte header.
			new GsmWavFileHeader(b, 0, 59);
			fail("incomplete header accepted");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// waits for more bytes
		}
		GsmWavFileHeader header = new GsmWavFileHeader(b, 0, 100);
		assertEquals(48, header.getChunkData().length);
		assertEquals(49, header.getFormatChunk().getEncoding());
		assertEquals(65, header.getFormatChunk().getBlockSize());
		// The fact chunk gives 320 samples per 65-byte block: 8000 / 320 = 25 blocks per second,
		// and 25 * 65 = 1625.
		assertEquals(1625, header.getFormatChunk().getAvgBytesPerSec());
		assertEquals(3200, header.getFactChunk().getSampleLength());
		// 10 blocks * 65 bytes = 650.
		assertEquals(650, header.getDataChunk().getDataSize());
		try
		{
			new PcmWavFileHeader(b, 0, 100);
			fail("GSM header taken as PCM");
		}
		catch (BadFileFormatException e)
		{
			// not PCM
		}
	}

	@Test
	public void adpcmHeadersCarryCoefficientsAndSampleCounts() throws Exception
	{
		byte[] b = new byte[100];
		// Mono MS ADPCM with 256-byte blocks; each block holds 2 + 2 * (256 - 7) = 500 samples.
		new MsAdpcmWavFileHeader(2 * 256, 8000, 1, 256).writeChunk(b, 0);
		WavFileHeader ms = new MsAdpcmWavFileHeader(b, 0, b.length);
		// extendedData is private and read by reflection, so renaming the field breaks this test.
		Field extended = WavFormatChunk.class.getDeclaredField("extendedData");
		extended.setAccessible(true);
		byte[] ext = (byte[]) extended.get(ms.getFormatChunk());
		// Samples per block (2 bytes), coefficient count (2) and 7 coefficient pairs (28) make 32
		// bytes.
		assertEquals(32, ext.length);
		int[] coefs = MsAdpcmWavFileHeader.extractACoefs(ext);
		assertEquals(java.util.Arrays.toString(MsAdpcmWavFileHeader.DEFAULT_A_COEFS), java.util.Arrays.toString(coefs));
		assertEquals(2 * 500, ms.getFactChunk().getSampleLength());

		// At 4 bits per sample: 4000 bytes per second at 8000 Hz, and 640 bytes hold 1280 samples.
		G72xWavFileHeader g721 = new G72xWavFileHeader(10 * 64, 4, 8000, 1, 0);
		assertEquals(64, g721.getFormatChunk().getEncoding());
		assertEquals(4000, g721.getFormatChunk().getAvgBytesPerSec());
		assertEquals(10 * 128, g721.getFactChunk().getSampleLength());
	}

	/**
	 * The finally block puts System.out back even when a main throws.
	 */
	private String runMain(boolean wav, File file) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			if (wav)
				ParseWavHeader.main(new String[] { file.getPath() });
			else
				ParseAuHeader.main(new String[] { file.getPath() });
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void parseMainsPrintHeadersAndRefuseOtherFiles() throws Exception
	{
		File wav = folder.newFile("t.wav");
		File au = folder.newFile("t.au");
		FileOutputStream fos = new FileOutputStream(wav);
		// One second at 8000 Hz, one byte per sample.
		new MuLawWavFileHeader(8000, 8000, 1).writeChunk(fos);
		fos.write(new byte[8000]);
		fos.close();
		fos = new FileOutputStream(au);
		fos.write(new MuLawAuFileHeader(8000, 8000, 1, "tone").getBytes());
		fos.write(new byte[8000]);
		fos.close();

		String s = runMain(true, wav);
		assertTrue(s, s.contains("Format tag:          7") && s.contains("Data size:           8000"));
		s = runMain(false, au);
		assertTrue(s, s.contains("Audio file encoding: 1") && s.contains("Comment:             tone"));
		// Given the other format's file, each main must print "header error".
		assertTrue(runMain(true, au).contains("header error"));
		assertTrue(runMain(false, wav).contains("header error"));
	}
}

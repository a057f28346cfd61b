package com.cyvarel.media.filters.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.MediaFormat;
import com.cyvarel.media.MediaFormatFactory;
import com.cyvarel.media.filters.FilterFactory;
import com.cyvarel.media.filters.FilterFactoryTest;
import com.cyvarel.media.filters.audio.test.TestSpeexStreams;
import com.cyvarel.media.packing.ogg.test.ParseSpeexHeader;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;
import com.cyvarel.media.packing.wav.WavFileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Speex and GSM jobs of the media library. */
public class SpeexGsmStreamsTest
{
	/**
	 * Each test gets its own scratch directory, so file names can repeat across tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Mono WAV of n 16-bit samples of a 440 Hz tone. The tests expect its peak near 8000 and two
	 * zero crossings per cycle.
	 */
	static byte[] pcmWav(int rate, int n)
	{
		return FilterFactoryTest.wav(FilterFactoryTest.littleEndian(FilterFactoryTest.tone(n, rate, 440, 8000), 1), rate, 1);
	}

	/** Zero crossings and peak of the samples after the header. */
	static int[] crossingsAndPeak(byte[] wav, int from) throws Exception
	{
		// Parsing the header only measures its length: the bytes it consumed are wav.length minus
		// what is still available.
		ByteArrayInputStream bis = new ByteArrayInputStream(wav);
		new WavFileHeader(bis);
		// from skips leading data bytes. For example, 1600 bytes are 800 samples, which is 0.1 s
		// at 8000 Hz.
		int base = wav.length - bis.available() + from;
		int max = 0;
		// The i + 1 bound drops an odd trailing byte.
		for (int i = base; i + 1 < wav.length; i += 2)
			max = Math.max(max, FilterFactoryTest.sample(wav, i, false));
		return new int[] { FilterFactoryTest.zeroCrossings(wav, base, wav.length, 2), max };
	}

	/**
	 * Captures what main prints. The finally block puts System.out back even if main throws.
	 */
	static String runMain(Runnable main)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void pcmWavToOggSpeexAndBack() throws Exception
	{
		FilterFactory ff = FilterFactoryTest.library();
		byte[] wav = pcmWav(8000, 8000);
		MediaFormat pcm = MediaFormatFactory.getAudioFormat(12, 2, 1, 8000, -1);
		MediaFormat spx = MediaFormatFactory.getAudioFormat(25, 62, 1, 8000, -1);
		final byte[] ogg = FilterFactoryTest.readAll(ff.getFilterInputStream(pcm, spx, new ByteArrayInputStream(wav)));
		assertEquals("OggS", new String(ogg, 0, 4, "US-ASCII"));

		final File file = folder.newFile("t.spx");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(ogg);
		fos.close();
		String s = runMain(new Runnable()
		{
			public void run()
			{
				ParseSpeexHeader.main(new String[] { file.getPath() });
			}
		});
		assertTrue(s, s.contains("Sample rate:         8000") && s.contains("Variable bitrate:    false"));

		MediaFormat back = MediaFormatFactory.getAudioFormat(12, 2, 1, 8000, -1);
		byte[] result = FilterFactoryTest.readAll(ff.getFilterInputStream(spx, back, new ByteArrayInputStream(ogg)));
		int[] cp = crossingsAndPeak(result, 1600);
		// The 60-byte header and the 1600 skipped bytes are excluded. 8000 input samples minus 800
		// skipped gives about 7200, give or take 160.
		int samples = (result.length - 60 - 1600) / 2;
		assertTrue("samples " + samples, Math.abs(samples - 7200) <= 160);
		// A 440 Hz tone crosses zero twice per cycle, so 7200 samples give 2 * 440 * 7200 / 8000 =
		// 792.
		assertTrue("crossings " + cp[0], Math.abs(cp[0] - 2 * 440 * samples / 8000) < 20);
		// The codec is lossy, so the peak only has to be within 2000 of 8000.
		assertTrue("level " + cp[1], Math.abs(cp[1] - 8000) < 2000);
	}

	@Test
	public void bufferedFactoryBuildsTheSpeexFilters() throws Exception
	{
		AudioFormat pcm = MediaFormatFactory.getAudioFormat(1, 2, 1, 8000, -1).getAudioFormat();
		AudioFormat spx = MediaFormatFactory.getAudioFormat(25, 62, 1, 8000, -1).getAudioFormat();
		com.cyvarel.media.filters.InputStreamFactory factory = FilterFactoryTest.library().getInputStreamFactory(pcm, spx);
		factory.setDefaultBufferSize(4096);
		// Raw samples with no WAV header: 1600 samples, 0.2 s at 8000 Hz.
		byte[] raw = FilterFactoryTest.littleEndian(FilterFactoryTest.tone(1600, 8000, 440, 8000), 1);
		byte[] ogg = FilterFactoryTest.readAll(factory.getFilterInputStream(new ByteArrayInputStream(raw)));
		assertEquals("OggS", new String(ogg, 0, 4, "US-ASCII"));
	}

	@Test
	public void rawSpeexRoundTripOfTestSpeexStreams() throws Exception
	{
		final File in = folder.newFile("in.wav");
		final File out = new File(folder.getRoot(), "out.wav");
		FileOutputStream fos = new FileOutputStream(in);
		fos.write(pcmWav(16000, 16000));
		fos.close();
		runMain(new Runnable()
		{
			public void run()
			{
				try
				{
					TestSpeexStreams.main(new String[] { in.getPath(), out.getPath() });
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		byte[] result = FilterFactoryTest.readAll(new FileInputStream(out));
		// The decoded file must be exactly as long as the input.
		assertEquals(in.length(), result.length);
		int[] cp = crossingsAndPeak(result, 3200);
		// 16000 samples minus the 1600 skipped (3200 bytes) leave 14400, so 2 * 440 * 14400 /
		// 16000 = 792 crossings.
		assertTrue("crossings " + cp[0], Math.abs(cp[0] - 2 * 440 * 14400 / 16000) < 20);
		assertTrue("level " + cp[1], Math.abs(cp[1] - 8000) < 2000);
	}

	/**
	 * A hanging stream fails after 20 s instead of stalling the build.
	 */
	@Test(timeout = 20000)
	public void gsmWavToPureGsmAndBack() throws Exception
	{
		// A 60-byte header plus 20 blocks of 65 bytes; each block holds two 33-byte frames.
		byte[] wav = new byte[60 + 65 * 20];
		new GsmWavFileHeader(20, 8000).writeChunk(wav, 0);
		byte[] frame1 = new byte[33], frame2 = new byte[33];
		// A fixed seed keeps the frame data the same on every run.
		Random random = new Random(7);
		for (int i = 0; i < 20; i++)
		{
			random.nextBytes(frame1);
			random.nextBytes(frame2);
			// Only the low nibble of the first byte is random; the high nibble stays 0xD.
			frame1[0] = (byte) (0xd0 | (frame1[0] & 0x0f));
			frame2[0] = (byte) (0xd0 | (frame2[0] & 0x0f));
			com.cyvarel.media.codecs.audio.gsm.GsmFrames2WavBlockMapper.map(frame1, 0, frame2, 0, wav, 60 + 65 * i);
		}

		AudioFormat gsmWav = MediaFormatFactory.getAudioFormat(12, 41, 1, 8000, -1).getAudioFormat();
		AudioFormat gsm = MediaFormatFactory.getAudioFormat(1, 42, 1, 8000, -1).getAudioFormat();
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		OutputStream os = FilterFactoryTest.library().getFilterOutputStream(gsmWav, gsm, frames);
		// 100-byte writes split the header and the blocks across calls.
		for (int i = 0; i < wav.length; i += 100)
			os.write(wav, i, Math.min(100, wav.length - i));
		os.close();
		// 20 blocks of 2 frames make 40 frames, 1320 bytes.
		assertEquals(40 * 33, frames.size());
		AudioFormat pure = ((GsmWav2PureGsmOutputStream) os).getAudioFormat();
		assertEquals(40 * 33, pure.getDataSize());

		ByteArrayOutputStream again = new ByteArrayOutputStream();
		OutputStream back = new PureGsm2GsmWavOutputStream(again, pure);
		// The last frame arrives in two writes, 10 + 23 = 33 bytes.
		back.write(frames.toByteArray(), 0, 33 * 39 + 10);
		back.write(frames.toByteArray(), 33 * 39 + 10, 23);
		back.close();
		// The round trip must rebuild the WAV byte for byte, header included.
		assertArrayEquals(wav, again.toByteArray());

		// an incomplete last frame is refused at close
		back = new PureGsm2GsmWavOutputStream(new ByteArrayOutputStream(), pure);
		// Only 5 bytes of the 40th frame are written.
		back.write(frames.toByteArray(), 0, 33 * 39 + 5);
		try
		{
			back.close();
			fail("incomplete GSM frame accepted");
		}
		catch (IOException e)
		{
			// refused
		}
	}
}

package com.cyvarel.media.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.MediaFormat;
import com.cyvarel.media.MediaFormatFactory;
import com.cyvarel.media.codecs.audio.g711.ALawToolbox;
import com.cyvarel.media.codecs.audio.g711.MuLawToolbox;
import com.cyvarel.media.filters.dsp.AdvancedDownsamplingInputStream;
import com.cyvarel.media.packing.au.AuFileHeader;
import com.cyvarel.media.packing.au.MuLawAuFileHeader;
import com.cyvarel.media.packing.wav.ALawWavFileHeader;
import com.cyvarel.media.packing.wav.PcmWavFileHeader;
import com.cyvarel.media.packing.wav.WavFileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * The conversions of the media library, through a FilterFactory built as
 * clients/test/FooApplet builds it (filterslib.txt from the classpath).
 */
public class FilterFactoryTest
{
	private FilterFactory filterFactory;

	@Before
	public void loadLibrary() throws IOException
	{
		filterFactory = library();
	}

	/** A FilterFactory on filterslib.txt from the classpath. */
	public static FilterFactory library() throws IOException
	{
		Properties filterlib = new Properties();
		filterlib.load(FilterFactoryTest.class.getClassLoader().getResourceAsStream("filterslib.txt"));
		return new FilterFactory(filterlib);
	}

	/** A sine tone of n 16 bit samples. */
	public static short[] tone(int n, int rate, double freq, int amplitude)
	{
		short[] s = new short[n];
		for (int i = 0; i < n; i++)
			s[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * freq * i / rate));
		return s;
	}

	public static byte[] littleEndian(short[] s, int channels)
	{
		byte[] b = new byte[s.length * 2 * channels];
		for (int i = 0, k = 0; i < s.length; i++)
			for (int c = 0; c < channels; c++)
			{
				b[k++] = (byte) s[i];
				b[k++] = (byte) (s[i] >> 8);
			}
		return b;
	}

	public static short sample(byte[] b, int off, boolean bigEndian)
	{
		return bigEndian ? (short) ((b[off] << 8) | (b[off + 1] & 0xff))
				: (short) ((b[off] & 0xff) | (b[off + 1] << 8));
	}

	public static byte[] concat(byte[] a, byte[] b)
	{
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** A PCM .wav file of the 16 bit samples. */
	public static byte[] wav(byte[] data, int rate, int channels)
	{
		byte[] file = new byte[60 + data.length];
		new PcmWavFileHeader(data.length, 16, rate, channels).writeChunk(file, 0);
		System.arraycopy(data, 0, file, 60, data.length);
		return file;
	}

	public static byte[] readAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = is.read(b)) > 0; )
			out.write(b, 0, n);
		is.close();
		return out.toByteArray();
	}

	public static int zeroCrossings(byte[] b, int off, int end, int step)
	{
		int z = 0;
		for (int i = off + step; i + 1 < end; i += step)
			if ((sample(b, i - step, false) < 0) != (sample(b, i, false) < 0))
				z++;
		return z;
	}

	@Test
	public void muLawAu8kToPcmWav16k() throws Exception
	{
		short[] pcm = tone(8000, 8000, 440, 8000);
		byte[] ulaw = new byte[pcm.length];
		MuLawToolbox.mapPcm16LittleEndian2MuLaw(littleEndian(pcm, 1), 0, ulaw, 0, pcm.length);
		byte[] file = concat(new MuLawAuFileHeader(ulaw.length, 8000, 1, "").getBytes(), ulaw);

		MediaFormat in = MediaFormatFactory.getAudioFormat(11, 12, 1, 8000, -1);
		MediaFormat out = MediaFormatFactory.getAudioFormat(12, 2, 1, 16000, -1);
		byte[] result = readAll(filterFactory.getFilterInputStream(in, out, new ByteArrayInputStream(file)));

		ByteArrayInputStream bis = new ByteArrayInputStream(result);
		WavFileHeader header = new WavFileHeader(bis);
		assertEquals(1, header.getFormatChunk().getEncoding());
		assertEquals(16000, header.getFormatChunk().getSampleRate());
		assertEquals(16, header.getFormatChunk().getBitsPerSample());
		assertEquals(4 * ulaw.length, header.getDataChunk().getDataSize());
		assertEquals(4 * ulaw.length, bis.available());
		assertEquals(4 * ulaw.length, out.getAudioFormat().getDataSize());

		int base = result.length - bis.available();
		for (int i = 0; i < ulaw.length; i++)
			assertEquals(MuLawToolbox.muLaw2Linear(ulaw[i]), sample(result, base + 4 * i + 2, false));
	}

	@Test
	public void stereoPcmWav44kToMonoWav8k() throws Exception
	{
		short[] pcm = tone(44100, 44100, 440, 10000);
		byte[] file = wav(littleEndian(pcm, 2), 44100, 2);

		MediaFormat in = MediaFormatFactory.getAudioFormat(12, 2, 2, 44100, -1);
		MediaFormat out = MediaFormatFactory.getAudioFormat(12, 2, 1, 8000, -1);
		// from a source that delivers a few bytes per read
		byte[] result = readAll(filterFactory.getFilterInputStream(in, out, BufferedFilterTest.trickle(file, 3)));

		ByteArrayInputStream bis = new ByteArrayInputStream(result);
		WavFileHeader header = new WavFileHeader(bis);
		assertEquals(1, header.getFormatChunk().getChannels());
		assertEquals(8000, header.getFormatChunk().getSampleRate());
		int size = header.getDataChunk().getDataSize();
		assertEquals(size, bis.available());
		// 44100 Hz taken as 8018 Hz (x2/11): one second of sound
		assertEquals(2 * 44100 * 2 / 11, size);

		int base = result.length - size;
		int z = zeroCrossings(result, base, result.length, 2);
		assertTrue("crossings " + z, Math.abs(z - 880) < 10);
		int max = 0;
		for (int i = base + size / 2; i < result.length; i += 2)
			max = Math.max(max, sample(result, i, false));
		assertTrue("level " + max, Math.abs(max - 10000) < 1000);
	}

	@Test
	public void stereoWavToMonoWavAtTheSameRate() throws Exception
	{
		byte[] file = wav(littleEndian(tone(8000, 8000, 440, 8000), 2), 8000, 2);
		MediaFormat in = MediaFormatFactory.getAudioFormat(12, 2, 2, 8000, -1);
		MediaFormat out = MediaFormatFactory.getAudioFormat(12, 2, 1, 8000, -1);
		byte[] result = readAll(filterFactory.getFilterInputStream(in, out, new ByteArrayInputStream(file)));
		assertEquals(60 + 16000, result.length);
		assertEquals(1, new WavFileHeader(new ByteArrayInputStream(result)).getFormatChunk().getChannels());
	}

	@Test
	public void conversionsOpenAtOnceKeepTheirOwnFilter() throws Exception
	{
		// {in, out, other in, other out}: x2 beside x6, 16000 to 11025 beside 22050 to 16000
		int[][] rates = { { 16000, 8000, 48000, 8000 }, { 16000, 11025, 22050, 16000 } };
		for (int i = 0; i < rates.length; i++)
		{
			byte[] alone = readAll(convert(rates[i][0], rates[i][1], 1000, 10000));
			InputStream first = convert(rates[i][0], rates[i][1], 1000, 10000);
			convert(rates[i][2], rates[i][3], 1000, 10000);
			assertArrayEquals(rates[i][0] + " Hz", alone, readAll(first));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void resamplingFactorsWithoutAFilterAreRefused()
	{
		new AdvancedDownsamplingInputStream(5, 11, new ByteArrayInputStream(new byte[0]), false, false);
	}

	/** A 1 s mono PCM .wav tone at the input rate, converted to a PCM .wav at the output rate. */
	private InputStream convert(int inRate, int outRate, double freq, int amplitude) throws Exception
	{
		return filterFactory.getFilterInputStream(MediaFormatFactory.getAudioFormat(12, 2, 1, inRate, -1),
				MediaFormatFactory.getAudioFormat(12, 2, 1, outRate, -1),
				new ByteArrayInputStream(wav(littleEndian(tone(inRate, inRate, freq, amplitude), 1), inRate, 1)));
	}

	/** The sound of a 1 s mono PCM .wav tone converted to a PCM .wav at 8 kHz. */
	private byte[] pcmWavTo8k(int rate, double freq, int amplitude) throws Exception
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(readAll(convert(rate, 8000, freq, amplitude)));
		new WavFileHeader(bis);
		byte[] sound = new byte[bis.available()];
		bis.read(sound);
		return sound;
	}

	/** Level in dB of the second half of the sound, relative to a sine of the given amplitude. */
	private static double level(byte[] sound, int amplitude)
	{
		double sum = 0;
		for (int i = sound.length / 2; i + 1 < sound.length; i += 2)
			sum += sample(sound, i, false) * sample(sound, i, false);
		return 10 * Math.log10(sum / (sound.length / 4) / (amplitude * amplitude / 2.0));
	}

	@Test
	public void downsamplingTo8kRemovesTonesAbove4k() throws Exception
	{
		int[] rates = { 44100, 22050, 16000, 11025 };
		for (int i = 0; i < rates.length; i++)
		{
			assertTrue(rates[i] + " Hz: 5 kHz tone", level(pcmWavTo8k(rates[i], 5000, 10000), 10000) < -20);
			byte[] sound = pcmWavTo8k(rates[i], 1000, 10000);
			assertTrue(rates[i] + " Hz: 1 kHz tone", Math.abs(level(sound, 10000)) < 1);
			assertEquals(2000, zeroCrossings(sound, 0, sound.length, 2), 10);
		}
	}

	@Test
	public void downsamplingTo8kKeepsHalfScale() throws Exception
	{
		int[] rates = { 16000, 32000, 48000 };
		for (int i = 0; i < rates.length; i++)
		{
			byte[] sound = pcmWavTo8k(rates[i], 1000, 16384);
			int max = 0;
			for (int k = sound.length / 2; k < sound.length; k += 2)
				max = Math.max(max, sample(sound, k, false));
			assertEquals(rates[i] + " Hz: peak", 16384, max, 800);
			assertEquals(rates[i] + " Hz: level", 0, level(sound, 16384), 1);
		}
	}

	@Test
	public void aLawWavToPcmAu() throws Exception
	{
		byte[] alaw = new byte[1024];
		for (int i = 0; i < alaw.length; i++)
			alaw[i] = (byte) i;
		byte[] file = new byte[60 + alaw.length];
		new ALawWavFileHeader(alaw.length, 8000, 1).writeChunk(file, 0);
		System.arraycopy(alaw, 0, file, 60, alaw.length);

		MediaFormat in = MediaFormatFactory.getAudioFormat(12, 11, 1, 8000, -1);
		MediaFormat out = MediaFormatFactory.getAudioFormat(11, 1, 1, 8000, -1);
		byte[] result = readAll(filterFactory.getFilterInputStream(in, out, new ByteArrayInputStream(file)));

		AuFileHeader header = new AuFileHeader(result, 0, result.length);
		assertEquals(AuFileHeader.AUDIO_FILE_ENCODING_LINEAR_16, header.getEncoding());
		assertEquals(2 * alaw.length, header.getDataSize());
		int base = header.getBytes().length;
		assertEquals(base + 2 * alaw.length, result.length);
		for (int i = 0; i < alaw.length; i++)
			assertEquals(ALawToolbox.aLaw2Linear(alaw[i]), sample(result, base + 2 * i, true));
	}

	@Test
	public void pushPcmToMuLaw() throws Exception
	{
		short[] pcm = tone(1001, 8000, 440, 20000);
		AudioFormat in = MediaFormatFactory.getAudioFormat(1, 2, 1, 8000, -1).getAudioFormat();
		AudioFormat out = MediaFormatFactory.getAudioFormat(1, 12, 1, 8000, -1).getAudioFormat();
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		OutputStream os = filterFactory.getFilterOutputStream(in, out, target);
		os.write(littleEndian(pcm, 1));
		os.close();

		byte[] ulaw = target.toByteArray();
		assertEquals(pcm.length, ulaw.length);
		for (int i = 0; i < pcm.length; i++)
			assertTrue(Math.abs(MuLawToolbox.muLaw2Linear(ulaw[i]) - pcm[i]) <= 1 + Math.abs(pcm[i]) / 16);
	}

	@Test
	public void headerlessWavInputIsRefused() throws Exception
	{
		MediaFormat in = MediaFormatFactory.getAudioFormat(12, 2, 1, 8000, -1);
		MediaFormat out = MediaFormatFactory.getAudioFormat(12, 2, 1, 16000, -1);
		byte[] raw = littleEndian(tone(800, 8000, 440, 1000), 1);
		try
		{
			filterFactory.getFilterInputStream(in, out, new ByteArrayInputStream(raw));
			fail("raw PCM accepted as a .wav file");
		}
		catch (InstantiationException e)
		{
			assertEquals("Could not read header from given InputStream", e.getMessage());
		}
	}
}

package com.cyvarel.media.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvarel.media.MediaFormat;
import com.cyvarel.media.MediaFormatFactory;
import com.cyvarel.media.filters.audio.ChangeEndianInputStream;
import com.cyvarel.media.filters.dsp.InterpolationInputStream;
import com.cyvarel.media.filters.dsp.SubSamplingInputStream;
import com.cyvarel.media.packing.wav.WavFileHeader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * The contract of the buffered filter bases, and the filters that lost or
 * cut data.
 */
public class BufferedFilterTest
{
	/** A source that delivers at most max bytes per read. */
	static InputStream trickle(byte[] data, final int max)
	{
		// Only the array read is capped, so filters see short reads of at most max bytes.
		return new ByteArrayInputStream(data)
		{
			public synchronized int read(byte[] b, int off, int len)
			{
				return super.read(b, off, Math.min(len, max));
			}
		};
	}

	@Test
	public void readSkipMarkAndInsertData() throws IOException
	{
		byte[] data = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// One byte per read; the output swaps each 16 bit pair: 2 1 4 3 6 5 8 7.
		ChangeEndianInputStream is = new ChangeEndianInputStream(trickle(data, 1), 16);
		is.insertData(new byte[] { 9, 9 }, true);
		// The inserted 9 9 come out before the swapped source.
		assertEquals(9, is.read());
		assertEquals(9, is.read());
		assertEquals(2, is.read());
		is.mark(16);
		// Skip may skip fewer bytes than asked: here only the 1 left in the current pair.
		assertEquals(1, is.skip(5));
		byte[] b = new byte[3];
		assertEquals(3, is.read(b));
		assertArrayEquals(new byte[] { 4, 3, 6 }, b);
		is.reset();
		// After reset the stream is back after the 2; skipping one sample drops 1 and 4.
		assertEquals(1, is.skipSamples(1));
		is.insertData(new byte[] { 0 }, false);
		b = new byte[8];
		assertEquals(6, is.read(b, 0, 8));
		// The 0 inserted with false comes out after 5; only six bytes are written, so the last two
		// stay 0.
		assertArrayEquals(new byte[] { 3, 6, 5, 0, 8, 7, 0, 0 }, b);
		assertEquals(-1, is.read(b));
		is.close();
		// After close, available must throw.
		try
		{
			is.available();
			fail("available() on a closed stream");
		}
		catch (IOException e)
		{
			// closed
		}
	}

	@Test
	public void interpolationKeepsTheChunksPendingAtTheEnd() throws IOException
	{
		byte[] data = FilterFactoryTest.littleEndian(FilterFactoryTest.tone(1003, 8000, 440, 1000), 1);
		InterpolationInputStream is = new InterpolationInputStream(new ByteArrayInputStream(data), 2, 4);
		// 1003 samples are 2006 bytes; the stream reports and delivers 4 * 1003 bytes, twice the
		// input.
		assertEquals(4 * 1003, is.totalRead(data.length));
		byte[] out = FilterFactoryTest.readAll(is);
		assertEquals(4 * 1003, out.length);
		// The last output sample equals the last input sample, at byte 2 * 1002, so the end is not
		// cut.
		assertEquals(FilterFactoryTest.sample(data, 2 * 1002, false), FilterFactoryTest.sample(out, out.length - 2, false));
	}

	@Test
	public void subSamplingKeepsDataOfSmallReads() throws IOException
	{
		byte[] data = new byte[2000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		// Reads of 3 bytes never line up with the 4 byte groups; the filter keeps the first 2
		// bytes of every 4.
		byte[] out = FilterFactoryTest.readAll(new SubSamplingInputStream(trickle(data, 3), 2, 4));
		assertEquals(1000, out.length);
		for (int i = 0; i < out.length; i++)
			assertEquals(data[4 * (i / 2) + i % 2], out[i]);
	}

	@Test
	public void resampling22050To16000() throws Exception
	{
		byte[] file = FilterFactoryTest.wav(FilterFactoryTest.littleEndian(FilterFactoryTest.tone(22050, 22050, 440, 1000), 1),
				22050, 1);

		MediaFormat in = MediaFormatFactory.getAudioFormat(12, 2, 1, 22050, -1);
		MediaFormat out = MediaFormatFactory.getAudioFormat(12, 2, 1, 16000, -1);
		byte[] result = FilterFactoryTest.readAll(new FilterFactory(new Properties())
				.getFilterInputStream(in, out, new ByteArrayInputStream(file)));

		ByteArrayInputStream bis = new ByteArrayInputStream(result);
		WavFileHeader header = new WavFileHeader(bis);
		// x3/4: 22050 Hz taken as 16537 Hz
		assertEquals(2 * (22050 * 3 / 4), header.getDataChunk().getDataSize());
		// The data size in the header must match the bytes that follow it.
		assertEquals(header.getDataChunk().getDataSize(), bis.available());
	}
}

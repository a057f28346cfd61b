package com.cyvarel.media.codecs.audio.g711;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** G.711 values from the standard tables, and round trips. */
public class G711Test
{
	@Test
	public void muLawKnownValuesAndRoundTrip()
	{
		// Codes are stored inverted: 0x00 is the most negative value, 0x80 the most positive, 0xff
		// zero.
		assertEquals(-32124, MuLawToolbox.muLaw2Linear((byte) 0x00));
		assertEquals(32124, MuLawToolbox.muLaw2Linear((byte) 0x80));
		assertEquals(0, MuLawToolbox.muLaw2Linear((byte) 0xff));
		assertEquals(-8, MuLawToolbox.muLaw2Linear((byte) 0x7e));
		assertEquals((byte) 0xff, MuLawToolbox.linear2MuLaw(0));
		assertEquals((byte) 0x80, MuLawToolbox.linear2MuLaw(32767));
		assertEquals((byte) 0x00, MuLawToolbox.linear2MuLaw(-32768));
		for (int c = 0; c < 256; c++)
			if (c != 0x7f) // -0 is coded as +0
				assertEquals((byte) c, MuLawToolbox.linear2MuLaw(MuLawToolbox.muLaw2Linear((byte) c)));
	}

	@Test
	public void aLawKnownValues()
	{
		// 0xd5 and 0x55 are the smallest magnitudes, +8 and -8; 0xaa and 0x2a the largest.
		assertEquals(8, ALawToolbox.aLaw2Linear((byte) 0xd5));
		assertEquals(-8, ALawToolbox.aLaw2Linear((byte) 0x55));
		assertEquals(32256, ALawToolbox.aLaw2Linear((byte) 0xaa));
		assertEquals(-32256, ALawToolbox.aLaw2Linear((byte) 0x2a));
		assertEquals(1008, ALawToolbox.aLaw2Linear((byte) 0xfa));
	}

	@Test
	public void decodersRunInPlace()
	{
		byte[] b = new byte[8];
		b[0] = (byte) 0xaa;
		b[1] = (byte) 0xd5;
		b[2] = (byte) 0x2a;
		b[3] = (byte) 0x55;
		// Source and destination are one array: four A-law bytes expand to eight PCM bytes, so
		// decoding must not overwrite bytes still to be read.
		ALawToolbox.mapALaw2Pcm16LittleEndian(b, 0, b, 0, 4);
		short[] expected = { 32256, 8, -32256, -8 };
		for (int i = 0; i < 4; i++)
			assertEquals(expected[i], (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8)));
	}
}

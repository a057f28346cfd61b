package com.cyvarel.media.codecs.audio.adpcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** DVI ADPCM coding of a tone. */
public class DviAdpcmToolboxTest
{
	@Test
	public void threeBitRoundTripKeepsTone()
	{
		// the data zone of a 256 byte mono block: 673 samples in 252 bytes
		int[] pcm = new int[DviAdpcmToolbox.calculateSamplesPerBlock(3, 1, 256)];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (int) Math.round(8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
		// 672 samples of 3 bits fill 252 bytes; the first sample rides in the block header, hence
		// 673.
		byte[] code = new byte[252];
		int[] decoded = new int[pcm.length];
		int index = DviAdpcmToolbox.encodeData3bit(pcm, code, 0);
		// Decoding starts from pcm[0], the header sample, and must end on the step index the
		// encoder returned.
		assertEquals(index, DviAdpcmToolbox.decodeData3bit(code, decoded, pcm[0], 0));

		// after the first step sizes have adapted, the error is 20 dB below the tone
		double tone = 0;
		double error = 0;
		for (int i = 100; i < pcm.length; i++)
		{
			tone += (double) pcm[i] * pcm[i];
			error += (double) (decoded[i] - pcm[i]) * (decoded[i] - pcm[i]);
		}
		// An error power below a hundredth of the tone power is 20 dB down.
		assertTrue("tone " + tone + ", error " + error, error < tone / 100);
	}
}

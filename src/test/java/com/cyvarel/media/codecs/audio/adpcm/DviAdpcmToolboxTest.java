package com.cyvarel.media.codecs.audio.adpcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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
		byte[] code = new byte[252];
		int[] decoded = new int[pcm.length];
		int index = DviAdpcmToolbox.encodeData3bit(pcm, code, 0);
		assertEquals(index, DviAdpcmToolbox.decodeData3bit(code, decoded, pcm[0], 0));

		// after the first step sizes have adapted, the error is 20 dB below the tone
		double tone = 0;
		double error = 0;
		for (int i = 100; i < pcm.length; i++)
		{
			tone += (double) pcm[i] * pcm[i];
			error += (double) (decoded[i] - pcm[i]) * (decoded[i] - pcm[i]);
		}
		assertTrue("tone " + tone + ", error " + error, error < tone / 100);
	}

	@Test
	public void stereoBlockDecodesToTheFirstChannel() throws Exception
	{
		// one 512 byte stereo block: a tone on the left, silence on the right
		int n = DviAdpcmToolbox.calculateSamplesPerBlock(4, 2, 512);
		int[] pcm = new int[2 * n];
		for (int i = 0; i < n; i++)
			pcm[2 * i] = (int) Math.round(8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
		ByteArrayOutputStream code = new ByteArrayOutputStream();
		DviAdpcmToolbox.encode4bit(pcm, code, 512, 2);
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		DviAdpcmToolbox.decode4bit(new ByteArrayInputStream(code.toByteArray()), new DataOutputStream(decoded), 512, 2);

		assertEquals(4 * n, decoded.size());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(decoded.toByteArray()));
		double tone = 0;
		double error = 0;
		for (int i = 0; i < n; i++)
		{
			int d = in.readInt();
			if (i < 100)
				continue;
			tone += (double) pcm[2 * i] * pcm[2 * i];
			error += (double) (d - pcm[2 * i]) * (d - pcm[2 * i]);
		}
		assertTrue("tone " + tone + ", error " + error, error < tone / 100);
	}
}

package com.cyvarel.media.codecs.audio.g711;

/**
 * G.711 mu-law coding of 16 bit little endian PCM, both ways.
 */
public class MuLawToolbox
{
	private static final int BIAS = 0x84;

	private static final int CLIP = 32635;

	/**
	 * Returns the 16 bit linear value of a mu-law byte (ITU-T G.711).
	 */
	public static int muLaw2Linear(byte ulaw)
	{
		int u = ~ulaw & 0xff;
		int t = (((u & 0x0f) << 3) + BIAS) << ((u & 0x70) >> 4);

		return ((u & 0x80) != 0) ? (BIAS - t) : (t - BIAS);
	}

	/**
	 * Returns the mu-law byte of a 16 bit linear value (ITU-T G.711).
	 */
	public static byte linear2MuLaw(int pcm)
	{
		int mask = 0xff;
		if (pcm < 0)
		{
			pcm = -pcm;
			mask = 0x7f;
		}
		if (pcm > CLIP)
			pcm = CLIP;
		pcm += BIAS;

		int seg = 0;
		for (int v = pcm >> 8; v > 0 && seg < 7; v >>= 1)
			seg++;

		return (byte) (((seg << 4) | ((pcm >> (seg + 3)) & 0x0f)) ^ mask);
	}

	/**
	 * Decodes nSamples mu-law bytes into 16 bit little endian PCM samples.
	 * The source and the target may be the same array at the same offset:
	 * the samples are decoded from the last one back.
	 *
	 * @param 	src 		the mu-law bytes
	 * @param 	srcOff 		the first mu-law byte
	 * @param 	dst 		the target array (2 bytes per sample)
	 * @param 	dstOff 		the first target byte
	 * @param 	nSamples 	the number of samples
	 */
	public static void mapMuLaw2Pcm16LittleEndian(byte[] src, int srcOff,
			byte[] dst, int dstOff, int nSamples)
	{
		for (int i = nSamples - 1; i >= 0; i--)
		{
			int s = muLaw2Linear(src[srcOff + i]);
			dst[dstOff + 2 * i] = (byte) s;
			dst[dstOff + 2 * i + 1] = (byte) (s >> 8);
		}
	}

	/**
	 * Encodes nSamples 16 bit little endian PCM samples into mu-law bytes.
	 *
	 * @param 	pcm 		the PCM bytes (2 per sample)
	 * @param 	pcmOff 		the first PCM byte
	 * @param 	ulaw 		the target array
	 * @param 	ulawOff 	the first target byte
	 * @param 	nSamples 	the number of samples
	 */
	public static void mapPcm16LittleEndian2MuLaw(byte[] pcm, int pcmOff,
			byte[] ulaw, int ulawOff, int nSamples)
	{
		for (int i = 0; i < nSamples; i++)
		{
			int s = (short) ((pcm[pcmOff + 2 * i] & 0xff) | (pcm[pcmOff + 2 * i + 1] << 8));
			ulaw[ulawOff + i] = linear2MuLaw(s);
		}
	}
}

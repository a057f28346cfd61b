package com.cyvarel.media.codecs.audio.g711;

/**
 * G.711 A-law decoding to 16 bit little endian PCM.
 */
public class ALawToolbox
{
	/**
	 * Returns the 16 bit linear value of an A-law byte (ITU-T G.711).
	 */
	public static int aLaw2Linear(byte alaw)
	{
		int a = (alaw ^ 0x55) & 0xff;
		int t = (a & 0x0f) << 4;
		int seg = (a & 0x70) >> 4;

		if (seg == 0)
			t += 8;
		else
			t = (t + 0x108) << (seg - 1);

		return ((a & 0x80) != 0) ? t : -t;
	}

	/**
	 * Decodes nSamples A-law bytes into 16 bit little endian PCM samples.
	 * The source and the target may be the same array at the same offset:
	 * the samples are decoded from the last one back.
	 *
	 * @param 	src 		the A-law bytes
	 * @param 	srcOff 		the first A-law byte
	 * @param 	dst 		the target array (2 bytes per sample)
	 * @param 	dstOff 		the first target byte
	 * @param 	nSamples 	the number of samples
	 */
	public static void mapALaw2Pcm16LittleEndian(byte[] src, int srcOff,
			byte[] dst, int dstOff, int nSamples)
	{
		for (int i = nSamples - 1; i >= 0; i--)
		{
			int s = aLaw2Linear(src[srcOff + i]);
			dst[dstOff + 2 * i] = (byte) s;
			dst[dstOff + 2 * i + 1] = (byte) (s >> 8);
		}
	}
}

package com.cyvarel.lib.codecs.audio.gsm;

import com.cyvarel.media.codecs.audio.gsm.GsmFrames2WavBlockMapper;
import com.cyvarel.media.codecs.audio.gsm.GsmWavBlock2FramesMapper;

/**
 * Packing and unpacking of the coded parameters of GSM 06.10 full rate
 * frames (33 bytes) and WAV49 blocks (65 bytes, two frames).
 */
public class GsmToolbox
{
	/** The bit widths of the 8 LARc parameters. */
	private static final int[] LAR_BITS = { 6, 6, 5, 5, 4, 4, 3, 3 };

	/**
	 * The LARc values whose decoded log area ratios are (nearly) 0: a flat
	 * synthesis filter.
	 */
	private static final int[] LAR_FLAT = { 32, 32, 20, 11, 8, 5, 3, 2 };

	/**
	 * A silent frame: flat filter, no long term gain, the smallest
	 * excitation (xmaxc 0, every xmc 4).
	 */
	public static final byte[] BLANK_GSM_FRAME = blankFrame();

	private static byte[] blankFrame()
	{
		int[] xmc = new int[52];
		java.util.Arrays.fill(xmc, 4);
		byte[] frame = new byte[33];
		packFrame(LAR_FLAT, new int[] { 40, 40, 40, 40 }, new int[4], new int[4], new int[4], xmc, frame);
		return frame;
	}

	/**
	 * Unpacks the parameters of a 33 byte GSM frame.
	 */
	public static void unpackFrame(byte[] frame, int[] LARc, int[] Nc, int[] Mc,
			int[] bc, int[] xmaxc, int[] xmc)
	{
		int[] bit = { 4 };
		for (int i = 0; i < 8; i++)
			LARc[i] = get(frame, bit, LAR_BITS[i]);
		for (int s = 0; s < 4; s++)
		{
			Nc[s] = get(frame, bit, 7);
			bc[s] = get(frame, bit, 2);
			Mc[s] = get(frame, bit, 2);
			xmaxc[s] = get(frame, bit, 6);
			for (int i = 0; i < 13; i++)
				xmc[13 * s + i] = get(frame, bit, 3);
		}
	}

	/**
	 * Packs the parameters into a 33 byte GSM frame with the 0xD signature.
	 *
	 * @see #unpackFrame(byte[], int[], int[], int[], int[], int[], int[])
	 */
	public static void packFrame(int[] LARc, int[] Nc, int[] Mc, int[] bc,
			int[] xmaxc, int[] xmc, byte[] frame)
	{
		java.util.Arrays.fill(frame, 0, 33, (byte) 0);
		int[] bit = { 0 };
		put(frame, bit, 4, 0xD);
		for (int i = 0; i < 8; i++)
			put(frame, bit, LAR_BITS[i], LARc[i]);
		for (int s = 0; s < 4; s++)
		{
			put(frame, bit, 7, Nc[s]);
			put(frame, bit, 2, bc[s]);
			put(frame, bit, 2, Mc[s]);
			put(frame, bit, 6, xmaxc[s]);
			for (int i = 0; i < 13; i++)
				put(frame, bit, 3, xmc[13 * s + i]);
		}
	}

	/**
	 * Unpacks the parameters of the two frames of a 65 byte WAV49 block.
	 */
	public static void unpackWavBlock(byte[] block,
			int[] LARc1, int[] Nc1, int[] Mc1, int[] bc1, int[] xmaxc1, int[] xmc1,
			int[] LARc2, int[] Nc2, int[] Mc2, int[] bc2, int[] xmaxc2, int[] xmc2)
	{
		byte[] frame1 = new byte[33];
		byte[] frame2 = new byte[33];
		GsmWavBlock2FramesMapper.map(block, 0, frame1, 0, frame2, 0);
		unpackFrame(frame1, LARc1, Nc1, Mc1, bc1, xmaxc1, xmc1);
		unpackFrame(frame2, LARc2, Nc2, Mc2, bc2, xmaxc2, xmc2);
	}

	/**
	 * Packs the parameters of two frames into a 65 byte WAV49 block.
	 */
	public static void packWavBlock(
			int[] LARc1, int[] Nc1, int[] Mc1, int[] bc1, int[] xmaxc1, int[] xmc1,
			int[] LARc2, int[] Nc2, int[] Mc2, int[] bc2, int[] xmaxc2, int[] xmc2,
			byte[] block)
	{
		byte[] frame1 = new byte[33];
		byte[] frame2 = new byte[33];
		packFrame(LARc1, Nc1, Mc1, bc1, xmaxc1, xmc1, frame1);
		packFrame(LARc2, Nc2, Mc2, bc2, xmaxc2, xmc2, frame2);
		GsmFrames2WavBlockMapper.map(frame1, 0, frame2, 0, block, 0);
	}

	// reads n bits, most significant first, at bit[0], and moves bit[0]
	private static int get(byte[] b, int[] bit, int n)
	{
		int v = 0;
		for (int i = 0; i < n; i++, bit[0]++)
			v = (v << 1) | ((b[bit[0] >> 3] >> (7 - (bit[0] & 7))) & 1);
		return v;
	}

	// writes the n low bits of v, most significant first, at bit[0]
	private static void put(byte[] b, int[] bit, int n, int v)
	{
		for (int i = n - 1; i >= 0; i--, bit[0]++)
			b[bit[0] >> 3] |= ((v >> i) & 1) << (7 - (bit[0] & 7));
	}
}

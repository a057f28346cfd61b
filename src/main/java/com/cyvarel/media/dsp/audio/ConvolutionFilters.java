package com.cyvarel.media.dsp.audio;

/**
 * Low-pass FIR filters for the resampling streams: ideal (sinc) filters
 * windowed by a Hamming window. In <code>FCxx</code> the cut-off frequency is
 * xx/100 of the sampling rate. The double taps sum to 1; the int taps of a
 * <code>_SUMn</code> table sum to n (a power of two, so that the filtered
 * value is shifted right by log2(n)). The tables used only by
 * AdvancedDownsamplingInputStream (up/down: FC09 2/11, FC18 4/11, FC33 2/3,
 * FC36 8/11) run on its input upsampled by up: there xx/100
 * is the cut-off as a fraction of the input rate, and the taps span 23 output samples.
 */
public class ConvolutionFilters
{
	/** Number of taps of the filters run at the input rate. */
	public static final int LENGTH = 31;

	public static final double[] HAMMING_WINDOWED_IDEAL_FILTER_FC08 = hamming(0.08);
	public static final double[] HAMMING_WINDOWED_IDEAL_FILTER_FC09 = hamming(0.09);
	public static final double[] HAMMING_WINDOWED_IDEAL_FILTER_FC12 = hamming(0.12);
	public static final double[] HAMMING_WINDOWED_IDEAL_FILTER_FC16 = hamming(0.16);
	public static final double[] HAMMING_WINDOWED_IDEAL_FILTER_FC18 = hamming(0.18);
	public static final double[] HAMMING_WINDOWED_IDEAL_FILTER_FC25 = hamming(0.25);
	public static final double[] HAMMING_WINDOWED_IDEAL_FILTER_FC34 = hamming(0.34);
	public static final double[] HAMMING_WINDOWED_IDEAL_FILTER_FC36 = hamming(0.36);

	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC08_SUM8192 = scale(HAMMING_WINDOWED_IDEAL_FILTER_FC08, 8192);
	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC09_SUM8192 = scale(hamming(0.09 / 2, 23 * 11), 8192);
	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC12_SUM8192 = scale(HAMMING_WINDOWED_IDEAL_FILTER_FC12, 8192);
	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC16_SUM16384 = scale(HAMMING_WINDOWED_IDEAL_FILTER_FC16, 16384);
	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC18_SUM8192 = scale(hamming(0.18 / 4, 23 * 11), 8192);
	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC25_SUM4096 = scale(HAMMING_WINDOWED_IDEAL_FILTER_FC25, 4096);
	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC33_SUM8192 = scale(hamming(0.33 / 2, 23 * 3), 8192);
	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC34_SUM16384 = scale(HAMMING_WINDOWED_IDEAL_FILTER_FC34, 16384);
	public static final int[] HAMMING_WINDOWED_IDEAL_FILTER_FC36_SUM8192 = scale(hamming(0.36 / 8, 23 * 11), 8192);

	// taps of the windowed sinc with the cut-off fc (fraction of the sampling rate)
	private static double[] hamming(double fc)
	{
		return hamming(fc, LENGTH);
	}

	// the same with length taps
	private static double[] hamming(double fc, int length)
	{
		double[] h = new double[length];
		int m = (length - 1) / 2;
		double sum = 0;
		for (int n = 0; n < length; n++)
		{
			double x = 2 * Math.PI * fc * (n - m);
			double sinc = (n == m) ? 2 * fc : Math.sin(x) / (Math.PI * (n - m));
			h[n] = sinc * (0.54 - 0.46 * Math.cos(2 * Math.PI * n / (length - 1)));
			sum += h[n];
		}
		for (int n = 0; n < length; n++)
			h[n] /= sum;
		return h;
	}

	// rounds the taps to ints summing exactly to total
	private static int[] scale(double[] h, int total)
	{
		int[] t = new int[h.length];
		int sum = 0;
		for (int n = 0; n < h.length; n++)
			sum += (t[n] = (int) Math.round(h[n] * total));
		t[h.length / 2] += total - sum;
		return t;
	}
}

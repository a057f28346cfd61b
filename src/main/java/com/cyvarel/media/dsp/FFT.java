package com.cyvarel.media.dsp;

/**
 * Helpers of the fast Fourier transform routines on power of two sizes.
 */
public class FFT
{
	/**
	 * Tells whether x is a power of two (2, 4, 8 ...). 1 is not taken as one.
	 */
	public static boolean isPowerOfTwo(int x)
	{
		return x >= 2 && (x & (x - 1)) == 0;
	}

	/**
	 * Returns the number of bits needed to index powerOfTwo values
	 * (its base 2 logarithm).
	 *
	 * @throws 	IllegalArgumentException if the value is not a power of two.
	 */
	public static int numberOfBitsNeeded(int powerOfTwo)
	{
		if (!isPowerOfTwo(powerOfTwo))
			throw new IllegalArgumentException("Not a power of two: " + powerOfTwo);
		return Integer.numberOfTrailingZeros(powerOfTwo);
	}
}

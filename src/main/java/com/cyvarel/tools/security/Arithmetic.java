package com.cyvarel.tools.security;

/**
 * Arithmetic operation and helper function.
 */
public class Arithmetic {
    /**
     * Computes the GCD.
     *
     * @param a a value
     * @param b b value
     * @return The GCD of a and b
     */
    public static int pgcd(int a, int b) {
        // If either argument is zero the result is 1, so pgcd(0, 6) returns 1, not 6.
        if ((a != 0) && (b != 0)) {
            a = ((a > 0) ? a : -a);
            b = ((b > 0) ? b : -b);

            if (a < b) {
                // swap
                int c = a;
                a = b;
                b = c;
            }

            int r;

            // Euclid's remainder loop: pgcd(12, 18) swaps to 18,12, then 12,6, then 6,0 and
            // returns 6.
            do {
                r = a / b;
                r = a - (b * r);
                a = b;
                b = r;
            } while (r > 0);

            return a;
        }

        return 1;
    }

    /**
     * Computes the LCM.
     *
     * @param a a value
     * @param b b value
     * @return The LCM of a and b
     */
    public static int ppcm(int a, int b) {
        // ppcm(4, 6) is 24 / 2 = 12; a zero argument gives 0.
        a = (a * b) / pgcd(a, b);

        return (a > 0) ? a : (-a);
    }
}

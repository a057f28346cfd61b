/*
 * Builds random strings of n letters and digits from a SecureRandom.
 */
package com.cyvarel.tools;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil
{
    public static String generate(int n) {
        Random rnd = new SecureRandom();
        byte[] b = new byte[n];
        int r;
        for (int i = 0; i < n; i++) {
            // Math.abs of the remainder gives 0..61, where 0-9 map to digits, 10-35 to 'A'-'Z' and
            // 36-61 to 'a'-'z', e.g. r=40 gives 'e'.
            r = Math.abs(rnd.nextInt() % 62);
            if (r < 10) {
                b[i] = (byte)('0' + r);
            }
            else if (r < 36) {
                b[i] = (byte)('A' + r - 10);
            }
            else {
                b[i] = (byte)('a' + r - 36);
            }
        }
        return new String(b);
    }
}

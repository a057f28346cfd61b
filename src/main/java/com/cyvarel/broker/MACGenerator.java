package com.cyvarel.broker;

import java.security.MessageDigest;

/**
 * Utility for Message Authentication Code generation.
 * Uses an hash function like MD5.
 */
public class MACGenerator {

    /** algorithm identifier */
    private String algorithm;

    /**
     * Creates a MAC generator using the identified algorithm.
     *
     * @param algorithm the hash algorithm to use like MD5 or SHA.
     */
    public MACGenerator(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Generates the hashed message digest.
     * Notice that a shared secret is required.
     * 
     * @param sharedSecret the secret shared between client and broker
     * @param s the string to be hashed
     * @return the message digest result as a string to be put on the HTTP request.
     */
    public String generateDigest(String sharedSecret, String s) {

        // 1. make a checksum
        int ASCIItotal = 0;
        // Only the sum of the char codes is hashed, so "ab" and "ba" both give 195.
        int length = s.length();
        for (int i = 0; i < length; ++i)
            ASCIItotal += (int) s.charAt(i);

        // 2. concat with secret key
        String nonEncryptedData = ASCIItotal + sharedSecret;

        // 3. Hash the result
        byte[] encryptedData = null;

        try {
            // load the algorithm and hash
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset.
            encryptedData = md.digest(nonEncryptedData.getBytes());
        } catch (Exception e) {
            // only happens if the algorithm is not available
            System.out.println("MD5 Encryption problem : " + e);
        }

        StringBuffer sb = new StringBuffer();

        // 4. Convert byte array to hex string (java returns byte such that its value
        // ranges between -128 to +127, but the caller would expect values from 0
        // to 255). 
        for (int i = 0; i < encryptedData.length; i++) {
            // Maps signed bytes to 0..255, e.g. -16 becomes 240, written as "f0".
            int my_byte = (encryptedData[i] + 256) % 256;
            // Pads to two hex digits so each byte is always two characters.
            if (my_byte < 16)
                sb.append("0" + Integer.toHexString(my_byte));
            else
                sb.append(Integer.toHexString(my_byte));
        }

        // The result is uppercase hex.
        return sb.toString().toUpperCase();
    }
}

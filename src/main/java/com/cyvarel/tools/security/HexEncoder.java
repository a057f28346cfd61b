package com.cyvarel.tools.security;

import java.security.InvalidKeyException;

/**
 * Encoder that writes its cipher text as a hexadecimal string.
 */
public class HexEncoder extends Encoder {
    /**
     * Creates a HexEncoder using the specified
     * substitution and transposition keys.
     *
     * @param   substitutionKey the substitution key for the encoder
     * @param   transpositionKey the transposition key for the encoder
     * @exception InvalidKeyException
     */
    public HexEncoder(byte[] substitutionKey, int[] transpositionKey)
        throws InvalidKeyException {
        super(substitutionKey, transpositionKey);
    }

    /**
     * Creates a HexEncoder using a CyvarelKeyPair.
     *
     * @param   key the key for the ciphering
     */
    public HexEncoder(CyvarelKeyPair key) {
        super(key);
    }

    /**
     * Encrypts a plain string into a hexadecimal cipher string.
     *
     * @param plaintext The plain text as a string
     * @return The cipher as a string
     */
    public String encrypt(String plaintext) {
        // UTF-8 is used so HexDecoder, which reads UTF-8, gives back the same string.
        byte[] plain = plaintext.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        plain = encrypt(plain);

        StringBuffer cipher = new StringBuffer();

        for (int i = 0; i < plain.length; i++) {
            // Two lowercase hex digits per byte, high nibble first; masking with 0xf drops the
            // sign, so byte -1 becomes "ff".
            cipher.append(Character.forDigit((plain[i] >> 4) & 0xf, 16));
            cipher.append(Character.forDigit(plain[i] & 0xf, 16));
        }

        return cipher.toString();
    }
}

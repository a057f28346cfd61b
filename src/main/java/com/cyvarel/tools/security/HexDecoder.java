package com.cyvarel.tools.security;

import java.security.InvalidKeyException;
import java.security.KeyException;

/**
 * Decoder that reads its cipher text as a hexadecimal string.
 */
public class HexDecoder extends Decoder {
    /**
     * Creates an HexDecoder using the specified
     * substitution and transposition keys.
     *
     * @param   substitutionKey the substitution key for the decoder
     * @param   transpositionKey the transposition key for the decoder
     * @exception InvalidKeyException
     */
    public HexDecoder(byte[] substitutionKey, int[] transpositionKey)
        throws InvalidKeyException {
        super(substitutionKey, transpositionKey);
    }

    /**
     * Creates an HexDecoder using a CyvarelKeyPair.
     *
     * @param   key the key for the deciphering
     */
    public HexDecoder(CyvarelKeyPair key) {
        super(key);
    }

    /**
     * Decrypts a hexadecimal cipher string into the plain string.
     *
     * @param ciphertext The cipher text as a string
     * @return The plain text as a string
     * @throws KeyException triggered by invalid ciphers
     */
    public String decrypt(String ciphertext) throws KeyException {
        // allocate this char array (2 digits -> Hexadecimal)
        byte[] cipher = new byte[ciphertext.length() / 2];

        // An empty string or a byte count that is not a whole number of chunks is rejected; with
        // an odd number of digits the last one is ignored.
        if ((cipher.length != 0) && ((cipher.length % this.chunkSize) == 0)) {
            // Each pair of hex digits gives 0..255, and the byte cast wraps it, so "ff" becomes
            // -1.
            for (int i = 0; i < cipher.length; i++) {
                // get the value of a 2 digit value
                cipher[i] = (byte) Integer.parseInt(ciphertext.substring(
                            (i * 2), (i * 2) + 2), 16);
            }

            // The bytes are read as UTF-8, matching HexEncoder.
            return new String(decrypt(cipher), java.nio.charset.StandardCharsets.UTF_8);
        }

        throw new KeyException("Cipher size is not a multiple of chunk size.");
    }
}

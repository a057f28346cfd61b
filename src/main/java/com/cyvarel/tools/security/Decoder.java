package com.cyvarel.tools.security;

import java.security.InvalidKeyException;
import java.security.KeyException;

/**
 * Decoder tool that uses substitution and transposition keys
 * to decipher the cipher text.
 */
public class Decoder {
    /**
     * The key pair used for decryption. See class CyvarelKeyPair.
     */
    private CyvarelKeyPair key;

    /**
     * The substitution key used for decryption.
     */
    private byte[] substitutionKey;

    /**
     * The transposition key used for decryption.
     */
    private int[] transpositionKey;

    /**
     * The chunk size of the cipher iteration.
     */
    protected int chunkSize;

    /**
     * Constructs a Decoder using a substitution key and transposition key.
     *
     * @param   substitutionKey The substitution key
     * @param   transpositionKey The transposition key
     * @exception InvalidKeyException
     */
    public Decoder(byte[] substitutionKey, int[] transpositionKey)
        throws InvalidKeyException {
        this(new CyvarelKeyPair(substitutionKey, transpositionKey));
    }

    /**
     * Constructs a Decoder using a CyvarelKeyPair.
     *
     * @param   key The keys used for deciphering
     */
    public Decoder(CyvarelKeyPair key) {
        this.key = key;
        this.substitutionKey = key.getSubstitutionKey().getKey();
        this.transpositionKey = key.getTranspositionKey().getKey();
        this.chunkSize = key.getSize();
    }

    /**
     * Decrypts a cipher using the specified keys.
     *
     * @param cipher The cipher in bytes
     * @return The plain message as bytes
     * @throws KeyException Triggered if the cipher size is invalid
     */
    public byte[] decrypt(byte[] cipher) throws KeyException {
        // Decryption works in whole chunks, so any other length is rejected before the key is
        // applied.
        if ((cipher.length % this.chunkSize) != 0) {
            throw new KeyException(
                "Cipher size is not a multiple of chunk size.");
        }

        // inverse transposition -> substitution
        cipher = invtransposition(cipher);
        // Encoder substitutes and then transposes, so the transposition is undone first.
        cipher = invsubstitution(cipher);

        // extract the message size
        int size;

        // The first 4 bytes hold the shuffled message length; it must be non-negative and fit in
        // the rest, and any trailing random padding is dropped.
        if ((size = unshuffleInt(cipher)) < 0 || size > (cipher.length - 4)) {
            throw new KeyException(
                "Cipher is smaller than message (Data corrupted ?!?).");
        }

        byte[] result = new byte[size];
        System.arraycopy(cipher, 4, result, 0, size);

        return result;
    }

    /**
     * Decrypts the first chunk of a packet and computes the padded size of the packet.
     *
     * @param cipher The cipher string in bytes
     * @return Size of the packet
     * @throws KeyException If the size is invalid
     */
    public int getPacketSize(byte[] cipher) throws KeyException {
        // Only the first chunk is decrypted, so the 4 length bytes must lie inside it.
        if (cipher.length < this.chunkSize) {
            throw new KeyException(
                "Cipher size is smaller than chunk size.");
        }

        // inverse transposition -> substitution
        byte[] extract = new byte[this.chunkSize];
        System.arraycopy(cipher, 0, extract, 0, this.chunkSize);
        extract = invtransposition(extract);
        extract = invsubstitution(extract);

        // extract the message size
        int size = unshuffleInt(extract) + 4;

        // The length is rounded up to whole chunks as Encoder does: with chunk size 12, a 10-byte
        // message gives 14 and then 24, and an 8-byte one gives exactly 12.
        if ((size % this.chunkSize) == 0) {
            return size;
        }

        return (((size / this.chunkSize) + 1) * this.chunkSize);
    }

    /**
     * Inverse transposes the cipher using the Decoder transposition
     * key in order to get the intermediate.
     *
     * @param intermediate The cipher in bytes
     * @return The intermediate in bytes
     */
    private byte[] invtransposition(byte[] intermediate) {
        // The key is applied block by block, so the input length must be a multiple of the key
        // length.
        byte[] plain = new byte[intermediate.length];

        for (int i = 0; i < intermediate.length;
                i += this.transpositionKey.length) {
            for (int j = 0; j < this.transpositionKey.length; j++) {
                // Encoder wrote byte j to position tkey[j], so reading that position back into j
                // restores the order.
                plain[i + j] = intermediate[i + this.transpositionKey[j]];
            }
        }

        return plain;
    }

    /**
     * Inverse substitutes the intermediate using the Decoder substitution
     * key in order to get the plain bytes.
     *
     * @param intermediate The intermediate in bytes
     * @return The plain bytes
     */
    private byte[] invsubstitution(byte[] intermediate) {
        byte[] plain = new byte[intermediate.length];

        for (int i = 0; i < intermediate.length;
                i += this.substitutionKey.length) {
            for (int j = 0; j < this.substitutionKey.length; j++) {
                // The byte cast wraps modulo 256, undoing Encoder's addition: 250 + 10 stores 4,
                // and 4 - 10 gives back 250 unsigned.
                plain[i + j] = (byte) (intermediate[i + j] -
                    this.substitutionKey[j]);
            }
        }

        return plain;
    }

    /**
     * Moves the bits one by one to get back the message size.
     *
     * @param shuffle The shuffled intermediate
     * @return The unshuffled message int value of 32 bits
     */
    private int unshuffleInt(byte[] shuffle) {
        int value = 0;

        // Bit b of the length sits in byte b % 4 at position 7 - b / 4; this loop rebuilds the
        // bits from 31 down to 0.
        for (int i = 0; i < 32; i++) {
            // little endian tansposition
            // meaning we are reading the low byte first
            value = (value << 1) |
                ((shuffle[(31 - i) % 4] & (1 << (i / 4))) >> (i / 4));
        }

        return value;
    }
}

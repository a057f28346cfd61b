package com.cyvarel.tools.security;

import java.security.InvalidKeyException;
import java.util.Random;

/**
 * Encoder tool that uses substitution and transposition keys
 * to encipher the plain text.
 */
public class Encoder {
    /**
     * The key pair used for encryption. See class CyvarelKeyPair.
     */
    private CyvarelKeyPair key;

    /**
     * The substitution key used for encryption.
     */
    private byte[] substitutionKey;

    /**
     * The transposition key used for encryption.
     */
    private int[] transpositionKey;

    /**
     * The chunk size of the cipher iteration.
     */
    protected int chunkSize;

    /**
     * The random source used for padding.
     */
    protected Random random;

    /**
     * Constructs a Encoder using a substitution key and transposition key.
     *
     * @param   substitutionKey The substitution key
     * @param   transpositionKey The transposition key
     * @exception InvalidKeyException
     */
    public Encoder(byte[] substitutionKey, int[] transpositionKey)
        throws InvalidKeyException {
        this(new CyvarelKeyPair(substitutionKey, transpositionKey));
    }

    /**
     * Constructs a Encoder using a CyvarelKeyPair.
     *
     * @param   key The keys used for ciphering
     */
    public Encoder(CyvarelKeyPair key) {
        this.key = key;
        this.substitutionKey = key.getSubstitutionKey().getKey();
        this.transpositionKey = key.getTranspositionKey().getKey();
        this.chunkSize = key.getSize();
        // Each Encoder has its own random padding source, so equal plaintexts whose length is not
        // chunk-aligned encrypt differently.
        this.random = new Random();
    }

    /**
     * Encrypts a plain message into a cipher.
     *
     * @param plain The plain text as a string in bytes
     * @return The cipher as a byte array
     */
    public byte[] encrypt(byte[] plain) {
        // add the packet size
        byte[] newplain = null;
        // Four extra bytes carry the shuffled message length in front of the message.
        int size = plain.length + 4;

        // normal message size
        if ((size % this.chunkSize) == 0) {
            newplain = new byte[size];
        }
        // pad using random bytes to make it a multiple of chunk size
        else {
            // With chunk size 12, a 10-byte message needs 14 bytes and gets 24, leaving 10 random
            // padding bytes at the end.
            newplain = new byte[((size / this.chunkSize) + 1) * this.chunkSize];
            byte[] rand = new byte[newplain.length - size];
            this.random.nextBytes(rand);
            System.arraycopy(rand, 0, newplain, size, newplain.length - size);
        }

        // add the message preceded by its size
        System.arraycopy(shuffleInt(plain.length), 0, newplain, 0, 4);
        // The message follows the 4 length bytes, and Decoder reads back exactly that many bytes.
        System.arraycopy(plain, 0, newplain, 4, plain.length);

        // Substitution -> Transposition
        plain = substitution(newplain);
        // Decoder undoes these two steps in reverse order.
        plain = transposition(plain);

        return plain;
    }

    /**
     * Encryt the message using a substitution key: each byte
     * of the message is incremented by the substitution key.
     *
     * @param intermediate The plain text as a string in bytes
     * @return The intermediate as a byte array
     */
    private byte[] substitution(byte[] intermediate) {
        byte[] cipher = new byte[intermediate.length];

        for (int i = 0; i < intermediate.length;
                i += this.substitutionKey.length) {
            for (int j = 0; j < this.substitutionKey.length; j++) {
                // Byte addition wraps modulo 256, and the block loop requires the length to be a
                // multiple of the key length.
                cipher[i + j] = (byte) (intermediate[i + j] +
                    this.substitutionKey[j]);
            }
        }

        return cipher;
    }

    /**
     * Transposes the intermediate message string using the transposition key.
     *
     * @param intermediate The intermediate as a string in bytes
     * @return The cipher as a byte array
     */
    private byte[] transposition(byte[] intermediate) {
        byte[] cipher = new byte[intermediate.length];

        for (int i = 0; i < intermediate.length;
                i += this.transpositionKey.length) {
            for (int j = 0; j < this.transpositionKey.length; j++) {
                // The key must be a permutation of 0..n-1; otherwise some positions are
                // overwritten and others stay zero.
                cipher[i + this.transpositionKey[j]] = intermediate[i + j];
            }
        }

        return cipher;
    }

    /**
     * Spreads the bits of the message size over 4 bytes.
     *
     * @param value The 32 bits of the message size as an int value
     * @return The resulting shuffled 4 bytes as a byte array
     */
    private byte[] shuffleInt(int value) {
        // Bit i of value goes to byte i % 4, with earlier bits ending higher: shuffleInt(1) is
        // {(byte) 0x80, 0, 0, 0}.
        byte[] shuffle = new byte[4];

        for (int i = 0; i < 32; i++) {
            // little endian transposition
            // meaning we are pushing the low byte last
            shuffle[i % 4] = (byte) ((shuffle[i % 4] << 1) |
                ((value & (1 << i)) >>> i));
        }

        return shuffle;
    }
}

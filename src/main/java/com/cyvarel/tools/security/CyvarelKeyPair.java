package com.cyvarel.tools.security;

import java.security.InvalidKeyException;

/**
 * Implementation of the substitution transposition algorithm key pair. 
 * Substitution can be null. 
 */
public class CyvarelKeyPair implements CyvarelKey {

    /**
     * Algorithm name.
     */
    public static final String ALGORITHM = "Cyvarel Substitution-Transposition Algorithm 1.0";
    
    private CyvarelSubstitutionKey substitutionKey;	
    private CyvarelTranspositionKey transpositionKey;
    private int chunkSize;
    
    /**
     * chunkSize rule: with one key it is that key's size, and the other key is built to the same
     * size. With two keys it is Arithmetic.ppcm of both sizes.
     */
    public CyvarelKeyPair(CyvarelSubstitutionKey substitutionKey, CyvarelTranspositionKey transpositionKey) throws InvalidKeyException {
        if (substitutionKey == null && transpositionKey == null)
            throw new InvalidKeyException("Both keys are null");
        if (substitutionKey == null) {
            chunkSize = transpositionKey.getSize();
            // A missing substitution key becomes a key of zero bytes, one per chunk position.
            this.substitutionKey = new CyvarelSubstitutionKey(new byte[chunkSize]);
            this.transpositionKey = transpositionKey;
        }
        else if (transpositionKey == null) {
            chunkSize = substitutionKey.getSize();
            this.substitutionKey = substitutionKey;
            // A missing transposition key becomes the identity permutation, e.g. size 3 gives
            // {0,1,2}. This always passes the permutation check.
            int[] permutation = new int[chunkSize];
            for (int i = 0; i < chunkSize; i++)
                permutation[i] = i;
            this.transpositionKey = new CyvarelTranspositionKey(permutation);
        }
        else {
            this.substitutionKey = substitutionKey;
            this.transpositionKey = transpositionKey;
            int size1 = substitutionKey.getSize();
            int size2 = transpositionKey.getSize();
            chunkSize = Arithmetic.ppcm(size1, size2);
        }
    }
        
    /**
     * Both keys are always non-null objects here, so the both-null check never fires. An invalid
     * transposition array throws InvalidKeyException.
     */
    public CyvarelKeyPair(byte[] substitutionKey, int[] transpositionKey) throws InvalidKeyException {
        this(new CyvarelSubstitutionKey(substitutionKey), new CyvarelTranspositionKey(transpositionKey));
    }
    
    /**
     * Returns the algorithm.
     * @return the algorithm name.
     */
    public String getAlgorithm() {
        return ALGORITHM;
    }
    
    /**
     * Not implemented
     */
    public String getFormat() {
        // Callers using the Key interface must accept null here and from getEncoded.
        return null;
    }
    
    /**
     * Not implemented
     */
    public byte[] getEncoded() {
        return null;
    }
    
    /**
     * Get the substitution key.
     * @return the substitution key 
     */
    public CyvarelSubstitutionKey getSubstitutionKey() {
        return substitutionKey;
    }
    
    /**
     * Get the transposition key.
     * @return the transposition key 
     */
    public CyvarelTranspositionKey getTranspositionKey() {
        return transpositionKey;
    }
    
    /**
     * Get the size of the chunks for operation with this key.
     * @return the chunk size.
     */
    public int getSize() {
        return chunkSize;
    }
}

package com.cyvarel.tools.security;

import java.security.InvalidKeyException;

/**
 * Implementation of a transposition key for an implementation
 * of the substitution transposition algorithm. 
 * 
 * @see CyvarelKeyPair
 */
public class CyvarelTranspositionKey implements CyvarelKey {
    
    private int[] key;
    
    /**
     * The array is stored without a copy, and only after the permutation check passes. A null
     * array fails in isValid when its length is read.
     */
    public CyvarelTranspositionKey(int[] key) throws InvalidKeyException {
        if (isValid(key))
            this.key = key;
        else 
            throw new InvalidKeyException("Key is not a valid permutation");
    }
    
    /**
     * Gets the algorithm that this key can be used with.
     * @return the algorithm name.
     */
    public String getAlgorithm() {
        return CyvarelKeyPair.ALGORITHM;
    }
    
    /**
     * Not implemented
     */
    public String getFormat() {
        return null;
    }
    
    /**
     * Not implemented
     */
    public byte[] getEncoded() {
        return null;
    }
    
    /**
     * Gets the underlying key for this transposition key.
     * @return the underlying key array.
     */
    public int[] getKey() {
        return key;
    }
    
    /**
     * Get the size of the chunks for operation with this key.
     * @return the chunk size.
     */
    public int getSize() {
        return key.length;
    }
    
    /**
     * Every value must be in 0..length-1 and every index must be hit. Since there are exactly
     * length values, none can repeat. {2,0,1} passes, {0,0,2} fails because 1 is never hit, and an
     * empty array passes.
     */
    private boolean isValid(int[] permutation) {
		boolean[] testGrid = new boolean[permutation.length];
		for (int i = 0;  i < permutation.length; i++) {
		    if (permutation[i] < 0 || permutation[i] >= permutation.length)
		    	return false;
		    testGrid[permutation[i]] = true;
		}
		for (int i = 0;  i < permutation.length; i++) {
		    if (testGrid[i] == false)
		    	return false;
		}
		return true;
	}
}

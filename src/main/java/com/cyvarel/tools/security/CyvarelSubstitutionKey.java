package com.cyvarel.tools.security;

/**
 * Implementation of a substitution key for an implementation
 * of the substitution transposition algorithm. 
 * 
 * @see CyvarelKeyPair
 */
public class CyvarelSubstitutionKey implements CyvarelKey {
    
    private byte[] key;
    
    /**
     * The array is kept as given, not copied, so later changes by the caller alter the key.
     */
    public CyvarelSubstitutionKey(byte[] key) {
    	this.key = key;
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
     * Gets the underlying key for this substitution key.
     * @return the underlying key array.
     */
    public byte[] getKey() {
        return key;
    }
    
    /**
     * Get the size of the chunks for operation with this key.
     * @return the chunk size.
     */
    public int getSize() {
        // This is the array length, so an empty key has size 0.
        return key.length;
    }
}

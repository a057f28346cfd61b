package com.cyvarel.tools.security;

import java.security.InvalidKeyException;
import java.security.SecureRandom;

/**
 * A utility class for creating a key pair given the size of the Substitution and the Transposition
 * keys. Methods are public, static, reusable and don't assume anything about 
 * the size of input parameters.
 */
public class CyvarelKeyGenerator {
	
    /**
     * Creates a Cyvarel key pair from the substitution and transposition key
     * sizes.
     * <p>Note : The transposition key is a permutation on integers 0 to size - 1
     * 
     * @param substitutionSize size of the substitution key, 0 means no substitution key
     * @param transpositionSize size of the transposition key, 0 means no transposition key
     * @return created key pair
     * @exception InvalidKeyException if both sizes are 0
     * @exception InvalidKeyException if generated key is not valid
     * @see #generateSubstitutionKey(int size) 
     * @see #generateTranspositionKey(int size)
     */
     public static CyvarelKeyPair generateKeyPair(int substitutionSize, int transpositionSize) throws InvalidKeyException {
		// Sizes of zero or less count as absent. One positive size is enough, since CyvarelKeyPair
		// fills in the missing key.
		if (substitutionSize <=0 && transpositionSize <=0)
		    throw new InvalidKeyException("At least one size must be greater than zero"); 

		// any of sk or tk could be null, but that doesn't matter
        CyvarelSubstitutionKey sk = substitutionSize > 0 ? generateSubstitutionKey(substitutionSize) : null;
        CyvarelTranspositionKey tk = transpositionSize > 0 ? generateTranspositionKey(transpositionSize) : null;
        return new CyvarelKeyPair(sk, tk);
    }
     
     /**
      * Creates a substitution key of the given size.
      * 
      * @param size the size of the new substitution key.
      * @return the new key
      * @see #generateKeyPair(int substitutionSize, int transpositionSize)
      * @see CyvarelSubstitutionKey
      * @see CyvarelTranspositionKey
      */
     public static CyvarelSubstitutionKey generateSubstitutionKey(int size) {
        // A size of 0 gives an empty key, and a negative size fails when the array is created.
        // Every byte is random, with no constraint between bytes.
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[size];
        random.nextBytes(key);
		return new CyvarelSubstitutionKey(key);
    }

    /**
     * Creates a transposition key of the given size.
     * <p>Note : The transposition key is a permutation on integers 0 to size - 1
     * @param size the size of the new transposition key.
     * @return the key
     * @see #generateKeyPair(int substitutionSize, int transpositionSize)
     * @see CyvarelSubstitutionKey
     * @see CyvarelTranspositionKey
     */
     public static CyvarelTranspositionKey generateTranspositionKey(int size) {
        CyvarelTranspositionKey transpositionKey = null;
        boolean notvalid = false;
        do {
            SecureRandom random = new SecureRandom();
            int[] key = new int[size];
            // Starting at 1 keeps 0 as the free-slot marker. The one slot still 0 after the loop
            // holds element 0, so key ends up as an ordering of 0..size-1.
            for (int i = 1; i < size; i++) {
                int rand;
                do {
                    // random can return negative number so we take the absolute value
                    rand = random.nextInt() % size;
                    // After negating, rand lies in 0..size-1. The inner loop retries until it hits
                    // a free slot.
                    if (rand < 0)
                        rand = -rand;
                } while(key[rand] != 0);
                key[rand] = i;
            }
            // The loop repeats until CyvarelTranspositionKey accepts the converted array.
            try {
                transpositionKey = new CyvarelTranspositionKey(cycleToPermutation(key));
                notvalid = false;
            } catch (InvalidKeyException e) {
                notvalid = true;
            }
        } while (notvalid);
        return transpositionKey;
     }

	/**
	 * Reads the array as a cycle: each element maps to the next one, and the last maps back to the
	 * first. For example {2,0,1} gives {1,2,0}. An empty array returns an empty array.
	 */
	public static int[] cycleToPermutation(int[] cycle) {
		int[] permutation = new int[cycle.length];
		for (int i = 0; i < cycle.length; i++) {
			permutation[cycle[i]] = cycle[(i+1) % cycle.length];
		}
		return permutation;
	}

}

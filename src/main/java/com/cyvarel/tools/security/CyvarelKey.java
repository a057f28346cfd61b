package com.cyvarel.tools.security;

import java.security.Key;

/**
 * Interface that <code>CyvarelSubstitutionKey</code>, 
 * <code>CyvarelTranspositionKey</code>, 
 * and <code>CyvarelKeyPair</code> must implement.
 * The java standard <code>Key</code> interface also lifts three
 * methods that we are not interested in.
 */
public interface CyvarelKey extends Key {
   
}

/*
 * Matches an address by equality with one InetAddress fixed at construction, and never reports
 * unresolved entries.
 */
package com.cyvarel.tools.ip;

import java.net.InetAddress;
import java.util.List;

/**
 * Simple IP matcher.
 *
 */
final class BasicIPComparator implements IPComparator {
    private InetAddress reference;
    
    BasicIPComparator(InetAddress reference) {
        this.reference = reference;
    }
    
    public final List getUnresolvedAddresses() {
        // Null means no unresolved entries, which IPComparatorList checks for.
        return null;
    }
    
    public final boolean match(InetAddress address) {
        return reference.equals(address);
    }
}

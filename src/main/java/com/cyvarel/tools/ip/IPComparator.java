package com.cyvarel.tools.ip;

import java.net.InetAddress;
import java.util.List;

/**
 * Allows to compare an IPAddress with another.
 * It's used in order to verify that a given IP is 
 * present in a list of address.
 * @see IPComparatorFactory
 *
 */
public interface IPComparator {
    /**
     * Same than match but for unresolved addresses.
     * An unresolved address is an ip address that was
     * given to the IPComparator as a hostname that could
     * not be resolved.
     * @return null if there were no issue or a list with the 
     * unresolved addresses
     */
    public List getUnresolvedAddresses();
    
    /**
     * Return true if the wrapped IP address matches this ip
     * @param address incoming IPaddress
     * @return true if incoming ip matches 
     */
    public boolean match(InetAddress address);
}

package com.cyvarel.tools.ip;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A composite for IP matching.<br>
 * It wraps several address that actually composed one host
 * such as the one you have when doing getAllByName() 
 *
 */
final class MultipleIPComparator implements IPComparator {
    static private Logger log = Logger.getLogger("cyvarel.tools.ip");
    
    private Vector comparators;
    
    /**
     * There is one BasicIPComparator per address, so the host matches if the incoming address
     * equals any of them.
     */
    MultipleIPComparator(InetAddress[] multiple) {
        comparators = new Vector(multiple.length);
        for (int i = 0;i<multiple.length;i++) {
            comparators.add(new BasicIPComparator(multiple[i]));
        }        
    }

    
    /**
     * This is built only from addresses already resolved, so there is never anything unresolved to
     * report.
     */
    public final List getUnresolvedAddresses() {
        return null;
    }
    
    public final boolean match(InetAddress address) {
        IPComparator comp;
        for (Enumeration e = comparators.elements();e.hasMoreElements();) {
            comp = (IPComparator) e.nextElement();
            if (comp.match(address)) {
                return true;
            }
        }
        return false;
    }
}

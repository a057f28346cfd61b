package com.cyvarel.tools.ip;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Implementation of IPComparator that can contain a list of IPComparators.
 *
 */
final class IPComparatorList implements IPComparator {
    static private Logger log = Logger.getLogger("cyvarel.tools.ip");
    
    private Vector comparators;
    private Vector unresolved;

    /**
     * Every entry is resolved once, here; match never repeats the lookup. Entries that cannot be
     * resolved are still kept in the list, and their names are collected for reporting.
     */
    IPComparatorList(String hostList) {
    	unresolved = null;    	
    	//List of IP or host in CIDR notation
    	IPComparator comparator;
    	StringTokenizer tokens = new StringTokenizer(hostList,",; ");
    	comparators = new Vector(tokens.countTokens());
    	String token;    	
    	List unresolved_local;
    	while (tokens.hasMoreTokens()) {
    		token = tokens.nextToken();
    		token = token.trim();
    		comparator = IPComparatorFactory.getIPComparator(token);
    		if ((unresolved_local = comparator.getUnresolvedAddresses()) != null) {
    			log.warn("Adding '" + unresolved_local + "' as unresolved addresses");      		    		   
    			// This stays null when every entry resolved, which keeps the interface rule that
    			// null means no issue.
    			if (unresolved == null) {
    				unresolved = new Vector(unresolved_local);
    			} else {
    				unresolved.addAll(unresolved_local);
    			}
    		}
    		comparators.add(comparator);
    	}    			
    }
    
    /**
     * This one is tricky because aggregated together is difficult to do.
     * therefore, we keep track of the ones we can resolve and we 
     * also store the unresolved in a list.
     */
    public final List getUnresolvedAddresses() {
        return unresolved;
    }
    
    /**
     * Returns true if any entry matches; an empty list never matches.
     */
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

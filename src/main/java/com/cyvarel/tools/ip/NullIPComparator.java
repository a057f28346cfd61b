package com.cyvarel.tools.ip;

import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

/**
 * An IPComparator that always return false.
 * it's a kind of null wrapper
 */
public class NullIPComparator implements IPComparator {
	private List unresolved;
	
	/**
	 * Used for an entry that could not be resolved: it never matches, but it reports that entry.
	 */
	NullIPComparator(String bad) {
		unresolved = null;
		unresolved = new Vector();
		unresolved.add(bad);
	}
	
	public List getUnresolvedAddresses() {
		return unresolved;
	}
	
	public boolean match(InetAddress other) {
		return false;
	}
}

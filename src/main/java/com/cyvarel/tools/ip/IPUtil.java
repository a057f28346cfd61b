package com.cyvarel.tools.ip;

import com.cyvarel.tools.DataProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.configuration.Configuration;

/**
 * Utils for ip.<br>
 * It mainly contains function for check if host are in a range.<br>
 * @see com.cyvarel.tools.ip.IPComparator
 * @see com.cyvarel.tools.ip.IPComparatorFactory
 *
 */
public class IPUtil {
    /**
     * Check if the remote host is in the safe host list<br>
     * It check the address when encoded in the safe host list. Which make IP
     * and host equivalent.
     * @param prop The properties to get the white host list
     * @param remoteAddress The ip to be checked
     * @param safeProp the property which contains the list of safe hosts
     * @return true if the IP is in the list and if it is safe
     */
    public static boolean comesFrom(DataProperties prop, String remoteAddress, String safeProp) {
    	InetAddress[] reqAddr;
    	if (remoteAddress == null) {
    		return false;
    	}
    	// The property must already hold an IPComparator, such as one built by
    	// IPComparatorFactory.getIPComparators. A value of another type makes this cast throw.
    	IPComparator safeHost = (IPComparator)prop.get(safeProp);
    	try {
    		// A name that resolves to several addresses is accepted if any one of them is in the
    		// list. A name that cannot be resolved is rejected.
    		reqAddr = InetAddress.getAllByName(remoteAddress);
    	} catch (UnknownHostException uhe) {
    		return false;
    	}
    	for (int i=0;i<reqAddr.length;i++) {
    		if (safeHost.match(reqAddr[i])) {
    		    // host was in the list of safe hosts.
    		    return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Check if the remote host is in the safe host list<br>
     * It check the address when encoded in the safe host list. Which make IP
     * and host equivalent.
     * @param prop The property to get the white host list
     * @param remoteAddress The ip to be checked
     * @param safeProp the property which contains the list of safe hosts
     * @return true if the IP is in the list
     */
    public static boolean comesFrom(Configuration prop, String remoteAddress, String safeProp) {
        InetAddress[] reqAddr;
        if (remoteAddress == null) {
            return false;
        }
        // This follows the same rule as the DataProperties version, but reads the comparator from
        // the Configuration.
        IPComparator safeHost = (IPComparator)prop.getProperty(safeProp);
        try {
            reqAddr = InetAddress.getAllByName(remoteAddress);
        } catch (UnknownHostException uhe) {
            return false;
        }
        for (int i=0;i<reqAddr.length;i++) {
            if (safeHost.match(reqAddr[i])) {
                // host was in the list
                return true;
            }
        }
        return false;
    }
    
    /**
     * @param safeHost the safeHost list
     * @param remoteAddress the remoteAddress to be checked
     * @return true if the host is in the list
     * @see IPUtil#comesFrom(DataProperties, String, String)
     */
    public static boolean comesFrom(IPComparator safeHost, String remoteAddress) {
    	InetAddress[] reqAddr;
    	if (remoteAddress == null) {
    		return false;
    	}
    	// A null remote address never matches, and neither does one that cannot be resolved.
    	try {
    		reqAddr = InetAddress.getAllByName(remoteAddress);
    	} catch (UnknownHostException uhe) {
    		return false;
    	}
    	for (int i=0;i<reqAddr.length;i++) {
    		if (safeHost.match(reqAddr[i])) {
    		    // host was in the list
    		    return true;
    		}
    	}
    	return false;
    }
}

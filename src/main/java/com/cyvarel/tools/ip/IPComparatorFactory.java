package com.cyvarel.tools.ip;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Factory class for IPComparator.
 * @see IPComparator for details
 *
 */
public class IPComparatorFactory {
    private static Logger log = Logger.getLogger("cyvarel.tools.ip");
    
    /**
     * Builds one comparator for a list of addresses, networks and host names separated by commas,
     * semicolons or spaces.
     */
    public static IPComparator getIPComparators(String list) {
    	return new IPComparatorList(list);
    }
    
    /**
     * Forms are tried in this order: dotted literal IP, network form, then name lookup. A name
     * that resolves to several addresses becomes a MultipleIPComparator. A name that cannot be
     * resolved becomes a NullIPComparator, so the list can report it.
     */
    static IPComparator getIPComparator(String address) {
    	String netAddress;
    	InetAddress[] addresses;
    	if (isIPHostAddress(address)) {
    		try {
        		return new BasicIPComparator(InetAddress.getByName(address));
    		} catch (UnknownHostException uhe) {
    			log.warn("UnknownHostException encountered while parsing " + address,uhe);
    		}    			
    	}
    	// A name with fewer than four dot parts that are all numeric, such as 10.1, is taken as a
    	// network here and is never looked up.
    	if ( (netAddress = isNetworkAddress(address)) != null) {
    		// It's a network
    		return new NetworkIPComparator(netAddress);
    	}
    	// It's a simple host
        try {
            addresses = InetAddress.getAllByName(address);
            if (addresses.length == 1) {
                return new BasicIPComparator(addresses[0]);
            } else {
                return new MultipleIPComparator(addresses);
            }
    	} catch (UnknownHostException uhe) {
    	    log.warn("UnknownHostException encountered while parsing " + address,uhe);
    	    return new NullIPComparator(address);
    	}    			    		    		
    }
    
    /**
     * Check whether the address is a simple IP address
     * xxx.xxx.xxx.xxx
     * @param address.
     * @return true if this is a simple ip address, false otherwise
     */
    private static boolean isIPHostAddress(String address) {
    	// Simple IP or host address?
		StringTokenizer tokens = new StringTokenizer(address,".");
		boolean maybe = true;
		if (tokens.countTokens() != 4) {
			maybe = false;
		} else {
			// Check if all are byte
			String token;
			int value;
			while (tokens.hasMoreTokens()) {
				token = tokens.nextToken();
				try {					
					value = Integer.parseInt(token);
				} catch (NumberFormatException nfe) {
					return false;
				}
				if (0 > value || value > 255) {
					return false;
				}
			}
		}
		return maybe;
    }
    
    /**
     * Returns the String representation of the netAddress if the parameter address is a network address.<br/>
     * Network address can be given in CIDR format: ip / number of bits.<br/> A full netmask could be 
     * provided as well, or a partial address whose missing parts are treated as the network.<br/>
     * Example: 10.1.1.0/255.255.255.0 , 10.1.1 , 10.1.1.0/24
     * @param address String to parse
     */
    private static String isNetworkAddress(String address) {
    	StringTokenizer tokens;
    	String network;
    	String netmask;
    	 
    	tokens = new StringTokenizer(address,"/");
    	// Without exactly one '/', only a partial address with fewer than four numeric parts is
    	// accepted.
    	if (tokens.countTokens() != 2) {
    		// Try with a partial address
    		int nr_tokens;
    		String token;
    		tokens = new StringTokenizer(address,".");
    		nr_tokens = tokens.countTokens();
    		if ( nr_tokens < 4) {
    			network = address;
    			netmask = "";
    			// Try to see if we have a pattern matching
    			while (tokens.hasMoreTokens()) {
    				token = tokens.nextToken();
    				try {					
    					Integer.parseInt(token);
    				} catch (NumberFormatException nfe) {
    					return null;
    				}
    				netmask = netmask + "255.";
    			}
    			// It seems like we have a pattern matching, we have to 
    			// complete the address with .0 and the netmask with 0.
    			for (int i = nr_tokens;i < 4;i++) {
    				network = network + ".0";
    				netmask = netmask + "0.";
    			}
    			return network+"/"+netmask.substring(0,netmask.length());
    		}
    		return null;
    	} 
    	// Check if the network address is well written
    	network = tokens.nextToken();
		StringTokenizer tokensNetwork = new StringTokenizer(network,".");
		if (tokensNetwork.countTokens() != 4) {
			return null;
		}
		
		// Check if the netmask is well written    		
		String mask = tokens.nextToken();
		StringTokenizer tokensMask = new StringTokenizer(mask,".");
		if (tokensMask.countTokens() == 1) {
			// Check if it's a value in bit
			int bitsNumber;
			try {
				bitsNumber = Integer.parseInt(mask);
			} catch (NumberFormatException e) {
				return null;
			}
			// For /20 there are two full blocks, and the four leftover bits give 128+64+32+16 =
			// 240, so the mask is 255.255.240.0. For /0 the mask is 0.0.0.0.
			if (bitsNumber >= 0 && bitsNumber <= 32) {
				int blocks = bitsNumber/8;
				int lastBits = bitsNumber-(blocks*8);
				int lastBlock = 0;
				netmask = "";
				for (int i=0;i<blocks;i++) {
					netmask = netmask + "255.";
				}
				for (int i=0;i<lastBits;i++) {
					lastBlock += (1 << ((8-1) - i));
				}
				// a /32 mask already has its four blocks
				if (blocks < 4) {
					netmask+=lastBlock;
				}
				for (int i=blocks+1;i<4;i++) {
					netmask += ".0";
				}
				return network+"/"+netmask;
			} else {
				return null;
			}
		} else if (tokensMask.countTokens() == 4) {
			// Netmask should be full bytes
    		// First check if it is well written
    		try {
    			// The dotted-mask form is returned unchanged once all eight parts parse as
    			// integers.
    			for (int i=0;i<4;i++) {
    				Integer.parseInt(tokensNetwork.nextToken());
    				Integer.parseInt(tokensMask.nextToken());                		
    			}
    		} catch (NumberFormatException nfe) {
    			    return null;
    		}
			return address;    		
		} else {
			// Invalid mask
			return null;
		}    
    }
}

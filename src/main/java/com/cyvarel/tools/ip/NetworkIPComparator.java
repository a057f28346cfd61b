/*
 * Parses a "network/netmask" string in dotted four-part form into byte arrays, and matches an
 * address when its bytes ANDed with the mask equal the network bytes. A malformed string is
 * recorded in the unresolved list, which also makes every match fail.
 */
package com.cyvarel.tools.ip;

import java.net.InetAddress;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Compare an IP address with a defined network.
 *
 */
final class NetworkIPComparator implements IPComparator {
    private List unresolved;
    private byte[] network;
    private byte[] netmask;

    NetworkIPComparator(String networkAddress) {
        unresolved = null;
        // The network address and the netmask are expected to be
        // separated with '/' and to have exactly 4 tokens each.
        StringTokenizer tokens;
        if ((tokens = new StringTokenizer(networkAddress,"/")).countTokens() != 2) {
            unresolved = new Vector();
            unresolved.add(networkAddress);
            return;
        }
        
        StringTokenizer netStrings;
        StringTokenizer maskStrings;        
        String netString;
        String maskString;
        
        netStrings = new StringTokenizer(tokens.nextToken(),".");
        maskStrings = new StringTokenizer(tokens.nextToken(),".");
        
        if (netStrings.countTokens() != 4 || maskStrings.countTokens() != 4) {
            unresolved = new Vector();
            unresolved.add(networkAddress);
        } else {            
            // this is a good address.
            network = new byte[4];
            netmask = new byte[4];
            for (int i=0;i<4;i++) {
                netString = netStrings.nextToken();
                maskString = maskStrings.nextToken();
                try {
                    // The cast keeps only the low eight bits, so 255 is stored as -1. A parse
                    // failure records the input, and the loop still continues.
                    network[i] = (byte) Integer.parseInt(netString);
                    netmask[i] = (byte) Integer.parseInt(maskString);
                } catch (NumberFormatException e) {
                    // not a valid network address
                    unresolved = new Vector();
                    unresolved.add(networkAddress);                    
                }
            }
        }    		
    }

    public final List getUnresolvedAddresses() {
        return unresolved;
    }

    public final boolean match(InetAddress other) {
        // This is checked first because network and netmask are null, or only partly filled, when
        // parsing failed.
        if (unresolved != null) {
            return false;
        }
        byte[] otherBytes; 
        otherBytes = other.getAddress();
        
        for (int i = 0;i < 4; i++) {
            if ((otherBytes[i] & netmask[i]) != network[i]) {
                return false;
            }
        }
        return true;                
    }    
}

package com.cyvarel.tools;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A set of URL patterns against which URL's can be tested to see
 * whether they are part of this set.
 */
public class URLSet {
	private static Logger log = Logger.getLogger("cyvarel.tools");
    public static final String ALL="all";
    /**
     * Accepts http, https or file URLs with an optional port of 1 to 5 digits. Host and path may
     * contain "*" wildcards.
     */
    public static final String VALID_REGEX="(http://|https://|file://)[\\w-\\*\\.]+(:[\\d]{1,5})?(\\*)?(/[\\w-./?%&=\\*]*)?";
    
	Vector urlSet;
	public URLSet( String [] urls ) throws MalformedURLException {
		urlSet = new Vector( );
		List uList = Arrays.asList(urls);
		Iterator i = uList.iterator();

		while(i.hasNext()) {
			String url = (String)i.next();
			
			// Entries that start with "*" or equal "all" bypass the URL pattern check. Any other
			// entry that fails it makes the constructor throw.
			if (url.startsWith("*") || url.equals(ALL) || url.matches(VALID_REGEX)) {
                //ok
            }
			else{
                throw new MalformedURLException (url);
			}

			// echappement des . et conversion des * en expression reguliere
			url = org.apache.commons.lang.StringUtils.replace(url, ".", "\\.");
			// This has to run after the "." escaping. Reversed, the "." of each ".*" would be
			// escaped too, and "*" would then match only literal dots.
			url = org.apache.commons.lang.StringUtils.replace(url, "*", ".*");

			if ( log.isDebugEnabled() ) {
				log.debug("URLSet.URLSet: adding URL: "+url);
			}

			urlSet.addElement(url);
		}
	}

	/**
	 * Retourne la liste des URLs au format String, notamment pour l'affichage
	 */
	public Vector getURLS() {
	    Vector toreturn = new Vector();
	    for (Enumeration e = urlSet.elements(); e.hasMoreElements(); ) {
	        String url = (String)e.nextElement();
	        // decodage des . et des * 
	        url = org.apache.commons.lang.StringUtils.replace(url, "\\.", ".");
	        url = org.apache.commons.lang.StringUtils.replace(url, ".*", "*");
	        toreturn.add(url);
	    }
	    return toreturn;
	}
    
    public boolean isEmpty() {
        return urlSet.isEmpty();
    }

	public boolean containsBase( String cmpstr ) {

		if ( log.isDebugEnabled() ) {
			log.debug("URLSet.containsBase: "+cmpstr);
		}

		// Input and patterns are both lowercased, so matching ignores case. matches() must cover
		// the whole string, so a pattern with no trailing wildcard only accepts an exact URL.
		cmpstr = cmpstr.trim().toLowerCase( );

		for (Enumeration e = urlSet.elements(); e.hasMoreElements(); ) {
			String baseURL = (String)e.nextElement( );

			if ( log.isDebugEnabled() ) {
				log.debug("URLSet.containsBase: comparing with "+baseURL );
			}

			// "all" contains no "." or "*", so it is stored unchanged and accepts any input.
			if ( baseURL.equals(ALL) ) {
				if ( log.isDebugEnabled() ) {
					log.debug("URLSet.containsBase: base equals all so return OK");
				}
				return true;
			}
			else {
				if (cmpstr.matches(baseURL.toLowerCase( ))) {
					if ( log.isDebugEnabled() ) {
						log.debug("URLSet.containsBase: base matches url so return OK");
					}
					return true;
				}
			}
		}

		// Never found
		if ( log.isDebugEnabled() ) {
			log.debug("URLSet.containsBase: nothing matches");
		}
		return false;
	}

    /**
     * Check if the document base is supposed to be served. If the set
     * is empty, every document base is allowed.
     */
	public boolean isAllowedDocBase( String fullDocBase ) {
		// An empty set allows every document base.
		if ( isEmpty() ) {
		    return true;
		}

		// ok, there is something in the urlSet, lets see
		// if the document base is acceptable
        
		return containsBase(fullDocBase);
	}

	public void addVector(String protocol, Vector v, String port) {
		for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
		    String value = (String)e.nextElement( );
			if ((value != null) && (!value.startsWith("*"))
							    && (!value.startsWith(protocol))) {
				value = protocol + "://" + value;
			}
			// echappement des . et conversion des * en expression reguliere
			value = org.apache.commons.lang.StringUtils.replace(value, ".", "\\.");
			value = org.apache.commons.lang.StringUtils.replace(value, "*", ".*");
		    if ((value != null) && (!value.endsWith("/"))) {
		    	if ((port != null) && (port.equals("80"))) {
		    			urlSet.addElement(value + ":" + "80"+"/.*");
		    			urlSet.addElement(value + "/.*");
		    	} else {
		    		urlSet.addElement(value + ":" + port + "/.*");
		    	}
		    }	
		     else if ((value != null) && (value.endsWith("/"))){
		         urlSet.addElement(value);
		     }	
		}
	}

	public String toString( ) {
		return ClientUtil.vectorToList( urlSet, ", " );
	}

}

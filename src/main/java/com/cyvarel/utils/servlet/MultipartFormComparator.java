/*
 * Matches requests for the controller against name/value pairs, reading values from the multipart
 * message when the request's Content-Type header contains multipart/form-data. Otherwise it falls
 * back to the inherited check on plain request parameters.
 */
package com.cyvarel.utils.servlet;

import com.cyvarel.tools.http.HttpMultipartMessage;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
  Class used as request comparison mechanism by
  {@link AbstractController AbstractController}.
  For multipart POST requests the parameters are read from the multipart message.
*/
public class MultipartFormComparator extends Comparator
{
    protected static Logger log = Logger.getLogger(MultipartFormComparator.class);


	/**
		Empty constructor.
	*/
    public MultipartFormComparator() {
    }

    /**
     * The inherited constructor throws IllegalArgumentException when the array has an odd length.
     */
    public MultipartFormComparator( String [] params ) throws Exception {
    	super(params);
    }

    public MultipartFormComparator(final String s0, final String s1)
    {
	  super(s0,s1);
    }

    public MultipartFormComparator(final String s0, final String s1, final String s2, final String s3)
    {
	  super(s0,s1,s2,s3);
    }

    public MultipartFormComparator( final String s0, final String s1, final String s2, final String s3,
                        			final String s4, final String s5)
    {
	  super(s0,s1,s2,s3,s4,s5);
    }

    public MultipartFormComparator( final String s0, final String s1, final String s2, final String s3,
                        			final String s4, final String s5, final String s6, final String s7 )
    {
		super(s0,s1,s2,s3,s4,s5,s6,s7);
    }

    public boolean isTrue(HttpServletRequest request, HttpMultipartMessage m)
		throws IOException
    {
    	// When the request is multipart and at least one pair is set, m must be non-null because
    	// it is read for each pair.
    	if (!isMultipartPost(request))
    		return super.isTrue(request);

		String requestParam;
		for (int i = 0; i< params.length; i += 2) {
			// A missing field gives null, which matches only a null expected value; for the pair
			// ("action", "upload"), the field must be exactly "upload".
			requestParam = (String)m.getInput(params[i]);

			if(log.isDebugEnabled())log.debug( new StringBuffer().append("Request param: ").append(requestParam).append(", param[").append(i+1).append("]: ").append(params[i+1]).toString());
			if (!equals(requestParam,params[i+1]))
				return false;
        }
        return true;
    }

    /**
     * Checks only the Content-Type header values, by substring and case-sensitively, not the HTTP
     * method, and returns true at the first value that matches.
     */
    private boolean isMultipartPost(HttpServletRequest request) {
    	Enumeration cnttype = request.getHeaders("Content-Type");
    	String line;
    	while (cnttype.hasMoreElements()) {
    		line = (String) cnttype.nextElement();
    		if(log.isDebugEnabled())log.debug( new StringBuffer().append("content type: ").append(line).toString());
    		if (line.indexOf("multipart/form-data")> -1)
    			return true;
    	}
    	return false;
    }
}

package com.cyvarel.utils.servlet;

import com.cyvarel.tools.http.HttpMultipartMessage;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
Class used as request comparison mechanism by
{@link AbstractController AbstractController}.
The parameters are pairs of request parameter name and expected value.
Class that extends this class may override the isTrue method
*/
public class Comparator
{
    
    /**
     * Name/value pairs: each even index holds a parameter name, and the next index holds its
     * expected value.
     */
    protected String[] params;
    
    /**
     *  Constructor 
     *  
     *  </br>
     *  
     *  @param parameters The parameters, as name/value pairs
     *  
     *  @throws IllegalArgumentException for invalid combinations of parameters
     */
    public Comparator( String[] parameters ) throws IllegalArgumentException{
        // An odd length is rejected so that params[i+1] in isTrue stays in bounds. A null array
        // throws NullPointerException here.
        if( parameters.length % 2 != 0 )
            throw new IllegalArgumentException("Bad number of parameters");
        // The array is kept, not copied, so later changes by the caller alter matching.
        params = parameters;
    }
    
    
    public Comparator() {
        // With no pairs, the comparator matches every request.
        params = new String[ 0 ];
    }
    
    public Comparator( final String s0, final String s1 ) {
        params = new String[ 2 ];
        params[0] = s0;
        params[1] = s1;
    }
    
    public Comparator( final String s0, final String s1, final String s2, final String s3 ) {
        params = new String[ 4 ];
        params[0] = s0;
        params[1] = s1;
        params[2] = s2;
        params[3] = s3;
    }
    
    public Comparator( final String s0, final String s1, final String s2, final String s3,
    final String s4, final String s5 ) {
        params = new String[ 6 ];
        params[0] = s0;
        params[1] = s1;
        params[2] = s2;
        params[3] = s3;
        params[4] = s4;
        params[5] = s5;
        
    }
    
    public Comparator( final String s0, final String s1, final String s2, final String s3,
    final String s4, final String s5, final String s6, final String s7 )
    {
        params = new String[ 8 ];
        params[ 0 ] = s0;
        params[ 1 ] = s1;
        params[ 2 ] = s2;
        params[ 3 ] = s3;
        params[ 4 ] = s4;
        params[ 5 ] = s5;
        params[ 6 ] = s6;
        params[ 7 ] = s7;
    }
    
    /**
     *  isTrue method. Returns a boolean is the object corresponding to the
     *  server is related to the request
     *  
     *  </br>
     *  
     *  @param request the {@link javax.servlet.http.HttpServletRequest HttpServletRequest} object
     *  
     *  @return true if the object is related(equals values) to the requests parameters,
     *  otherwise false
     *  
     *  @exception IOException
     */
    public boolean isTrue(HttpServletRequest request) throws IOException{
        int i = 0;
        // Every pair must match; the first mismatch ends the test.
        for(i=0; i<params.length; i+=2){
            // getParameter returns the first value of a multi-valued parameter, or null when it is
            // absent.
            String request_param = request.getParameter(params[i]);
            if(!equals(request_param, params[i+1]))
                return false;
        }
        return true;
    }
    
    /**
     *  isTrue method. Returns a boolean is the object corresponding to the
     *  server is related to the request.
     *  
     *  @param request the Servlet request
     *  @param m the multiparm message
     *  
     *  @throws IOException
     *  
     *  @return boolean, true if the request corresponds to this comparator
     */
    public boolean isTrue(HttpServletRequest request, HttpMultipartMessage m)
    throws IOException
    {
        // The multipart message is ignored here, so multipart form fields are not seen by the base
        // class.
        return isTrue(request);
    }
    /**
     *  equals method.
     *  
     *  @param s1 The first String to compare
     *  
     *  @param s2 The second String to compare
     *  
     *  @return boolean true if the string are equal
     */
    protected boolean equals(String s1, String s2){
        // A null expected value matches only an absent parameter; ("action", null) matches
        // requests without "action".
        if(s1==null){
            if(s2==null)
                return true;
            else
                return false;
        }
        return s1.equals(s2);
    }
}

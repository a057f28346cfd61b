/*
 * Checked exception for a failed HTTP call; the int constructor builds its message from the status
 * code.
 */
package com.cyvarel.tools.storage.http;

public class HttpException extends Exception 
{
    public HttpException()
    {
	super();
    }
    
    public HttpException(String error)
    {
	super(error);
    }
    
    public HttpException(int error)
    {
	super("Http Error Code " + error);
    }
}

/*
 * Checked media error for bad encodings; each constructor forwards to MediaException.
 */
package com.cyvarel.media;

public class BadEncodingException extends MediaException
{
	public BadEncodingException()
	{
		super();
	}

	public BadEncodingException(String s)	
	{
		super(s);
	}

	public BadEncodingException(Exception e)
	{
		super(e);
	}

	public BadEncodingException(String s, Exception e)
	{
		super(s,e);
	}
}

/*
 * Checked media error for malformed file data; each constructor forwards to MediaException.
 */
package com.cyvarel.media;

public class BadFileFormatException extends MediaException
{
	public BadFileFormatException()
	{
		super();
	}

	public BadFileFormatException(String s)	
	{
		super(s);
	}

	public BadFileFormatException(Exception e)
	{
		super(e);
	}

	public BadFileFormatException(String s, Exception e)
	{
		super(s,e);
	}
}

/*
 * Base checked exception of the media package; it can wrap another exception, which is printed
 * after this exception's own stack trace.
 */
package com.cyvarel.media;

import java.io.PrintStream;
import java.io.PrintWriter;

public class MediaException extends Exception
{
	private Exception e;

	public MediaException()
	{
		super();
	}

	public MediaException(String s)	
	{
		super(s);
	}

	/**
	 * The wrapped exception is kept only in this field, so getMessage and getCause return null;
	 * getPassedException returns it.
	 */
	public MediaException(Exception e)
	{
		this.e = e;
	}

	public MediaException(String s, Exception e)
	{
		super(s);
		this.e = e;
	}

	public void printStackTrace()
	{
		super.printStackTrace();
		if (e!=null) e.printStackTrace();
	}

	public void printStackTrace(PrintStream s)
	{
		super.printStackTrace(s);
		if (e!=null) e.printStackTrace(s);
	}

	public void printStackTrace(PrintWriter s)
	{
		super.printStackTrace(s);
		if (e!=null) e.printStackTrace(s);
	}

	public Exception getPassedException() {
		return e;
	}
}

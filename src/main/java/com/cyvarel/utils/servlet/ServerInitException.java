package com.cyvarel.utils.servlet;

/**

<p>
Exception class to identify problems during initialization of the
Broker server.
</p>
*/
public class ServerInitException extends Exception{
	/**
	 * Carries only a message; there is no constructor taking a cause.
	 */
	public ServerInitException( String msg )
	{
		super(msg);
	}
}

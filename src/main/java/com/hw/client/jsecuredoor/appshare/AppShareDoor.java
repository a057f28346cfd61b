/*
 * Drives the AppShare agent process through AbstractDoor. It logs the agent's stderr and turns
 * tab-separated stdout lines into door or AppShare events fired to listeners. The quit and ping
 * commands are plain strings; stdin writes are only logged. Extra launch flags are built from the
 * door arguments.
 */
package com.hw.client.jsecuredoor.appshare;

import com.hw.client.jsecuredoor.AbstractDoor;
import com.hw.client.jsecuredoor.DoorEvent;
import com.hw.client.util.HWEvent;
import com.hw.client.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Door implementation for the AppShare agent.
 */
public class AppShareDoor extends AbstractDoor
{
	/**
	 * Returned by getAgentTimeout and also passed to the controller by both WSP handlers below.
	 */
	private static final int AGENT_TIMEOUT = 0;
	protected AppShareAppletParams doorParams;

	public AppShareDoor( AppShareAppletParams dp) 
	{
		super( dp);
		doorParams = dp;
		setRestartEnabled( false);
	}

	protected void readFromDoorStdErr( InputStream is) throws IOException
	{
		final String line = readLine( is);
		// Empty lines are ignored on both streams.
		if ( line.length() <= 0) return;
		Log.warn( "APPSHARE_ERR "+line);
	}

	protected void readFromDoorStdOut( InputStream is) throws IOException
	{
		final String line = readLine( is);
		if ( line.length() <= 0) return;
		Log.debug( "APPSHARE_OUT "+line);

		// each line is a tab separated command followed by its arguments
		HWEvent evt = null;
		// For example, "appshare_fatal_error\tdisk full" gives the command and the message "disk
		// full". StringTokenizer skips empty tokens, so consecutive tabs act as one.
		StringTokenizer st = new StringTokenizer( line, "\t");
		if ( st.hasMoreTokens()) {
			try {
			    String cmd = st.nextToken();
				if ( cmd.equals("appshare_fatal_error") ) { 
				    evt = new AppShareEvent( this, AppShareEvent.APPSHARE_FATAL_ERROR, st.nextToken());
				} else if ( cmd.equals("agent_initializing") ) {
				    evt = new DoorEvent( this, DoorEvent.AGENT_INITIALIZING);
				} else if ( cmd.equals("agent_initialized") ) {
				    evt = new DoorEvent( this, DoorEvent.AGENT_INITIALIZED);
				} else if ( cmd.equals("agent_terminating") ) {
				    evt = new DoorEvent( this, DoorEvent.AGENT_TERMINATING);
				} else if ( cmd.equals("wsp_error_cancelled")) {
					Log.debug("WSP_OUT: User cancelled integrity elevation");
					evt = new DoorEvent( this, DoorEvent.AGENT_WSP_ERROR);
				} else if ( cmd.equals("wsp_high_started")) {
					Log.debug("WSP_OUT: high started, disabling timeout");
					doorController.setAgentTimeout( AGENT_TIMEOUT);
				} else if ( cmd.equals("wsp_high_initialized")) {
					Log.debug("WSP_OUT: high initialized, enabling timeout");
					doorController.setAgentTimeout( AGENT_TIMEOUT);
				} else {
					Log.warn( "unknown appshare event, line => "+line);
				}
			} catch ( RuntimeException rte) {
				throw new IOException( "malformed event, line => "+line); 
			}
		}
		// The WSP timeout messages and unknown commands create no event, so nothing is fired for
		// them.
		if ( evt != null) fireHWEvent( evt, true);
	}

	/**
	 * Nothing is written to the stream; the arguments are only traced.
	 */
	protected void writeInDoorStdIn( OutputStream os, Object dummyArgs, boolean dummyFlag) throws IOException
	{
		Log.trace("APPSHARE_IN "+dummyArgs);
	}

	protected Object quitCommand()
	{
		return "quit";
	}

	protected Object pingCommand()
	{
		return "ping";
	}

	public int getAgentTimeout()
	{
		return AGENT_TIMEOUT;
	}

	/**
	 * Copies the base arguments and appends flags for the door arguments that are present. For the
	 * basic user argument only its presence matters. For example, a connect value of h:1 together
	 * with any basic user value yields the base arguments plus "-basic", "-connect", "h:1".
	 */
	protected Vector getCustomAgentArguments()
	{
	    Vector v = new Vector( doorParams.getHZTCArgs());
		String basic_user_string = doorParams.getDoorArgValue("-appshare:basic_user");
		if ( basic_user_string != null) {
			v.add( "-basic");
		}

		String connect_string = doorParams.getDoorArgValue("-appshare:connect");
		if ( connect_string != null) {
			v.add( "-connect");
			v.add( connect_string);
		}

		String socket_lib_string = doorParams.getDoorArgValue("-appshare:socket-lib");
		if ( socket_lib_string != null) {
			v.add( "-socket-lib");
			v.add( socket_lib_string);
		}
	
		return v;
	}
}

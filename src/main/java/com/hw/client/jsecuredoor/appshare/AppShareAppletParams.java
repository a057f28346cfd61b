/*
 * Collects door settings from an applet's parameters. Settings are marked valid only when parsing,
 * verification and door-argument parsing all succeed, in that order.
 */
package com.hw.client.jsecuredoor.appshare;

import com.hw.client.jsecuredoor.DoorException;
import com.hw.client.jsecuredoor.DoorParams;
import com.hw.client.util.Log;

import java.applet.Applet;

public class AppShareAppletParams  extends DoorParams
{
	private Applet 			m_applet;

	/**
	 * AppShareAppletParams constructor
	 * @param a the applet supplying the door parameters
	 */
	public AppShareAppletParams( Applet a) 
	{
		m_applet = a;
		init();
	}
	/**
	 * A DoorException from any of the three steps is logged, skips the remaining steps and leaves
	 * isParamsValid unset.
	 */
	private void init()
	{
		try {
			parseAppletParams();
			verifyDoorParams();
			parseDoorArgsString();
			isParamsValid = true;
		} catch ( DoorException de) {
			Log.warn("unable to initialize door parameters", de);
		}		
	}

	/**
	 * Every name is looked up and stored, even as null, so all eight keys exist in the map. The
	 * exception is thrown only after the loop, so values that were found remain available.
	 */
	public void parseAppletParams() throws DoorException
	{
		final String paramNames[] = { "door_name","door_version","door_repository","door_args","door_args_sig", "ENABLE_WSP",
				"MEDIUM_INTEGRITY", "FORCE_KILL"};		
		boolean not_found = false;
		for ( int i=0; i<paramNames.length; i++) {
			String temp = null;
			if ( ( temp = m_applet.getParameter( paramNames[i])) == null) {
				not_found = true;
			}
			paramsHashMap.put( paramNames[i], temp);
		}
		if ( not_found) {
			throw new DoorException( "unable to get required door parameters");
		}		
	}
}

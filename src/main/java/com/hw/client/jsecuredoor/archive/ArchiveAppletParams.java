/*
 * Loads door settings from applet parameters into the shared parameter map, then validates them
 * and parses the door argument string, in that order. The parameters are marked valid only when
 * all three steps succeed.
 */
package com.hw.client.jsecuredoor.archive;

import com.hw.client.jsecuredoor.DoorException;
import com.hw.client.jsecuredoor.DoorParams;
import com.hw.client.util.Log;

import java.applet.Applet;

public class ArchiveAppletParams extends DoorParams {
	private Applet m_applet;

	public ArchiveAppletParams(Applet applet) {
		m_applet = applet;
		init();
	}

	private void init() {
		try {
			parseAppletParams();
			verifyDoorParams();
			parseDoorArgsString();
			// Reached only if no step threw, so a failure at any step leaves isParamsValid as it
			// was.
			isParamsValid = true;
		} catch (DoorException de) {
			Log.warn("unable to initialize door parameters", de);
		}
	}

	protected void parseAppletParams() throws DoorException {
		String[] names = { "door_name", "door_version", "door_repository",
				"door_args", "door_args_sig", "CHATNAME", "NICKNAME", "CHATID",
				"AUTH_STRING", "SERVERPORT", "TUNNELHOST", "TUNNELPORT",
				"ALTPORT", "RAWPORT", "SERVERURL", "ISARCHIVE", "USEMSGCLIENT", "ARCHIVELENGTH", "AUTH_KEY" };

		boolean not_found = false;

		for (int i = 0; i < names.length; i++) {
			String temp = null;
			if ((temp = m_applet.getParameter(names[i])) == null)
				not_found = true;
			// Missing values are still stored as null, so every key exists in the map. The failure
			// is raised only after the loop.
			paramsHashMap.put(names[i], temp);
			Log.debug("adding key => " + names[i] + " with val => " + temp);
		}

		if (not_found)
			throw new DoorException("unable to get required door parameters");
	}

}

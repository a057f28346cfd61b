/*
 * Door parameters taken from an applet's parameters. Construction runs three steps in order: it
 * reads the applet parameters into paramsHashMap, verifies them, then parses the door arguments
 * string. isParamsValid is set only if all three succeed. A DoorException from any step is logged
 * as a warning and swallowed, so the constructor never throws it, and callers must check validity
 * instead.
 */
package com.hw.client.jsecuredoor.iax;

import com.hw.client.jsecuredoor.DoorException;
import com.hw.client.jsecuredoor.DoorParams;
import com.hw.client.util.Log;

import java.applet.Applet;

public class IaxAppletParams extends DoorParams {
    /**
     * Used only during construction, to read parameters through getParameter.
     */
    private Applet m_applet;

    public IaxAppletParams(Applet applet) {
        m_applet = applet;
        init();
    }
    
    /**
     * The order matters, because verifyDoorParams and parseDoorArgsString work on the map that
     * parseAppletParams fills, and a failure at any step skips the steps after it.
     */
    private void init() {
        try {
            parseAppletParams();
            verifyDoorParams();
            parseDoorArgsString();
            isParamsValid = true;
        } catch (DoorException de) {
            Log.warn("unable to initialize door parameters", de);
            return;
        }
    }

    /**
     * Each of the five required names is looked up and stored before anything is thrown, so
     * missing ones end up in the map as null. A single DoorException is thrown afterwards if any
     * were absent. Optional names are added only when present.
     */
    protected void parseAppletParams() throws DoorException {
        String temp;
        String required[] = {"door_name",
                             "door_version",
                             "door_repository",
                             "door_args",
                             "door_args_sig"};
        boolean not_found = false;
        for (int i = 0; i < required.length; i++) {
            if ((temp = m_applet.getParameter(required[i])) == null) {
                not_found = true;
            }
            paramsHashMap.put(required[i], temp);
        }
        if (not_found) {
            // at least one of the required parameter was not found
            throw new DoorException("unable to get required door parameters");
        }
        String optional[] = {"CHATNAME", "NICKNAME", "CHATID", 
                             "AUTH_STRING", "SERVERPORT", "TUNNELHOST",
                             "TUNNELPORT", "ALTPORT", "RAWPORT",
                             "SERVERURL", "ISARCHIVE", "USEMSGCLIENT",
                             "ARCHIVELENGTH", "AUTH_KEY", "BANDWIDTHDEFAULT", 
                             "BANDWIDTHLOWEST", "BANDWIDTHLOW", 
                             "BANDWIDTHMEDIUM", "BANDWIDTHHIGH", 
                             "BANDWIDTHHIGHEST", "ENABLE_WSP", 
                             "MEDIUM_INTEGRITY", "DOWNLOAD", "CLASS_ID"};
        for (int i = 0; i < optional.length; i++) {
            if ((temp = m_applet.getParameter(optional[i])) != null) {
                paramsHashMap.put(optional[i], temp);
            }
        }
    }
}

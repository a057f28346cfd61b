/*
 * Reads door parameters from an applet: construction stores the applet, then parses, verifies and
 * parses the args string in turn, and sets isParamsValid only if none throws.
 */
package com.hw.client.jsecuredoor;

import com.hw.client.util.Log;

import java.applet.Applet;

public abstract class AppletDoorParams extends DoorParams {

    protected Applet m_applet;

    public AppletDoorParams(Applet applet) {
        m_applet = applet;
        init();
    }

    private void init() {
        try {
            parseAppletParams();
            verifyDoorParams();
            parseDoorArgsString();
            isParamsValid = true;
        } catch (DoorException de) {
            Log.warn("unable to initialize door parameters", de);
        }
    }

    /**
     * Called during construction, before subclass field initializers have run, though m_applet is
     * already set.
     */
    protected abstract void parseAppletParams() throws DoorException;

}

package com.cyvarel.tools.ntservice;

/**
 * An event of the Windows Service Control Manager, handed to a
 * SCMEventListener. The ids are those of WINSVC.H.
 */
public class SCMEvent {

    public static final int SERVICE_STOPPED = 1;

    private int id;

    public SCMEvent(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}

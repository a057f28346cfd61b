/*
 * Event raised by the IAX door for a call's state. It holds the call number, an integer state,
 * remote and local identifiers, the remote name and the local context. All values are set at
 * construction and exposed only through getters.
 */
package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;

/**
 * Event carrying the state of an IAX call.
 */
public class IaxCallStateEvent extends HWEvent {
    /**
     * The state is an integer passed through unchanged; this class attaches no meaning to its
     * values.
     */
    private int callNo, state;
    private String remote, remoteName, local, localContext;

    public IaxCallStateEvent(IaxDoor src, int callNo,
            int state, String remote, String remoteName,
            String local, String localContext) {
        super(src);
        this.callNo = callNo;
        this.state = state;
        this.remote = remote;
        this.remoteName = remoteName;
        this.local = local;
        this.localContext = localContext;
    }

    public int getCallNo() {
        return callNo;
    }

    public int getState() {
        return state;
    }

    public String getRemote() {
        return remote;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getLocal() {
        return local;
    }

    public String getLocalContext() {
        return localContext;
    }
}

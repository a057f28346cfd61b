package com.cyvarel.tools.ntservice;

/**
 * The listener interface for receiving SCM events.
 */
public interface SCMEventListener {
    /**
     * Receives one SCM event; the listener decides how to react.
     */
    void handleSCMEvent(SCMEvent event);
}

/*
 * Part of the STAND-IN for the product's VT server (see VTServer).
 */
package stubs.vt;

import com.cyvarel.common.vboard.VboardEvent;

/**
 * Does the server's work for some VboardEvent types. VTServer keeps one handler
 * per event type (VTServer.addHandler) and calls it for each event a client posts.
 */
public interface VTEventHandler {

    /**
     * Handles one event of a session; replies go through session.send(...).
     */
    void handle(VTSession session, VboardEvent event) throws Exception;
}

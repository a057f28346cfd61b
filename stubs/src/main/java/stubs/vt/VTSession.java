/*
 * Part of the STAND-IN for the product's VT server (see VTServer).
 */
package stubs.vt;

import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.SessionInfo;
import com.cyvarel.common.vboard.VboardEvent;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One client channel: its session id, the objects waiting for the client's
 * getter, the count of objects received (to drop the ones a poster sends again),
 * and the state of the authenticated user (login, resource, audio upload).
 */
public class VTSession {

    final String sid;
    long received;
    private final Vector outgoing = new Vector();
    private boolean closed;

    /** set by AUTHENTICATE: the user's login ("" for a guest), screen name and resource */
    public String login;
    public String screenName;
    public String application;
    public DataSet resource;
    /** set by AUTHENTICATE with the nid of a broker session: that session, else null */
    public SessionInfo brokerSession;

    /** audio being uploaded (START_AUDIO .. STOP_AUDIO), then ready to be posted */
    public Hashtable audioFormat;
    public ByteArrayOutputStream audio;
    public boolean audioComplete;

    /** free state for the handlers of later events (board, mail, room) */
    public final Hashtable attributes = new Hashtable();

    VTSession(String sid) {
        this.sid = sid;
    }

    public String getId() {
        return sid;
    }

    public boolean isAuthenticated() {
        return resource != null;
    }

    /** Queues a reply for the client. */
    public synchronized void send(VboardEvent event) {
        outgoing.addElement(event.getSerializableObject());
        notifyAll();
    }

    /**
     * Waits up to timeout ms for objects, and returns (and removes) all waiting
     * ones; empty if none came or the session is closed.
     */
    synchronized Vector take(long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        long left;
        while (outgoing.isEmpty() && !closed && (left = end - System.currentTimeMillis()) > 0)
            wait(left);
        Vector v = new Vector(outgoing);
        outgoing.removeAllElements();
        return v;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}

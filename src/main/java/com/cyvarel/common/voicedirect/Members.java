package com.cyvarel.common.voicedirect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The roster of a Voice Direct room, as the server announces it.
 */
public class Members {
    public static final String KEY_SPEAKER    = "speaker";
    public static final String KEY_REQUESTERS = "requesters";
    public static final String KEY_NORMAL     = "normal";

    private Hashtable roster;

    /**
     * @param rosterObject the roster: a Hashtable, or null for an empty room
     */
    public Members(Object rosterObject) {
        roster = rosterObject != null ? (Hashtable) rosterObject : new Hashtable();
    }

    /** The member who has the floor, or null. */
    public String getSpeaker() {
        return (String) roster.get(KEY_SPEAKER);
    }

    /** The members waiting for the floor, in the order they asked. */
    public Vector getRequesters() {
        return vector(KEY_REQUESTERS);
    }

    /** The members neither speaking nor asking to speak. */
    public Vector getNormal() {
        return vector(KEY_NORMAL);
    }

    private Vector vector(String key) {
        Vector v = (Vector) roster.get(key);
        return v != null ? v : new Vector();
    }
}

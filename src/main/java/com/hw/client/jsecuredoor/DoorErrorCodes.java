/*
 * Turns error codes into texts from one resource bundle, loaded lazily by the synchronized
 * getInstance(). Every lookup goes through find(), which gives null when the bundle failed to load
 * or has no such key. Callers then fall back to the entries of code 000, and getString to the key
 * itself.
 */
package com.hw.client.jsecuredoor;

import com.hw.client.util.Log;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Door error codes and their texts, read from the resource bundle
 * <code>com.hw.client.jsecuredoor.doorerrors</code>.
 */
public class DoorErrorCodes {

    private static final String BUNDLE_NAME = "com.hw.client.jsecuredoor.doorerrors";

    private static DoorErrorCodes s_instance;

    private ResourceBundle m_bundle;

    private DoorErrorCodes() {
        try {
            // On failure m_bundle stays null, so find() returns null for every key and getString
            // returns the keys themselves.
            m_bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException e) {
            Log.error("unable to load door error bundle " + BUNDLE_NAME, e);
        }
    }

    public static synchronized DoorErrorCodes getInstance() {
        if (s_instance == null)
            s_instance = new DoorErrorCodes();
        return s_instance;
    }

    /**
     * Returns the text of the key, or the key itself when the bundle has none.
     */
    public static String getString(String key) {
        String s = find(key);
        return s != null ? s : key;
    }

    public static String getTitle(int code) {
        return getCodeString(code, "title");
    }

    public static String getMessage(int code) {
        String s = find(codeKey(code, "message"));
        // A missing message falls back to the first paragraph of code 000, not to a key named
        // after the code.
        return s != null ? s : getString("doorerror.000.message.p1");
    }

    public static String getAgentName(int code) {
        return getCodeString(code, "agent");
    }

    private static String getCodeString(int code, String name) {
        String s = find(codeKey(code, name));
        return s != null ? s : getString("doorerror.000." + name);
    }

    /**
     * Pads to at least three digits: code 7 gives "doorerror.007.title", and 1234 gives
     * "doorerror.1234.title".
     */
    private static String codeKey(int code, String name) {
        String c = Integer.toString(code);
        while (c.length() < 3)
            c = "0" + c;
        return "doorerror." + c + "." + name;
    }

    private static String find(String key) {
        ResourceBundle bundle = getInstance().m_bundle;
        if (bundle == null)
            return null;
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}

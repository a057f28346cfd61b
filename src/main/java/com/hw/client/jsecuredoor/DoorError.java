package com.hw.client.jsecuredoor;

import com.hw.client.util.HWEventSource;
import com.hw.client.util.HWListener;
import com.hw.client.util.Log;

/**
 * Reports door errors (codes of {@link DoorErrorCodes}) to the listeners,
 * e.g. the {@link DoorErrorWindow}.
 */
public class DoorError {

    /** Source of every DoorErrorEvent */
    private static final HWEventSource s_source = new HWEventSource();

    public static void addHWListener(HWListener listener) {
        s_source.addHWListener(listener);
    }

    public static void removeHWListener(HWListener listener) {
        s_source.removeHWListener(listener);
    }

    /**
     * Reports the error code to the listeners, in the event dispatch thread.
     */
    public static void report(int code) {
        Log.warn("DoorError.report(), code => " + code);
        s_source.fireHWEvent(new DoorErrorEvent(s_source, code), true);
    }
}

/*
 * Event from the IAX door carrying an int that the constants name as always-on-top (1) or not (0).
 */
package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;

public class IaxOnTopEvent extends HWEvent {
    public static final int NOTALWAYSONTOP = 0;
    public static final int ALWAYSONTOP = 1;

    private int alwaysOnTop;

    /**
     * Stores onTop without checking it against the two constants.
     */
    public IaxOnTopEvent(IaxDoor src, int onTop) {
        super(src);
        alwaysOnTop = onTop;
    }

    public int getAlwaysOnTop() {
        return alwaysOnTop;
    }
}

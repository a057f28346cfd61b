/*
 * Event from the IAX door giving the talk hot key as one of three int codes: none, Ctrl or F8.
 */
package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;

public class IaxTalkHotKeyEvent extends HWEvent {
    public static final int KEY_NONE = 0;
    public static final int KEY_CTRL = 1;
    public static final int KEY_F8 = 2;

    private int key;

    /**
     * The key code is stored as given and not checked against KEY_NONE, KEY_CTRL or KEY_F8.
     */
    public IaxTalkHotKeyEvent(IaxDoor src, int key) {
        super(src);
        this.key = key;
    }

    public int getTalkHotKey() {
        return this.key;
    }

}

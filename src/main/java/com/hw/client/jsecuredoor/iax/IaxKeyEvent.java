package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;

/**
 * IaxDoor fires an IaxKeyEvent when the reserved hot key is pressed.
 */
public class IaxKeyEvent extends HWEvent {
    /**
     * Carries no data beyond its source door.
     */
    public IaxKeyEvent(IaxDoor src) {
        super(src);
    }
}

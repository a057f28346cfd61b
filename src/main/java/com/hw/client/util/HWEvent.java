package com.hw.client.util;

import java.util.EventObject;

public class HWEvent extends EventObject implements Runnable {

    public HWEvent(HWEventSource src) {
        super(src);
    }

    /**
     * Lets the event go to invokeLater. Running it delivers synchronously to the source's
     * listeners.
     */
    public void run() {
        ((HWEventSource) getSource()).fireHWEvent(this, false);
    }

}

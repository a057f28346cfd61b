package com.hw.client.util;

import java.util.EventListener;

public interface HWListener extends EventListener {

    /**
     * Runs on the firing thread, or on the event dispatch thread when fired with invokelater true.
     */
    public void processHWEvent(HWEvent evt);

}

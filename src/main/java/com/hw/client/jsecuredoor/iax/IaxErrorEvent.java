/*
 * Event reporting an IAX agent error code. The two-argument constructor supplies a built-in
 * message only for code 0x126. Every other code leaves the message null unless the three-argument
 * constructor is used.
 */
package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

/**
 * Event fired when IAX agent has encountered an error.
 */
public class IaxErrorEvent extends HWEvent {
    /**
     * 0x126 is 294 in decimal.
     */
    public static final int IAXC_ERROR_294 = 0x126;
    private int code;
    private String message;

    public IaxErrorEvent(HWEventSource src, int code) {
        super(src);
        this.code = code;
        // Only IAXC_ERROR_294 gets a message here; for any other code getErrorMessage returns
        // null.
        switch (code) {
            case IAXC_ERROR_294:
                message = "Fatal error encountered while scanning the system for video capture devices";
                break;
            default:
                break;
        }
    }

    public IaxErrorEvent(HWEventSource src, int code, String message) {
        super(src);
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}

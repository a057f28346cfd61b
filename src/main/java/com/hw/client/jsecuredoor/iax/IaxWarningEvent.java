package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

public class IaxWarningEvent extends HWEvent {

    public static final int IAXC_WARNING_399 = 399;

    public IaxWarningEvent(HWEventSource src, int code) {
        super(src);
        this.code = code;
        // Only code 399 gets built-in text; any other code leaves the message null.
        switch (code) {
        case IAXC_WARNING_399:
            message = "The selected video device is currently unavailable";
            break;
        }
    }

    /**
     * Use this form for codes that have no built-in message.
     */
    public IaxWarningEvent(HWEventSource src, int code, String message) {
        super(src);
        this.code = code;
        this.message = message;
    }

    public int getWarningCode() {
        return code;
    }

    public String getWarningMessage() {
        return message;
    }

    private int code;
    private String message;
}

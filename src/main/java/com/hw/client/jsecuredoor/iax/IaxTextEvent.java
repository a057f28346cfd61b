package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;

public class IaxTextEvent extends HWEvent {

    private int type;
    private int callNo;
    private String message;

    /**
     * Argument order differs from the field order: call number comes before type.
     */
    public IaxTextEvent(IaxDoor src, int callNo, int type, String message) {
	super(src);
	this.type = type;
	this.message = message;
	this.callNo = callNo;
    }

    public int getType() {
	return type;
    }

    public int getCallNo() {
	return callNo;
    }

    public String getMessage() {
	return message;
    }

}

package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;

public class IaxVideoEvent extends HWEvent {

    /**
     * Values expected from getVideoAction(); the constructor stores any int without checking it
     * against these.
     */
    public static final int CLOSE = 0;
    public static final int OPEN = 1;
    public static final int ENABLE = 2;
    public static final int DISABLE = 3;

    public IaxVideoEvent(IaxDoor src, int action) {
	super(src);
	videoAction = action;
    }

    public int getVideoAction() {
	return videoAction;
    }

    private int videoAction;
}

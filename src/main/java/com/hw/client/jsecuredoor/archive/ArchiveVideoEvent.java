/*
 * Event reporting a change of the archive video window or its playback. It holds one of the CLOSE,
 * OPEN, PLAYING or STOPPED constants, mapped from archive_ev_video_* agent lines.
 */
package com.hw.client.jsecuredoor.archive;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

public class ArchiveVideoEvent extends HWEvent {
	public final static int CLOSE = 0;
	public final static int OPEN = 1;
	public final static int PLAYING = 2;
	public final static int STOPPED = 3;
	private int videoAction;

	public ArchiveVideoEvent(HWEventSource src, int action) {
		super(src);
		this.videoAction = action;
	}

	public int getVideoAction() {
		return videoAction;
	}
}

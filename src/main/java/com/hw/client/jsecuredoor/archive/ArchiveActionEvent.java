/*
 * Immutable event for a player state change reported by the archive agent. It holds one of the
 * ARCHIVE_ constants and an optional playback time.
 */
package com.hw.client.jsecuredoor.archive;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

public class ArchiveActionEvent extends HWEvent {
	public final static int ARCHIVE_STOPPED = 0;
	public final static int ARCHIVE_PLAYING = 1;
	public final static int ARCHIVE_PAUSED = 2;
	public final static int ARCHIVE_BUFFERING = 3;
	public final static int ARCHIVE_SEEKED = 4;
	public final static int ARCHIVE_ENDED = 5;
	public final static int ARCHIVE_STALLED = 6;
	public final static int ARCHIVE_CONTINUE = 7;
	public final static int ARCHIVE_SEEKING = 8;
	private int action;
	private int time;

	public ArchiveActionEvent(HWEventSource src, int action) {
		super(src);
		this.action = action;
		// Time defaults to -1 when the agent line carried none. ArchiveDoor passes a parsed time
		// only for seeked and buffering reports.
		this.time = -1;
	}

	public ArchiveActionEvent(HWEventSource src, int action, int time) {
		super(src);
		this.action = action;
		this.time = time;
	}

	public int getEventAction() {
		return action;
	}

	public int getEventTime() {
		return time;
	}
}

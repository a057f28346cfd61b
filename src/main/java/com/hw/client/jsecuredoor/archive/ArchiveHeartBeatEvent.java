/*
 * Periodic event carrying the playback time from an archive_ev_heartbeat agent line.
 */
package com.hw.client.jsecuredoor.archive;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

public class ArchiveHeartBeatEvent extends HWEvent {
	private int time;

	public ArchiveHeartBeatEvent(HWEventSource src, int time) {
		super(src);
		this.time = time;
	}

	public int getEventTime() {
		return time;
	}
}

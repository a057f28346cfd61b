/*
 * Event carrying an error code reported by the archive agent, with an optional message taken from
 * the agent's third field.
 */
package com.hw.client.jsecuredoor.archive;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

public class ArchiveErrorEvent extends HWEvent {
	public final static int ARCHIVE_ERROR_0 = 0;
	public final static int ARCHIVE_ERROR_1 = 1;
	public final static int ARCHIVE_ERROR_2 = 2;
	public final static int ARCHIVE_ERROR_3 = 3;
	private int code;
	/**
	 * Stays null when the event was built from the code alone, as for a line with no message
	 * field.
	 */
	private String message;

	public ArchiveErrorEvent(HWEventSource src, int code) {
		super(src);
		this.code = code;
	}

	public ArchiveErrorEvent(HWEventSource src, int code, String message) {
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

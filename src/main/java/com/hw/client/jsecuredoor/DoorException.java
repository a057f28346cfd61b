/*
 * Checked exception thrown when door arguments fail verification or parsing.
 */
package com.hw.client.jsecuredoor;

public class DoorException extends Exception {

	public DoorException() {
		super();
	}

	public DoorException(String msg) {
		super(msg);
	}
}

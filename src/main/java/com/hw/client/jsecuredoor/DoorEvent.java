/*
 * Defines an event that carries one of a fixed set of door agent states, from started and
 * initializing through terminating and stopped, plus failure states for init, disconnection and
 * WSP errors.
 */
package com.hw.client.jsecuredoor;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

public class DoorEvent extends HWEvent {

	public static final DoorEventType AGENT_STARTED = new DoorEventType("started");

	public static final DoorEventType AGENT_INITIALIZING = new DoorEventType("initializing");

	public static final DoorEventType AGENT_INITIALIZED = new DoorEventType("initialized");

	public static final DoorEventType AGENT_TERMINATING = new DoorEventType("terminating");

	public static final DoorEventType AGENT_STOPPED = new DoorEventType("stopped");

	public static final DoorEventType AGENT_INIT_FAILED = new DoorEventType("init_failed");

	public static final DoorEventType AGENT_DISCONNECTED = new DoorEventType("disconnected");

	public static final DoorEventType AGENT_WSP_ERROR = new DoorEventType("wsp_error");

	/**
	 * Constructor with a type of event
	 */
	public DoorEvent(HWEventSource src, DoorEventType type) {
		super(src);
		m_type = type;
	}

	/**
	 * Retrieve the event type
	 * 
	 * @return Event type
	 */
	public DoorEventType getType() {
		return m_type;
	}

	/**
	 * The protected constructor limits new types to this package and subclasses, so the static
	 * constants form the set of types; with no equals override, types compare by identity, and
	 * toString returns the name.
	 */
	public static class DoorEventType {
		protected DoorEventType(String name) {
			m_name = name;
		}

		public String toString() {
			return m_name;
		}

		private final String m_name;
	};

	private DoorEventType m_type;
}

/*
 * Event raised by a door to carry a host name and a port number, both fixed at construction and
 * read back through getters.
 */
package com.hw.client.jsecuredoor.hztc;

import com.hw.client.jsecuredoor.AbstractDoor;
import com.hw.client.util.HWEvent;

public class HztcAuthInfoEvent extends HWEvent {
	private final String m_host;
	private final int m_port;
	
	public HztcAuthInfoEvent(
			AbstractDoor src,
			String host,
			int port
	) {
		super(src);
		m_host = host;
		m_port = port;
	}
	
	public String getHost() {
		return m_host;
	}
	
	public int getPort() {
		return m_port;
	}
}

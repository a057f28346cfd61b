package com.cyvarel.tools.ntservice;

/**
 * An event of the Windows Service Control Manager, handed to a
 * SCMEventListener.
 */
public class SCMEvent {
}

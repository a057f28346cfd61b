/*
 * Classifies the running operating system from the os.name property into integer codes. Two
 * identical overloads, one for drop and one for drag events, return the event's drop action,
 * remapped only when the OS is Macintosh and java.version starts with 1.4.1.
 */
package com.cyvarel.clients;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

public final class DNDUtils {
	public final static int MACINTOSH  = 0;
	public final static int WINDOWS_XP = 1;
	public final static int WINDOWS_9x = 2;
	public final static int WINDOWS_NT = 3;
	public final static int WINDOWS_2000 = 4;
	public final static int UNIX = 99;

	/**
	 * Read once when the class is initialised, whereas getOS reads os.name again on every call.
	 */
	static String javaVersion = System.getProperty("java.version");

	public static int getCorrectDropContext(DropTargetDropEvent e) {

		// return the value returned by e.getDropAction() UNLESS we're
		// on a Macintosh running Java 1.4.1.
		if (getOS()==MACINTOSH &&
				javaVersion.startsWith("1.4.1"))
			switch (e.getDropAction()) {
			// Under the remap, ACTION_COPY becomes ACTION_MOVE, while ACTION_NONE, ACTION_MOVE or
			// any other action becomes ACTION_COPY.
			case DnDConstants.ACTION_NONE:
				return DnDConstants.ACTION_COPY;
			case DnDConstants.ACTION_COPY:
				return DnDConstants.ACTION_MOVE;
			default:
				return DnDConstants.ACTION_COPY;
			}
		else
			return e.getDropAction();
	}

	public static int getCorrectDropContext(DropTargetDragEvent e) {
		// return the value returned by e.getDropAction() UNLESS we're
		// on a Macintosh running Java 1.4.1.
		if (getOS()==MACINTOSH &&
				javaVersion.startsWith("1.4.1"))
			switch (e.getDropAction()) {
			case DnDConstants.ACTION_NONE:
				return DnDConstants.ACTION_COPY;
			case DnDConstants.ACTION_COPY:
				return DnDConstants.ACTION_MOVE;
			default:
				return DnDConstants.ACTION_COPY;
			}
		else
			return e.getDropAction();
	}


	// crude Windows / Macintosh / Unix OS sniffing
	public static int getOS() {
		String os = System.getProperty("os.name");
		os = os.toLowerCase();
		// The exact names are tested before the prefix test, so windows xp yields WINDOWS_XP while
		// a name such as windows vista falls through to WINDOWS_9x.
		if ( os.equalsIgnoreCase("windows xp") ) {
			return WINDOWS_XP;
		}
		else if ( os.equalsIgnoreCase("windows 2000") ) {
			return WINDOWS_2000;
		}
		else if ( os.equalsIgnoreCase("windows nt") ) {
			return WINDOWS_NT;
		}
		else if ( os.startsWith("windows") ) {
			return WINDOWS_9x;
		}
		else if ( os.startsWith("mac os") ) {
			return MACINTOSH;
		}
		// Any name not starting with windows or mac os, such as linux, yields UNIX, which is 99.
		return UNIX;
	}

}

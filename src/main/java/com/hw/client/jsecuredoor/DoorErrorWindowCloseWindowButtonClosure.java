/*
 * Forwards mouse events from an AWT component to a DoorErrorWindow close button: a click calls
 * onMouseClick, and entering or leaving the component calls onMouseOver with true or false.
 */
package com.hw.client.jsecuredoor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoorErrorWindowCloseWindowButtonClosure extends MouseAdapter {

	private final DoorErrorWindow.CloseWindowButton button;

	DoorErrorWindowCloseWindowButtonClosure(final DoorErrorWindow.CloseWindowButton in_button, DoorErrorWindow dew) {
		button = in_button;
	}

	public final void mouseClicked(final MouseEvent e) {
		button.onMouseClick();
	}

	public final void mouseEntered(final MouseEvent e) {
		button.onMouseOver(true);
	}

	public final void mouseExited(final MouseEvent e) {
		button.onMouseOver(false);
	}
}

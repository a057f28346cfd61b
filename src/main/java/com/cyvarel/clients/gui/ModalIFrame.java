package com.cyvarel.clients.gui;

import javax.swing.JInternalFrame;

/**
 * JInternalFrame implementation that handle a glass pane.
 * The glass to use will be created at construction and can be extracted
 * with {@link #getGlass()}. The glass lunching is the responsibility of 
 * the programmer creating an instance of this class.
 */
public class ModalIFrame extends JInternalFrame {
	
	private GlassPane glass;

	
	/**
	 * Construction.
	 */
	public ModalIFrame() {
		super();
		// The glass is created without an owner and is placed on a desktop by
		// ModalDesktopPane.setFrame.
		glass = new GlassPane(null);
		glass.setGrabEvents(true);
		glass.setVisible(false);
		this.setVisible(false);
	}
	
	/** 
	 * Return the glass of this frame.
	 * @return glass
	 */
	public GlassPane getGlass() {
		return glass;
	}
	
	/** Redefine so that the glass is set visible with the frame.
	 * @param vis visible
	 */
	public void setVisible(final boolean vis) {
		super.setVisible(vis);
		// Guards calls made before the constructor has assigned glass.
		if(glass != null) {
			glass.setVisible(vis);
		}
	}
	
}

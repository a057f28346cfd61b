package com.cyvarel.clients.gui;

import com.hw.client.gui.aa.AATextPane;
import com.hw.client.util.Log;
import com.cyvarel.clients.VTUI;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;
import javax.swing.JTextPane;

/**
 * JDesktopPane Containing some features:
 * - The ability to have modal dialog.
 */
public class ModalDesktopPane extends JDesktopPane {
	
	/** Layer For the modal dialogs. */
	public static final Integer LAYER_DIALOG = new Integer(30);
	
	/** Layer for the messages. */
	public static final Integer LAYER_MESSAGE = new Integer(40);
	
	/** Layer 1. */
	public static final Integer LAYER_1 = new Integer(10);
	
	/** Layer 2. */
	public static final Integer LAYER_2 = new Integer(12);
	
	/** Layer 3. */
	public static final Integer LAYER_3 = new Integer(14);
	
	/** Layer 4. */
	public static final Integer LAYER_4 = new Integer(16);
	
	/** Layer Glass pane. */
	public static final Integer LAYER_GLASS = new Integer(1000);
	
	/**
	 * Stacking order, lowest first: content, LAYER_1 to LAYER_4, dialog, messages, glass.
	 */
	private JComponent contentPane;
	
	private GlassPane glassPane;
	
	private DialogFrame dialogFrame;
	
	private JTextPane textPane;
	
	protected ComponentSizeMatcher sizeMatcher 
		= new ComponentSizeMatcher(this);
	
	/**
	 * Only ModalIFrames are registered (in setFrame), so the casts below hold.
	 */
	private MyComponentListener myComponentListener 
		= new MyComponentListener();
	
	
	
	private final class MyComponentListener extends ComponentAdapter {
		/**
		 * Keeps a frame's glass visible exactly while the frame is shown.
		 */
		public final void componentShown(final ComponentEvent e) {
			if (Log.isDebugEnabled()) {
				Log.debug("ModalDesktopPane$MyComponentListener.componentShown");
			}
			((ModalIFrame) e.getComponent()).getGlass().setVisible(true);
		} 

		public final void componentHidden(final ComponentEvent e) {
			if (Log.isDebugEnabled()) {
				Log.debug("ModalDesktopPane$MyComponentListener.componentHidden");
			}
			((ModalIFrame) e.getComponent()).getGlass().setVisible(false);
		}
	}
	
	
	/**
	 * Construction.
	 */
	public ModalDesktopPane() {
		// The dialog is registered before the desktop glass pane is added.
		super();
		initTextPane();
		initDialog();
		initGlassPane();
	}

	
	private void initTextPane() {
		textPane = new AATextPane();
		textPane.setEditable(false);
		textPane.setBackground(VTUI.getBackground1());
		textPane.setFont(new Font("Dialog", Font.PLAIN, 10));
		sizeMatcher.addSlave(textPane);
		add(textPane, LAYER_MESSAGE);
	}
	
	
	private void initGlassPane() {
		glassPane = new GlassPane(this);
		glassPane.setGrabEvents(true);
		glassPane.setVisible(false);
		sizeMatcher.addSlave(glassPane);
		add(glassPane, LAYER_GLASS);
	}
	
	
	/**
	 * Return the {@link GlassPane} to use for fading functions.
	 * @return glass pane unique instance
	 */
	public GlassPane getGlassPane() {
		return glassPane;
	}
	
	
	/** 
	 * Set the message shown on the desktop; null hides it.
	 * @param text
	 */
	public void setText(final String text) {
		setText(text, true);
	}
	
	
	/**
	 * Logging version of {@link #setText(String)}.
	 * @param text
	 * @param writeInConsole
	 */
	public void setText(final String text, final boolean writeInConsole) {
		if(writeInConsole) {
			Log.warn("ModalDesktopPane.setText: text:" + text);
		}
		// Null hides the message pane, and the previous text is kept.
		if(text == null) {
			textPane.setVisible(false);
		} else {
			textPane.setText(text);
			textPane.setVisible(true);
		}
	}
	
	
	private void initDialog() {
		dialogFrame = new DialogFrame();
		dialogFrame.setVisible(false);
		// The dialog occupies LAYER_DIALOG. Replacing it later through setFrame removes this one.
		setFrame(getDialog(), LAYER_DIALOG);
	}
	
	
	
	/**
	 * Returns the unique dialog instance.
	 * @return dialog frame
	 */
	public DialogFrame getDialog() {
		return dialogFrame;
	}
	
	
	/**
	 * Return the current content pane.
	 * @return current content pane
	 */
	public JComponent getContentPane() {
		return contentPane;
	}
	
	
	/**
	 * Set the content pane.
	 * @param newcp
	 */
	public void setContentPane(final JComponent newcp) {
		// The old pane is released from size matching before removal, so it is no longer resized
		// with the desktop.
		if (contentPane != null) {
			sizeMatcher.removeSlave(contentPane);
			remove(contentPane);
		}
		this.contentPane = newcp;
		if (newcp != null) {
			sizeMatcher.addSlave(contentPane);
			// FRAME_CONTENT_LAYER lies below every layer declared here.
			add(newcp, JLayeredPane.FRAME_CONTENT_LAYER);
		}
	}
	
	
	/**
	 * Show some frame.
	 * @param frame
	 * @param level layering
	 */
	public void setFrame(final ModalIFrame frame, final int level) {
		// remove previous instance
		final Component []comps = this.getComponentsInLayer(level);
		// A layer holds at most one ModalIFrame. Any earlier one is removed together with its
		// glass and listener.
		for(int i = 0; i < comps.length; i++) {
			if(comps[i] instanceof ModalIFrame) {
				final ModalIFrame old = (ModalIFrame) comps[i];
				old.removeComponentListener(myComponentListener);
				sizeMatcher.removeSlave(old.getGlass());
				remove(old.getGlass());
				remove(old);
			}
		}
		// add new instance + glass 
		if(this.getComponentsInLayer(level).length == 0) {
			// Only the glass is sized with the desktop; the frame keeps its own bounds.
			sizeMatcher.addSlave(frame.getGlass());
			final Integer ilevel = new Integer(level);
			add(frame.getGlass(), ilevel);
			add(frame, ilevel);
			frame.addComponentListener(myComponentListener);
			// The glass takes on the frame's current visibility, since the listener only reports
			// later changes.
			frame.getGlass().setVisible(frame.isVisible());
		}
	}
	
}

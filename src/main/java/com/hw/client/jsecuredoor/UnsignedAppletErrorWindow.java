/*
 * Builds and shows a fixed-size Swing error frame telling the user that a signed applet was not
 * trusted. One of the two initWith methods sets the title and body text and then calls init. init
 * assembles title, separator, body, spacer and button rows into a 300x300 panel inside a
 * non-resizable JFrame. The frame exists only after that call, so setVisible, isVisible and
 * updateWindow depend on it having run. Showing centres the frame and starts a WindowToFrontThread
 * that is given this window; hiding stops and drops that thread, and the inner close button hides
 * it through closeErrorWindow.
 */
package com.hw.client.jsecuredoor;

import com.hw.client.gui.UpdateableWindow;
import com.hw.client.gui.WindowToFrontThread;
import com.hw.client.util.Log;
import com.hw.client.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class UnsignedAppletErrorWindow implements UpdateableWindow
{
	// colours for the error window
	private static final Color TITLE_BACKGROUND = new Color( 131, 138, 156);
	private static final Color MAIN_BACKGROUND = new Color( 222, 223, 228);
	private static final Color TITLE_SEPARATOR = new Color( 255, 97, 0);
	private static final Color PRODUCT_FOREGROUND = new Color( 193, 30, 22);
	private static final Color ERROR_FOREGROUND = new Color( 193, 30, 22);
	private static final Color LINK_FOREGROUND = new Color( 51, 81, 102);
	private static final Color TITLE_FOREGROUND = Color.white;
	private static final Color BODY_FOREGROUND = Color.black;
	private static final Dimension MAX_DIMENSION = new Dimension(
		Integer.MAX_VALUE, Integer.MAX_VALUE );
	private JFrame m_frame;
	private JPanel m_main_panel;
	private JPanel m_title_panel;
	private JLabel m_title_label;
	private JPanel m_body_panel;
	private JPanel m_button_panel;
	private WindowToFrontThread m_window_thread;
	/**
	 * Product name used when init builds the frame title as name plus " Errors";
	 * setProductNameAndVersion replaces it.
	 */
	private String m_product_string = new String( "Examplesoft");
	private String m_version_string = new String( "10018");
	/**
	 * Title and body text are read by getTitlePanel and getBodyPanel while init runs, so they must
	 * be set before init, as both initWith methods do.
	 */
	private String m_error_title = new String( "JSecureDoor Error");
	private String m_error_text = new String( "The loaded applet is not signed.");
	
	private static final DoorErrorCodes s_dec = DoorErrorCodes.getInstance();

	/**
	 * A null argument leaves the current value unchanged. A non-null product name is applied to an
	 * existing frame at once; before init it is only stored, and init uses it for the title.
	 */
	public void setProductNameAndVersion( String p, String v)
	{
		Log.debug( "DoorErrorWindow.setProductNameAndVersion(), p => " + p + ", v => " + v);
		if ( p != null) {
			if ( m_frame != null) m_frame.setTitle( p);
			m_product_string = p;
		}
		if ( v != null) m_version_string = v;
	}

	public void setVisible( boolean show)
	{
		// Recentres only when visibility actually changes, so repeated show calls leave the frame
		// where it is. For example, on a 1280x1024 screen with a 300x300 frame, the location is
		// (640-150, 512-150) = (490, 362).
		if ( m_frame.isVisible() != show) {
			// set dialog location based on the center of the standard window
			GraphicsConfiguration gc = m_frame.getGraphicsConfiguration();
			Rectangle bounds = gc.getBounds();
			Dimension d = m_frame.getSize();
			int w = bounds.width/2 - d.width/2;
			int h = bounds.height/2 - d.height/2;
			m_frame.setLocation( w, h);
		}

		m_frame.setVisible( show);
		m_frame.requestFocus();
		// Showing starts the keep-in-front thread and hiding stops it, so the thread runs only
		// while the frame is meant to be visible.
		if ( show) {
			Log.debug("startWindowToFront()");
			startWindowToFront();
		} else {
			Log.debug("stopWindowToFront()");
			stopWindowToFront();
		}
	}
	
	public void closeErrorWindow()
	{
		setVisible( false);
	}

	/**
	 * Lays out the rows with one reused constraints object. gridy starts at 0 and is incremented
	 * before each add, so the title goes in row 1, the body in row 3, the spacer in row 4 and the
	 * buttons in row 5. Row 2 is reserved for the separator.
	 */
	private void init()
	{
		Log.debug("UnsignedAppletErrorWindow.init()");
		m_main_panel = new JPanel( new GridBagLayout());
		m_main_panel.setBackground( MAIN_BACKGROUND);
		m_main_panel.setOpaque(true);
		// ipady of 10 stays set for every row added with this object, so each of those rows gets
		// 10 extra pixels of height.
		GridBagConstraints gbc = new GridBagConstraints(
			0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 10);

		// title panel with icon and title text
		m_title_panel = getTitlePanel();
		gbc.gridy++;
		m_main_panel.add( m_title_panel, gbc);

		// body contains the error text
		int sepator_y_index = ++gbc.gridy;
		m_body_panel = getBodyPanel();
		gbc.gridy++;
		m_main_panel.add( m_body_panel, gbc);

		// add a spacer 
		JPanel spacer_panel = new JPanel();
		spacer_panel.setBackground(null);
		gbc.gridy++;
		// Only the spacer has vertical weight, so it absorbs all leftover height and pushes the
		// button row to the bottom.
		gbc.weighty = 1.0;
		m_main_panel.add( spacer_panel, gbc);
		
		// button panel
		gbc.weighty = 0.0;
		m_button_panel = getButtonPanel();
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		// The buttons sit at their own size in the bottom-right corner, 10 pixels in from the
		// right edge.
		gbc.insets = new Insets( 0, 0, 0, 10);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy++;
		m_main_panel.add( m_button_panel, gbc);

		// add the title separator
		Log.debug("UnsignedAppletErrorWindow.init(), creating separator");
		JPanel separator = new JPanel();
		separator.setBackground( TITLE_SEPARATOR);
		// Minimum and maximum height are pinned to 3 pixels while the width is unbounded;
		// HORIZONTAL fill stretches the separator across the panel.
		Dimension sd = new Dimension(Integer.MAX_VALUE, 3);
		separator.setMaximumSize( sd);
		separator.setMinimumSize( sd);
		m_main_panel.add( separator, 
			new GridBagConstraints( 0, sepator_y_index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0,0,0,0), 0, 0));

		// create the frame
		Log.debug("UnsignedAppletErrorWindow.init(), creating m_frame");
		m_frame = new JFrame( m_product_string + " Errors");
		m_frame.setResizable( false);
		Container cf = m_frame.getContentPane ();
		cf.setLayout( new GridBagLayout());
		// Pinning preferred, minimum, maximum and current size to 300x300 stops the panel from
		// growing with long text. pack then replaces the setSize call, sizing the frame around
		// this preferred size plus decorations.
		Dimension d = new Dimension( 300, 300);
		m_main_panel.setPreferredSize( d);
		m_main_panel.setMaximumSize(d);
		m_main_panel.setMinimumSize(d);
		m_main_panel.setSize(d);
		cf.add( m_main_panel, new GridBagConstraints(
			0, 0, 1, 1, 100.0, 100.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(0,0,0,0), 0, 0));
		m_frame.setSize( m_main_panel.getWidth(), m_main_panel.getHeight());
		m_frame.pack();
	}

	/**
	 * Places the icon, the title and a filler in columns 2, 3 and 4, because gridx starts at 1 and
	 * is incremented before each add. The filler's weight of 100 against 1 takes most of the spare
	 * width, which keeps the icon and title at the left. It also stores the title label in
	 * m_title_label.
	 */
	private JPanel getTitlePanel()
	{
		Log.debug("UnsignedAppletErrorWindow.getTitlePanel()");
		JPanel panel = new JPanel( new GridBagLayout());
		panel.setBackground( TITLE_BACKGROUND);
		panel.setOpaque( true);
		GridBagConstraints gbc = new GridBagConstraints (
			1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(5,10,5,0), 1, 0);

		// add the icon
		JLabel icon = new JLabel();
		icon.setIcon( ResourceUtils.createImageIcon("jsecuredoor/error_icon.png", null));
		gbc.weightx = 1.0;
		gbc.gridx++;
		panel.add( icon, gbc);
		
		// add the title label
		m_title_label = new JLabel( m_error_title);
		m_title_label.setForeground( TITLE_FOREGROUND);
		gbc.weightx = 1.0;
		gbc.gridx++;
		panel.add( m_title_label, gbc);

		// add spacer
		JLabel fill = new JLabel();
		gbc.weightx = 100.0;
		gbc.gridx++;
		panel.add( fill, gbc);

		return panel;
	}

	/**
	 * The body text wraps at word boundaries inside a 15-pixel margin and cannot be edited. A null
	 * background makes the text area take the panel's colour.
	 */
	private JPanel getBodyPanel()
	{
		Log.debug("UnsignedAppletErrorWindow.getBodyPanel()");
		JPanel panel = new JPanel( new BorderLayout());
		panel.setBackground( MAIN_BACKGROUND);
		panel.setOpaque( true);

		// add the body text
		JTextArea text_pane = new JTextArea( m_error_text);
		text_pane.setForeground( BODY_FOREGROUND);
		text_pane.setBackground(null);
		text_pane.setEditable( false);
		text_pane.setLineWrap(true);
		text_pane.setMargin( new Insets(15,15,15,15));
		text_pane.setWrapStyleWord(true);
		panel.add( text_pane, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The panel is transparent, so only the close button's icons show over the main background.
	 */
	private JPanel getButtonPanel()
	{
		Log.debug("UnsignedAppletErrorWindow.getButtonPanel()");
		JPanel panel = new JPanel( new BorderLayout());
		panel.setBackground( null);
		panel.setOpaque( false);
		panel.add( new CloseWindowButton( this), BorderLayout.CENTER);
		return panel;
	}

	protected void startWindowToFront()
	{
		m_window_thread = new WindowToFrontThread( this);
		m_window_thread.startThread();
	}

	/**
	 * The null check lets this run when no thread was started. Clearing the field lets the next
	 * show create a fresh thread.
	 */
	protected void stopWindowToFront()
	{
		if (m_window_thread != null) {
			m_window_thread.stopThread();
			m_window_thread = null;
		}
	}

	///////// inner classes
	static final class CloseWindowButton extends JPanel 
	{
		private ImageIcon m_icon_on;
		private ImageIcon m_icon_off;
		private boolean m_isMouseOver;
		private final UnsignedAppletErrorWindow m_window;

		/**
		 * The button is sized to the off icon when that icon loads; otherwise it keeps the default
		 * panel size.
		 */
		public CloseWindowButton( final UnsignedAppletErrorWindow window)
		{
			m_window = window;
			m_isMouseOver = false;
			setOpaque(false);
			m_icon_on = ResourceUtils.createImageIcon("jsecuredoor/close_button_on.png", null);
			m_icon_off = ResourceUtils.createImageIcon("jsecuredoor/close_button_off.png", null);
			if (m_icon_off != null) {
				Dimension d = new Dimension( m_icon_off.getIconWidth(), m_icon_off.getIconHeight());
				setMaximumSize(d);
				setMinimumSize(d);
				setPreferredSize(d);
				setSize(d);
			}

			// A click closes the owning window; entering or leaving the button flips the hover
			// flag and repaints.
			addMouseListener( new MouseAdapter() {
				public final void mouseClicked(MouseEvent e)	{ onMouseClick(); }
				public final void mouseEntered(MouseEvent e) { onMouseOver( true); }
				public final void mouseExited(MouseEvent e) { onMouseOver( false); }
			});
		}

		final void onMouseClick()
		{
			m_window.closeErrorWindow();
		}

		final void onMouseOver(boolean isOver)
		{
			m_isMouseOver = isOver;
			repaint();
		}

		/**
		 * Paints the hover icon or the normal icon at the origin over the transparent panel. An
		 * icon that failed to load leaves the button blank in that state.
		 */
		public final void paint(Graphics g)
		{
			super.paint( g);
			if ( m_isMouseOver) {
				if (m_icon_on != null) m_icon_on.paintIcon(this, g, 0, 0);
			} else {
				if (m_icon_off != null) m_icon_off.paintIcon(this, g, 0, 0);
			}
		}
	}

	public boolean isVisible()
	{
		return m_frame.isVisible();	
	}
	
	/**
	 * Window.show makes the frame visible and brings it to the front if it is already showing.
	 */
	public void updateWindow() { m_frame.show();	 }

	/**
	 * Sets the screen-sharing texts and then builds the window. This must run before any call that
	 * touches the frame.
	 */
	public void initWithAppShareStrings()
	{
		m_error_title = new String( "AppShare Access Was Not Allowed");
		m_error_text = 
			"If you clicked on the 'No' button when presented with the popup " +
			"window to trust the Examplesoft signed applet, AppShare will not " +
			"function on your computer. You will need to close all your " +
			"browser windows, login again, and retry AppShare. When the " +
			"popup window appears, click 'Yes' or 'Always' to trust the " +
			"signed applet.\n\n Note: Clicking the 'Always' button, if " +
			"available, will automatically allow you to use AppShare in " +
			"the future.";
		init();
	}

	/**
	 * Same as the method above but with audio texts; it also builds the window through init.
	 */
	public void intiWithHMSStrings()
	{
		m_error_title = new String( "Audio Access Was Not Allowed");
		m_error_text = 
			"If you clicked on the 'No' button when presented with the popup " +
			"window to trust the Examplesoft signed applet, HorizonMedia Audio " +
			"will not function on your computer. You will need to close all " +
			"your browser windows and login again. When the popup window " +
			"appears, click 'Yes' or 'Always' to trust the signed applet.\n" +
			"\nNote: Clicking the 'Always' button, if available, will " +
			"automatically load HorizonMedia Audio each time you enter Examplesoft " +
			"Classroom.";
		init();		
	}
}

/*
 * Collects door error events and shows them one at a time in a fixed 300 by 350 frame with next
 * and previous arrows. Once start() registers the window as a listener, each DoorErrorEvent is
 * appended to m_error_events and gets a matching HTML panel at the same index in m_error_panels.
 * displayError reads both vectors in step. If the frame is hidden, a new error is shown at once;
 * otherwise only the navigation count grows. Showing swaps the panel into the body, centers a
 * newly shown frame and starts a thread that keeps it in front; closing hides it and stops that
 * thread.
 */
package com.hw.client.jsecuredoor;

import com.hw.client.gui.UpdateableWindow;
import com.hw.client.gui.WindowToFrontThread;
import com.hw.client.util.AppletUtils;
import com.hw.client.util.HWEvent;
import com.hw.client.util.HWListener;
import com.hw.client.util.Log;
import com.hw.client.util.ResourceUtils;

import java.applet.Applet;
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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Listens for HW events, opens knowledge-base links clicked in the error text, and reports
 * visibility and re-shows the frame as an UpdateableWindow.
 */
public class DoorErrorWindow implements HWListener,
				        HyperlinkListener,
					UpdateableWindow {
  
  /**
   * Colors
   */
  private static final Color TITLE_BACKGROUND = new Color( 131, 138, 156 );
  private static final Color MAIN_BACKGROUND = new Color( 222, 223, 228 );
  private static final Color TITLE_SEPARATOR = new Color( 255, 97, 0 );
  private static final Color PRODUCT_FOREGROUND = new Color( 193, 30, 22 );
  private static final Color ERROR_FOREGROUND = new Color( 193, 30, 22 );
  private static final Color LINK_FOREGROUND = new Color( 51, 81, 102 );
  private static final Color TITLE_FOREGROUND = Color.white;
  private static final Color BODY_FOREGROUND = Color.black;
  private static final Dimension MAX_DIMENSION = new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
  
  /**
   * Product name and version
   */
  private String m_product_string = new String( "Acme" );
  /**
   * Defaults until setProductNameAndVersion is called. The no-errors panel is built from them in
   * the constructor and keeps them; error panels built later read the current values.
   */
  private String m_version_string = new String( "10018" );
  
  /**
   * Applet for linking urls
   */
  private Applet m_applet = null;
  
  /**
   * Error window
   */
  private JFrame m_frame;
  private JPanel m_main_panel;
  
  /**
   * Top panel
   */
  private JPanel m_title_panel;
  private JLabel m_title_label;
  
  /**
   * Body section
   */
  private JPanel m_body_panel;
  private int m_body_index = -1;
  /**
   * Copy of the constraints the body panel was added to the main panel with; displayError reuses
   * it to place an error panel inside the body panel.
   */
  private GridBagConstraints m_body_gbc;
  
  /**
   * Navigation
   */ 
  private NextPreviousPanel m_np_panel;
  
  /**
   * Bottom section
   */
  private JPanel m_button_panel;
  
  /**
   * Information about door errors
   */
  private Vector m_error_events = new Vector();
  /**
   * Parallel to m_error_events: entry i is the panel built for event i, because processHWEvent
   * appends the event and then its panel.
   */
  private Vector m_error_panels = new Vector();
  /**
   * Zero-based index into both vectors of the error last shown; the navigation label shows it plus
   * one.
   */
  private int m_displayedErrorIndex = 0;
  
  /**
   * Error code resource bundle
   */
  private static final DoorErrorCodes s_dec = DoorErrorCodes.getInstance();
  
  /**
   * Thread to keep window to front
   */
  private WindowToFrontThread m_window_thread;
  
  
  /**
   * DoorErrorWindow constructor
   */
  public DoorErrorWindow ( Applet applet ) {
    m_applet = applet;
    // Builds every component and the frame, so m_frame is set before any public method can use it.
    init();
  }
  

  /**
   * Set product name and version in window title
   */
  public void setProductNameAndVersion ( String product, String version ) {
    Log.debug( "DoorErrorWindow.setProductNameAndVersion(), p => " + product + ", v => " + version );
    if ( product != null ) {
    	// The title becomes the product name alone, replacing the "<product> Errors" title set in
    	// init.
    	m_frame.setTitle( product );
      m_product_string = product;
    }
    // A null argument leaves the current value. Panels already built keep the text they were made
    // with.
    if ( version != null ) 
      m_version_string = version;
  }
  

  /**
   * Start error window updates
   */
  public void start( ) {
    // Until this is called no events arrive, so no error panels are added.
    DoorError.addHWListener( this );
  }
  
  
  /**
   * Stop error window updates
   */
  public void stop ( ) {
    // Later events are ignored; errors already collected stay and can still be paged.
    DoorError.removeHWListener( this );
  }
  
 
  /**
   * Update door error window's visible state, centering the window
   * on the screen when the state changes
   */
  public void setVisible( boolean b ) {
  	// Centering runs only on a real show or hide change, so repeated calls while visible leave the
  	// position alone. Example: with bounds 1280 by 1024 and a 300 by 350 frame, x = 640 - 150 =
  	// 490 and y = 512 - 175 = 337.
  	if ( m_frame.isVisible( ) != b ) {
  		Dimension d = m_frame.getSize( );
  		GraphicsConfiguration gc = m_frame.getGraphicsConfiguration( );
  		Rectangle bounds = gc.getBounds( );
  		int x = (int) ( bounds.width / 2 - d.width / 2 );
  		int y = (int) ( bounds.height / 2 - d.height / 2 );
  		m_frame.setLocation( x, y );
  	}
    m_frame.setVisible( b );
    m_frame.requestFocus( );
    // Showing starts the keep-in-front thread and hiding stops it, so through this method a thread
    // runs only while the frame is shown.
    if ( b == true ) {
      Log.debug( "startWindowToFront()" );
      startWindowToFront( );
    } else {
      Log.debug( "stopWindowToFront()" );
      stopWindowToFront( );
    }
    
    
  }
  
  
  /**
   * Hides the window but keeps every collected error; CloseWindowButton.onMouseClick calls this.
   */
  public void closeErrorWindow( ) {
    setVisible( false );
  }
  

  /**
   * Initialize window
   */
  private void init ( ) {
    Log.debug( "DoorErrorWindow.init()" );
  
    /*
     * Set up main panel
     */
    m_main_panel = new JPanel( new GridBagLayout( ) );
    m_main_panel.setBackground( MAIN_BACKGROUND );
		m_main_panel.setOpaque( true );
    
    /*
     * Add title panel
     */
    GridBagConstraints gbc = new GridBagConstraints(
    	/* gridx */	 0,
    	/* gridy */	 0,
    	/* gridw */	 1,
    	/* gridh */	 1,
    	/* wx */			 1.0,
    	/* wy */			 0.0,
    	/* anchor */	 GridBagConstraints.NORTHWEST,	
    	/* fill */	 GridBagConstraints.BOTH,
    	/* insets */ new Insets( 0, 0, 0, 0 ), 
    	/* padx */	 0,
    	/* pady */	 10 );
    m_title_panel = getTitlePanel( );
    // gridy goes from 0 to 1 before the add, so the title is row 1. The rows then follow as 2
    // separator, 3 body, 4 spacer, 5 buttons; row 2 is reserved now but filled last.
    gbc.gridy++;
    m_main_panel.add( m_title_panel, gbc );
    
    /*
     * Save the index of the next panel for separator insertion
     */
    int sepator_y_index = ++gbc.gridy;
    
    /*
     * Add body panel
     */
    m_body_panel = getBodyPanel( );
    gbc.gridy++;
    m_main_panel.add( m_body_panel, gbc );
    // Cloned after the add, so the later changes to gbc for the spacer and buttons don't reach the
    // body constraints.
    m_body_gbc = (GridBagConstraints) gbc.clone( );
    
    /*
     * Spacer panel
     */
    JPanel spacer_panel = new JPanel( );
    spacer_panel.setBackground( null );
    gbc.gridy++;
    // Only the spacer gets vertical weight, so it takes the slack between body and buttons and
    // keeps the buttons at the bottom.
    gbc.weighty = 1.0;
    m_main_panel.add( spacer_panel, gbc ); 
    // Reset so the button row does not stretch as well.
    gbc.weighty = 0.0;
    
    /*
     * Create button panel
     */
    m_button_panel = getButtonPanel( );
    
    /*
     * Add button panel
     */
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    // SOUTHEAST with NONE keeps the close button at its icon size in the lower right, 10 pixels
    // from the edge.
    gbc.insets = new Insets( 0, 0, 0, 10 );
    gbc.fill   = GridBagConstraints.NONE;
    gbc.gridy++;
    m_main_panel.add( m_button_panel, gbc );
    
    /*
     * Insert this separator now that we know where the other elements
     * of the window are located
     */
    Log.debug( "DoorErrorWindow.init(), creating separator" );
    // Added last, so the component order in m_main_panel ends as title 0, body 1, spacer 2,
    // buttons 3, separator 4; displayError walks these indexes.
    JPanel separator = new JPanel( );
    separator.setBackground( TITLE_SEPARATOR );
    // Height fixed at 2 pixels; the HORIZONTAL fill below stretches it across the row.
    separator.setMaximumSize( new Dimension( Integer.MAX_VALUE, 2 ) );
    separator.setMinimumSize( new Dimension( Integer.MAX_VALUE, 2 ) );
    m_main_panel.add( separator, 
      new GridBagConstraints(
    	/* gridx */	 0,
    	/* gridy */	 sepator_y_index,
    	/* gridw */	 1,
    	/* gridh */	 1,
    	/* wx */			 0.0,
    	/* wy */			 0.0,
    	/* anchor */	 GridBagConstraints.WEST,	  
    	/* fill */	 GridBagConstraints.HORIZONTAL,
    	/* insets */ new Insets( 0, 0, 0, 0 ),
    	/* padx */	 0,
    	/* pady */	 0 ) );
    
    /*
     * Set up the frame
     */
    Log.debug( "DoorErrorWindow.init(), creating m_frame" );
    // Uses the product string as it stands at construction.
    m_frame = new JFrame( m_product_string + " Errors" );
  	m_frame.setResizable( false );
    Container cf = m_frame.getContentPane( );
    cf.setBackground( Color.green );
    cf.setLayout( new GridBagLayout( ) );
  
    /*
     * Make sure the frame is the right size
     */ 
    Dimension mpd = new Dimension( 300, 350 );
    // The main panel is pinned to 300 by 350 and the frame can't be resized, so each error panel
    // has to fit this area.
    m_main_panel.setPreferredSize( mpd );
    m_main_panel.setMaximumSize( mpd );
    m_main_panel.setMinimumSize( mpd );
    // Setting the size directly gives getWidth and getHeight real values before any layout, which
    // the frame size below reads: 300 by 350.
    m_main_panel.setSize( mpd );
  	
    /*
     * Add the main panel
     */
    cf.add( m_main_panel, 
      new GridBagConstraints(
    	/* gridx */	 0,
    	/* gridy */	 0,
    	/* gridw */	 1,
    	/* gridh */	 1,
    	/* wx */			 100.0,
    	/* wy */			 100.0,
    	/* anchor */	 GridBagConstraints.WEST,	  
    	/* fill */	 GridBagConstraints.BOTH,
    	/* insets */ new Insets( 0, 0, 0, 0 ),
    	/* padx */	 0,
    	/* pady */	 0 ) );
    
    /*
     * Size the frame correctly
     */
    m_frame.setSize( m_main_panel.getWidth( ), m_main_panel.getHeight( ) );
  
  }
  
  
  /**
   * Create a title panel for the error window
   */
  private JPanel getTitlePanel ( ) {
    Log.debug( "DoorErrorWindow.getTitlePanel()" );
    
    /*
     * Create the title panel
     */
    JPanel panel = new JPanel( new GridBagLayout( ) );
    panel.setBackground( TITLE_BACKGROUND );
    panel.setOpaque( true );
    
    /*
     * Add error icon
     */
    GridBagConstraints gbc = new GridBagConstraints(
    	/* gridx */	 1,
    	/* gridy */	 1,
    	/* gridw */	 1,
    	/* gridh */	 1,
    	/* wx */			 1.0,
    	/* wy */			 0.0,
    	/* anchor */	 GridBagConstraints.CENTER,	
    	/* fill */	 GridBagConstraints.HORIZONTAL,
    	/* insets */ new Insets( 5, 10, 5, 0 ), 
    	/* padx */	 1,
    	/* pady */	 0 );
    JLabel icon = new JLabel( );
    icon.setIcon( ResourceUtils.createImageIcon( "jsecuredoor/error_icon.png", null ) );
    gbc.weightx = 1.0;
    // gridx is incremented before each add, so icon, title, filler and navigation take columns 2
    // to 5 in that order.
    gbc.gridx++;
    panel.add( icon, gbc );
    
    /*
     * Add title label
     */
    m_title_label = new JLabel( "JSecureDoor Error" );
    m_title_label.setForeground( TITLE_FOREGROUND );
    gbc.weightx = 1.0;
    gbc.gridx++;
    panel.add( m_title_label, gbc );
     
    /*
     * Fill space
     */
    JLabel fill = new JLabel( );
    // A weight of 100 against 1 for icon and title gives the filler most of the spare width,
    // pushing the navigation to the right edge.
    gbc.weightx = 100.0;
    gbc.gridx++;
    panel.add( fill, gbc ); 
   
    /*
     * Add navigation
     */
    m_np_panel = new NextPreviousPanel( this );
    gbc.weightx = 0.0;
    gbc.gridx++;
    panel.add( m_np_panel, gbc );
   
    return panel;
  
  }
  
  
  /**
   * Create body panel
   */
  private JPanel getBodyPanel ( ) {
    Log.debug( "DoorErrorWindow.getBodyPanel()" );
    
    /*
     * Create the body panel
     */
    JPanel panel = new JPanel( new GridBagLayout( ) );
    panel.setBackground( MAIN_BACKGROUND );
		panel.setOpaque( true );
    
    /*
     * Add no errors label
     */
    GridBagConstraints gbc = new GridBagConstraints( );
    gbc.anchor = GridBagConstraints.EAST;
    gbc.insets = new Insets( 0, 10, 0, 10 );
    // The body starts with the no-errors panel. displayError clears it with removeAll when the
    // first error is shown, and nothing puts it back.
    panel.add( getNoErrorsPanel( ), gbc );
    
    return panel;
  
  }
  
  
  /**
   * Create button panel
   */
  private JPanel getButtonPanel ( ) {
    Log.debug( "DoorErrorWindow.getButtonPanel()" );
    
    /*
     * Create the button panel
     */
    JPanel panel = new JPanel( new BorderLayout( ) );
    panel.setBackground( null );
		// Transparent, so the main background shows behind the close button.
		panel.setOpaque( false );
    
    /*
     * Add close button
     */
    panel.add( new CloseWindowButton( this ),  BorderLayout.CENTER );
    
    return panel;
  
  }
  
  
  /**
   * Add a new door error panel
   */
  private void addErrorPanel ( DoorErrorEvent evt ) {
    Log.debug( "DoorErrorWindow.addErrorPanel(), evt => " + evt.toString( ) );
    
    /*
     * Create the new error panel
     */
    JPanel panel = new JPanel( new GridBagLayout( ) );
    panel.setBackground( MAIN_BACKGROUND );
		panel.setOpaque( true );
    
    /*
     * Create a label to display the error message and knowledge base link
     */
    GridBagConstraints gbc = new GridBagConstraints(
    	/* gridx */	 1,
    	/* gridy */	 1,
    	/* gridw */	 1,
    	/* gridh */	 1,
    	/* wx */			 1.0,
    	/* wy */			 0.0,
    	/* anchor */	 GridBagConstraints.NORTHWEST,	
    	/* fill */	 GridBagConstraints.HORIZONTAL,
    	/* insets */ new Insets( 0, 5, 0, 10 ), 
    	/* padx */	 1,
    	/* pady */	 1 );
    
    // The header reads "<product> v<version>  ( error <code> )", e.g. "Acme v10018  ( error 42 )"
    // with the defaults. The event title follows, and the message goes in its own paragraph,
    // inserted as it is.
    StringBuffer body_sb = new StringBuffer( );
    body_sb.append( "<html><body style=\"font-family:times; font-size:13; font-weight:bold;\">" );
    body_sb.append( "<div color=\"#c11e16\">" );
    body_sb.append( m_product_string ).append( " v" ).append( m_version_string ).append( "  " );
    body_sb.append( "( error " ).append( Integer.toString( evt.getCode( ) ) ).append( " )" );
    body_sb.append( "<br>\n" );
    body_sb.append( evt.getTitle( ) );
    body_sb.append( "</div>\n" );
    body_sb.append( "<p>" ).append( evt.getMessage( ) ).append( "</p>\n" );
    body_sb.append( "<p>" );
    body_sb.append( DoorErrorCodes.getString( "doorerror.knowledgebase.more_help" ) ).append( "\n" );
    body_sb.append( DoorErrorCodes.getString( "doorerror.knowledgebase.visit" ) );
    body_sb.append( "</p>" );
    body_sb.append( "</body></html>" );
    
    // Example for code 42: "<base>?application=jsecuredoor&error=42&version=<kb version>". The
    // base URL and the version string come from DoorErrorCodes.
    StringBuffer kb_url_sb = new StringBuffer( DoorErrorCodes.getString( "doorerror.knowledgebase.url" ) );
    kb_url_sb.append( "?application=jsecuredoor" );
    kb_url_sb.append( "&error=" ).append( evt.getCode( ) );
    kb_url_sb.append( "&version=" ).append( DoorErrorCodes.getString( "doorerror.knowledgebase.version" ) );
    
    // Turns the text between the first two '%' characters of the whole body into a link to that
    // URL, whichever inserted string the markers came from.
    String body_string = insertKnowledgeBaseURL( body_sb.toString( ), kb_url_sb.toString( ) );
    
    JEditorPane kb_label = new JEditorPane( "text/html", body_string );
    kb_label.addHyperlinkListener( this );
    // A null background makes the pane take its parent's color.
    kb_label.setBackground( null );
    kb_label.setForeground( BODY_FOREGROUND );
    // A JEditorPane fires hyperlink events only while it isn't editable, so this line is what lets
    // hyperlinkUpdate receive clicks.
    kb_label.setEditable( false );
    gbc.gridy++;
    // The event was stored before this call, so once this panel is added both vectors have the
    // same length. Navigation then shows the displayed error against the new total: viewing the
    // first when a second arrives gives "1 of 2" with next enabled.
    panel.add( kb_label, gbc );
    
    /*
     * Add the new panel
     */
    m_error_panels.add( panel );
    
    /*
     * Update navigation
     */
    m_np_panel.updateNaviation( m_displayedErrorIndex+1, m_error_panels.size( ) );
    
  }
  
  
  /**
   * Add a hyperlink to the given error string at the location specified
   */
  private String insertKnowledgeBaseURL ( String message, String url ) {
    
    try {
      
      StringBuffer sb = new StringBuffer( );
    
      /*
       * Find the knowledge base link
       */
      int start_href;
      // Both "not found" (-1) and a '%' at index 0 fail the < 1 test and return null; the body
      // always starts with "<html>", so a marker can't be at 0.
      if ( ( start_href = message.indexOf( "%", 0 ) ) < 1 ) {
        Log.debug( "unable to find starting '%'" );
        return null;
      }
      
      int end_href;
      // The search starts after the first marker, so a single '%' is not read as both ends.
      if ( ( end_href = message.indexOf( "%", start_href + 1 ) ) < 1 ) {
        Log.debug( "unable to find ending '%', start_href => " + start_href );
        return null;
      }
      
      // Example: "see %here% now" with url U gives "see <a href=\"U\">here</a> now". Both markers
      // are dropped and only the first pair is replaced.
      sb.append( message.substring( 0, start_href ) );
      sb.append( "<a href=\"" ).append( url ).append( "\">" );
      sb.append( message.substring( start_href + 1, end_href ) );
      sb.append( "</a>" );
      sb.append( message.substring( end_href + 1, message.length( ) ) );
      
      return sb.toString( );
  
    } catch ( Exception e ) {
      // Any exception is logged and gives null, the same as missing markers.
      Log.error( "DoorErrorWindow.insertKnowledgeBaseURL()", e );
      return null;
    }
    
  }
  
  
  /**
   * Create the panel shown while there are no errors
   */
  private JPanel getNoErrorsPanel ( ) {
    Log.debug( "DoorErrorWindow.getNoErrorsPanel()" );
    
    /*
     * Create the panel
     */
    JPanel panel = new JPanel( new GridBagLayout( ) );
    panel.setBackground( MAIN_BACKGROUND );
		panel.setOpaque( true );
    
    /*
     * Labels
     */
    GridBagConstraints gbc = new GridBagConstraints( );
    // gbc.gridy starts at RELATIVE (-1), so the first increment puts the product line in row 0 and
    // each later component one row lower.
    gbc.fill = GridBagConstraints.BOTH;
  
    /*
     * Product name and version
     */
    StringBuffer sb = new StringBuffer( m_product_string );
    // Built once from init, so it shows the product and version as they were at construction.
    sb.append( " v" ).append( m_version_string );
    JLabel product_label = new JLabel( sb.toString( ) );
    product_label.setForeground( PRODUCT_FOREGROUND );
    gbc.gridy++;
    panel.add( product_label, gbc );
    
    /*
     * Error label
     */
    JLabel error_label = new JLabel( DoorErrorCodes.getString( "doorerror.000.title" ) );
    error_label.setForeground( PRODUCT_FOREGROUND );
    gbc.gridy++;
    panel.add( error_label, gbc );
  
    /*
     * Separator
     */
    JPanel spacer_panel_one = new JPanel( );
    spacer_panel_one.setOpaque( false );
    // This size is only a starting value, since the GridBagLayout sets the bounds when it lays the
    // panel out.
    spacer_panel_one.setSize( 0, 2 );
    gbc.gridy++;
    panel.add( spacer_panel_one, gbc );
    
    /*
     * First message paragraph
     */
    JLabel p1_label = new JLabel( DoorErrorCodes.getString( "doorerror.000.message.p1" ) );
    p1_label.setForeground( BODY_FOREGROUND );
    gbc.gridy++;
    panel.add( p1_label, gbc );
  
    /*
     * Separator
     */
    JPanel spacer_panel_two = new JPanel( );
    spacer_panel_two.setOpaque( false );
    spacer_panel_two.setSize( 0, 2 );
    gbc.gridy++;
    panel.add( spacer_panel_two, gbc );
    
    /*
     * More help
     */
    JLabel help_label = new JLabel( DoorErrorCodes.getString( "doorerror.knowledgebase.more_help" ) );
    help_label.setForeground( BODY_FOREGROUND );
    gbc.gridy++;
    panel.add( help_label, gbc );
    
    /*
     * Visit knowledge base
     */
    JLabel kb_label = new JLabel( DoorErrorCodes.getString( "doorerror.knowledgebase.visit" ) );
    kb_label.setForeground( BODY_FOREGROUND );
    gbc.gridy++;
    panel.add( kb_label, gbc );
    
    return panel;
  }
  
  
  private void updateErrorNavigation ( ) {
  }
  
  
  /**
   * Display the next error
   */
  private void displayNextError ( ) {
    // No range check here; displayError turns an index past the last error into a logged warning.
    displayError( m_displayedErrorIndex + 1 );
  }
  
  
  /**
   * Display the previous error
   */
  private void displayPreviousError ( ) {
    displayError( m_displayedErrorIndex - 1 );
  }


  /**
   * Display the latest error
   */
  private void displayLatestError ( ) {
    Log.debug( "DoorErrorWindow.displayLatestError()" );
    // With no panels this asks for -1, which displayError rejects.
    displayError( m_error_panels.size( ) - 1 );
  }
  
  
  /**
   * Display the error panel specified
   */
  private void displayError ( int index ) {
    Log.debug( "DoorErrorWindow.displayError()" );
  
    /*
     * Fetch this error
     */
    String index_s = Integer.toString( index );
    String size_s  = Integer.toString( m_error_panels.size( ) );
  
    // Valid indexes are 0 to size - 1. With 3 panels, both 3 and -1 are rejected and nothing
    // changes.
    if ( index < 0 || index >= m_error_panels.size( ) ) {
      Log.warn( "error index is out-of-bounds, index => " + index_s + ", size => " + size_s );
      return;
    }
    
    JPanel panel = null;
    String title = null;
    try {
      panel = (JPanel) m_error_panels.get( index );
      // Relies on the events vector matching the panels index for index; the title becomes "<agent
      // name> Error".
      DoorErrorEvent evt = (DoorErrorEvent) m_error_events.get( index );
      title = new StringBuffer( ).append( evt.getAgentName( ) ).append( " Error" ).toString( );
    } catch ( Exception e ) {
      Log.error( "unable to fetch error panel, index => " + index_s, e );
      return;
    }
    
    /*
     * Search for the panel to displace
     */
    Container c;
    // Walks the components from the last down to index 1. The body panel sits at index 1 (see
    // init), so the loop still reaches it.
    int i = m_main_panel.countComponents( ) - 1;
    while ( i > 0 ) {
      if ( ( c = (Container)  m_main_panel.getComponent( i ) ) == m_body_panel ) {  
        // removeAll drops the no-errors panel or the previous error. The error panel itself stays
        // in m_error_panels and can be shown again.
        c.removeAll( );
        c.add( panel, m_body_gbc );
        // Paints right away instead of waiting for a scheduled repaint.
        c.paint( c.getGraphics( ) );
        m_title_label.setText( title );
        break;
      }
      i--;
    }
    
    // Only reached for a valid index, so the stored index and the label stay in step.
    m_displayedErrorIndex = index;
    
    /*
     * Update navigation panel
     */
    m_np_panel.updateNaviation( index + 1, m_error_events.size( ) );
    
    /*
     * Display window
     */
    setVisible( true );
   
  }
  
  
  /**
   * Process hyperlink events
   */
  public void hyperlinkUpdate ( HyperlinkEvent evt ) {
    
    // ENTERED and EXITED hover events are ignored; only a click passes the link URL, with the
    // applet, to AppletUtils.showDocument.
    if ( evt.getEventType( ) != HyperlinkEvent.EventType.ACTIVATED )
      return;
    Log.debug( "hyperlinkUpdate(), e => " + evt.toString( ) );
    AppletUtils.showDocument( m_applet, evt.getURL( ), null );
    
  }
  
  
  /**
   * Process hw events
   */
  public void processHWEvent( HWEvent evt ) {
    // Other HW event types are dropped. The cast selects the DoorErrorEvent overload, so this
    // method does not call itself again.
    if ( evt instanceof DoorErrorEvent )
      processHWEvent( (DoorErrorEvent) evt );
  }
  
  
  /**
   * Process door error events
   */
  public void processHWEvent( DoorErrorEvent evt ) {
    // The event is stored before addErrorPanel, so index i in both vectors is the same error. If
    // the frame is already visible the new error is not shown, and only the count grows.
    Log.debug( "DoorErrorWindow.processHWEvent(), evt => " + evt.toString( ) );
    
    /*
     * Add this error event
     */
    m_error_events.add( evt );
  
    /*
     * Add a panel for this error
     */
    addErrorPanel( evt );
    
    /*
     * Display the window to view this error
     */
    if ( ! m_frame.isVisible( ) )
      displayLatestError( );
    
  }
  

  
  /*****************************
   * Thread to bring the error window to front of all other windows
   *****************************/
  
  protected void startWindowToFront ( ) {
  	   // Stopping first means only the newest thread is held, so repeated show calls don't leave
  	   // an older one referenced.
  	   stopWindowToFront( );
  	   m_window_thread = new WindowToFrontThread( this );
  	   m_window_thread.startThread( );
  }

  
  protected void stopWindowToFront ( ) {
  // Does nothing when no thread was started; clearing the field lets the next start create a new
  // thread.
  if ( m_window_thread != null ) {
    m_window_thread.stopThread( );
    m_window_thread = null;
   }
  }
  
  
  /*****************************
   * IMPLEMENTS: UpdateableWindow
   *****************************/
   
  public boolean isVisible( ) {
    // Reports the frame's state, since this object is not a component itself.
    return m_frame.isVisible( );
  }
  
  
  /**
   * IMPLEMENTS: UpdateableWindow
   */
  public void updateWindow ( ) {
  	  // Window.show() also brings an already visible frame to the front.
  	  m_frame.show( );
  }
  
  
  /**************************************************
   * NextErrorButton
   **************************************************/
  final static class NextErrorButton extends JPanel {
  
    private ImageIcon m_icon_on;
    private ImageIcon m_icon_off;
    private ImageIcon m_icon_disabled;
    private boolean m_isMouseOver;
    private final DoorErrorWindow doorErrorWindow;
    
    
    /**
     * Create a next error button
     */
    public NextErrorButton ( DoorErrorWindow derrorw ) {  
      
      doorErrorWindow = derrorw;
      m_isMouseOver = false;
      setOpaque( false );
  
      /*
       * Load data
       */
      m_icon_on  = ResourceUtils.createImageIcon( "jsecuredoor/right_arrow_on.png", null );
      m_icon_off = ResourceUtils.createImageIcon( "jsecuredoor/right_arrow_off.png", null );
      m_icon_disabled = ResourceUtils.createImageIcon( "jsecuredoor/blank_arrow.png", null );
      
      if ( m_icon_off != null ) {
        // Sized from the off icon at its full width and twice its height; e.g. a 10 by 12 icon
        // gives 10 by 24. If that icon fails to load, the button keeps its default size.
        Dimension d = new Dimension( m_icon_off.getIconWidth( ), ( m_icon_off.getIconHeight( ) * 2 ) );
        setMaximumSize( d );
        setMinimumSize( d );
        setPreferredSize( d );
        setSize( d );
      }
    
      /*
       * Listen for mouse movments
       */
      addMouseListener( new DoorErrorWindowNextErrorButtonClosure( this, derrorw ) );
  
    }
    
    
    /**
     * Enable/disable arrow
     */
    public final void setEnabled ( boolean b ) {
      // Overridden only to log; paint reads isEnabled to choose the blank icon.
      Log.debug( "NextErrorButton.setEnabled(), b => " + b );
      super.setEnabled( b );
    }
    
    
    /**
     * Handle a mouse click on the next error button
     */
    final void onMouseClick ( ) {
      // Asks for the displayed index plus one.
      doorErrorWindow.displayNextError( );
    }
    
    
    /**
     * Handle the events caused by the mouse moving over the next error button
     */
    final void onMouseOver ( boolean b ) {
      // Stores the hover state and repaints, so paint picks the on or off icon.
      m_isMouseOver = b;
      repaint( );
    }
    
    
    /**
     * Draw the button
     */
    public final void paint ( Graphics g ) {
      super.paint( g );
      // The disabled state wins over hover, so the blank icon is drawn even under the mouse. An
      // icon that failed to load is skipped and leaves the area empty.
      if ( ! isEnabled( ) ) {
        if ( m_icon_disabled != null ) {
          m_icon_disabled.paintIcon( this, g, (int) 0, (int) 0 );
        }
        return;
      } 
      if ( m_isMouseOver ) {
        if ( m_icon_on != null ) {
          m_icon_on.paintIcon( this, g, (int) 0, (int) 0 );
        }
      } else {
        if ( m_icon_off != null ) {
          m_icon_off.paintIcon( this, g, (int) 0, (int) 0 );
        }
      }
    }
  
  }
  
  
  /**************************************************
   * PreviousErrorButton
   **************************************************/
  final static class PreviousErrorButton extends JLabel {
  
    private ImageIcon m_icon_on;
    private ImageIcon m_icon_off;
    private ImageIcon m_icon_disabled;
    private boolean m_isMouseOver;
    private final DoorErrorWindow doorErrorWindow;
  
    /**
     * Create a previous error button
     */
    public PreviousErrorButton ( DoorErrorWindow derrorw ) {  
      
      doorErrorWindow = derrorw;
      m_isMouseOver = false;
      setOpaque( false );
    
      /*
       * Load data
       */
      m_icon_on  = ResourceUtils.createImageIcon( "jsecuredoor/left_arrow_on.png", null );
      m_icon_off = ResourceUtils.createImageIcon( "jsecuredoor/left_arrow_off.png", null );
      m_icon_disabled = ResourceUtils.createImageIcon( "jsecuredoor/blank_arrow.png", null );
    
      if ( m_icon_off != null ) {
        Dimension d = new Dimension( m_icon_off.getIconWidth( ), ( m_icon_off.getIconHeight( ) * 2 ) );
        setMaximumSize( d );
        setMinimumSize( d );
        setPreferredSize( d );
        setSize( d );
      }
    
      /*
       * Listen for mouse movments
       */
      addMouseListener( new DoorErrorWindowPreviousErrorButtonClosure( this, derrorw ) );
    
    }
    
    
    /**
     * Enable/disable arrow
     */
    public final void setEnabled ( boolean b ) {
      Log.debug( "PreviousErrorButton.setEnabled(), b => " + b );
      super.setEnabled( b );
    }
  
  
    /**
     * Handle a mouse click on the previous error button
     */
    final void onMouseClick ( ) {
      // Asks for the displayed index minus one; from index 0 that is -1, which displayError
      // rejects.
      doorErrorWindow.displayPreviousError( );
    }
  
  
    /**
     * Handle the events caused by the mouse moving over the previous error button
     */
    final void onMouseOver ( boolean b ) {
      m_isMouseOver = b;
      repaint( );
    }
  
  
    /**
     * Draw the button
     */
    public final void paint ( Graphics g ) {
      // Unlike the next button, this paint does not call super.paint, so only the chosen icon is
      // drawn.
      if ( ! isEnabled( ) ) {
        if ( m_icon_disabled != null )
          m_icon_disabled.paintIcon( this, g, (int) 0, (int) 0 );
        return;
      } 
      if ( m_isMouseOver ) {
        if ( m_icon_on != null ) {
          m_icon_on.paintIcon( this, g, (int) 0, (int) 0 );
        }
      } else {
        if ( m_icon_off != null ) {
          m_icon_off.paintIcon( this, g, (int) 0, (int) 0 );
        }
      }
    }
  
  }
  
  
  /**************************************************
   * CloseWindowButton
   **************************************************/
  final static class CloseWindowButton extends JPanel {
  
    private ImageIcon m_icon_on;
    private ImageIcon m_icon_off;
    private boolean m_isMouseOver;
    private final DoorErrorWindow doorErrorWindow;
    
    /**
     * Create a error close button
     */
    public CloseWindowButton ( DoorErrorWindow derrorw ) {
    
      doorErrorWindow = derrorw;
      m_isMouseOver = false;
      setOpaque( false );
      
      /*
       * Load data
       */
      m_icon_on  = ResourceUtils.createImageIcon( "jsecuredoor/close_button_on.png", null );
      m_icon_off = ResourceUtils.createImageIcon( "jsecuredoor/close_button_off.png", null );
      if ( m_icon_off != null ) {
        // The close button uses the off icon's exact size, without the doubled height of the
        // arrows.
        Dimension d = new Dimension( m_icon_off.getIconWidth( ), m_icon_off.getIconHeight( ) );
        setMaximumSize( d );
        setMinimumSize( d );
        setPreferredSize( d );
        setSize( d );
      }
      
      /*
       * Listen for mouse movments
       */
      addMouseListener( new DoorErrorWindowCloseWindowButtonClosure( this, derrorw ) );
     
    }
    
    /**
     * Handle a mouse click on the close button
     */
    final void onMouseClick ( ) {
      // Only hides the window; events and panels are kept.
      doorErrorWindow.closeErrorWindow( );
    }
    
    
    /**
     * Handle the events caused by the mouse moving over the close button
     */
    final void onMouseOver ( boolean b ) {
      m_isMouseOver = b;
      repaint( );
    }
    
    
    /**
     * Draw the button
     */
    public final void paint ( Graphics g ) {
      super.paint( g );
      if ( m_isMouseOver ) {
        if ( m_icon_on != null ) {
          m_icon_on.paintIcon( this, g, (int) 0, (int) 0 );
        }
      } else {
        if ( m_icon_off != null ) {
          m_icon_off.paintIcon( this, g, (int) 0, (int) 0 );
        }
      }
    }
  
  }
  
  
  /**
   * Holds the two arrows around a "current of total" label and stays hidden until there are at
   * least two errors.
   */
  private static final class NextPreviousPanel extends JPanel {
  
    private NextErrorButton m_next_button;
    private PreviousErrorButton m_prev_button;
    private JLabel m_seven_of_nine;
    private final DoorErrorWindow doorErrorWindow;
  
    /**
     * Panel for navigating between errors
     */
    public NextPreviousPanel ( DoorErrorWindow derrorw ) {
      
      doorErrorWindow = derrorw;
      
      init( );
    
    }
  
  
    private void init ( ) {
      Log.debug( "NextPreviousPanel.init()" );
  
      setLayout( new GridBagLayout( ) );
    	setBackground( TITLE_BACKGROUND );
      GridBagConstraints gbc = new GridBagConstraints( );
      gbc.fill = GridBagConstraints.HORIZONTAL;
  
      /*
       * Previous error button
       */
      m_prev_button = new PreviousErrorButton( doorErrorWindow );
      // The arrows get a 10-pixel top inset and the label none.
      gbc.insets = new Insets( 10, 0, 0, 7 );
      gbc.gridx++;
      add( m_prev_button, gbc );
  
      /*
       * "current of total" label
       */
      m_seven_of_nine = new JLabel( );
      gbc.insets = new Insets( 0, 0, 0, 0 );
      gbc.gridx++;
      add( m_seven_of_nine, gbc );
  
      /*
       * Next error button
       */
      m_next_button = new NextErrorButton( doorErrorWindow );
      gbc.insets = new Insets( 10, 7, 0, 8 );
      gbc.gridx++;
      add( m_next_button, gbc );
  
      // Starts hidden; updateNaviation shows it once total is above 1.
      setVisible( false );
  
    }
    
    
    /**
     * current is one-based. Example: 1 of 3 disables previous and enables next, and 3 of 3
     * disables next. A total of 1 or less hides the panel and leaves the buttons and label as they
     * were.
     */
    public final void updateNaviation ( int current, int total ) {
      String current_s = Integer.toString( current );
      String total_s   = Integer.toString( total );
      
      Log.debug( "NextPreviousPanel.updateNaviation(), current => " + current_s + ", total => " + total_s );
      
      if ( total <= 1 ) {
        setVisible( false );
        return;
      }
      if ( current == 1 )
        m_prev_button.setEnabled( false );
      else
        m_prev_button.setEnabled( true );
      
      StringBuffer sb = new StringBuffer( );
      sb.append( current_s ).append( " of " ).append( total_s );
      m_seven_of_nine.setText( sb.toString( ) );
      
      if ( current == total )
        m_next_button.setEnabled( false );
      else
        m_next_button.setEnabled( true );
      setVisible( true );
      
    }
  
  }
  
}

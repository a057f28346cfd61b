package com.cyvarel.clients.gui;

import com.hw.client.gui.aa.AATextArea;
import com.hw.client.gui.aa.AATextField;
import com.hw.client.util.Log;
import com.cyvarel.tools.ClientUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/** 
 * 
 * SkinablePanel class.<br>
 * 
 * A panel whose components are described by the skin properties.<br>
 * 
 * SkinablePanel, Event Listener:<br>
 * An ActionListener can be set on an instance of SkinablePanel. It is called when
 * a button is released. The button name (not its associated text) is given as the
 * action command.
 *
 */

public class SkinablePanel extends JPanel implements MouseListener, MouseMotionListener {

  /**
   * The key of the String that lists the Components of the Container
   */
  public static final String COMPONENTS_KEY       = "components";  
  /**
   * The type of the component, evaluated string
   */
  private static final String TYPE_KEY            = "type";        
  /**
   * The visibility of the component, evaluated boolean 
   */
  private static final String VISIBLE_KEY         = "visible";     
  /**
   * The enablement of the component, evaluated boolean
   */
  private static final String ENABLED_KEY         = "enabled";     
  /**
   * Is the component pressed ?, evaluated boolean
   */
  private static final String PRESSED_KEY         = "pressed";     
  /**
   * Is the component moving, evaluated boolean
   */
  private static final String MOVING_KEY          = "moving";      
  /**
   * The position of the cursor, between 0 and 1, evaluated double
   */
  private static final String POSITION_KEY        = "position";    
  /**
   * The font of the component, evaluated font
   */
  public static final String FONT_KEY           = "font";        
  /**
   * The font size of the component, evaluated int
   */
  private static final String FONT_SIZE_KEY       = "font_size";   
  /**
   * The font style, evaluated font style constants
   */
  private static final String FONT_STYLE_KEY      = "font_style";  
  /**
   * The underline, evaluated boolean
   */
  private static final String UNDERLINE_KEY =     "underline";
  /**
   * The String alignment, evaluated alignment constant
   */
  private static final String ALIGN_KEY           = "align";  
  /**
   * The URL if the component is a button, evaluated url
   */
  private static final String URL_KEY             = "url";         
  /**
   * The target document, evaluated
   */
  private static final String TARGET_KEY          = "target";      
  /**
   * The insets, evaluated rectangle
   */
  private static final String INSETS_KEY          = "insets";        
  /**
   * The password echochar for text fields, evaluated char
   */
  private static final String ECHOCHAR_KEY        = "echochar";       
  /**
   * The background color (optional), evaluated color
   */
  private static final String BACKGROUND_KEY      = "bg";          
  /**
   * The text foreground, evaluated color
   */
  private static final String FOREGROUND_KEY      = "fg";          
  /**
   * The component
   */
  private static final String COMP_KEY            = "comp";        
  /**
   * The renderer
   */
  private static final String RENDERER_KEY        = "renderer";    
  /**
   * The text
   */
  private static final String TEXT_KEY            = "text";        
  /**
   * The Zone in which the components are drawn, evaluated rectangle
   */
  private static final String ZONE_KEY            = "zone";        
  /**
   * The starting rectangle for the playing head, evaluated rectangle
   */
  private static final String ZONE_START_KEY      = "zone_start";  
  /**
   * The ending rectangle for the playing head, evaluated rectangle
   */
  private static final String ZONE_END_KEY        = "zone_end";    
  /**
   * Are the starting and ending rectangles filled
   */
  private static final String FILL_KEY            = "fill";        
  /**
   * The Zone in which the action is done, evaluated rectangle
   */
  private static final String ZONE_ACTION_KEY     = "zone_action";   
  
  private static final String MODE_KEY = "mode";
  
  private static final String MODE_CLIP = "clip";
  
  private static final String MODE_RESIZE = "resize";
  
  /**
   * The image, evaluated image
   */
  private static final String IMG_KEY             = "img";         
  /**
   * The Disabled mode image, evaluated image
   */
  private static final String IMG_DISABLED_KEY    = "img_disabled";  
  /**
   * The Pressed mode image, evaluated image
   */
  private static final String IMG_PRESSED_KEY     = "img_pressed";   
  /**
   * The Mouse over image, evaluated image
   */
  private static final String IMG_MOUSE_OVER_KEY  = "img_mouse_over";
  /**
   * The Moving mode image, evaluated image
   */
  private static final String IMG_MOVING_KEY      = "img_moving";    
  /**
   * The width for the buttons of the buttons bar, evaluated int
   */
  private static final String BUTTON_WIDTH_KEY    = "button_width"; 
  /**
   * The height for the buttons of the buttons bar, evaluated int
   */
  private static final String BUTTON_HEIGHT_KEY   = "button_height";
  /**
   * The translate addition on x for the buttons of the buttons bar, evaluated int
   */
  private static final String TRANSLATE_X_KEY     = "translate_x";
  /**
   * The translate addition on y for the buttons of the buttons bar, evaluated int
   */
  private static final String TRANSLATE_Y_KEY     = "translate_y";

  /**
   * The keys names
   */
  private static final String KEYS[]= { TYPE_KEY, COMPONENTS_KEY, VISIBLE_KEY, 
     ENABLED_KEY, 
     PRESSED_KEY, MOVING_KEY, POSITION_KEY, FONT_KEY, FONT_SIZE_KEY, FONT_STYLE_KEY, 
     UNDERLINE_KEY,
     ALIGN_KEY, URL_KEY,
     TARGET_KEY, INSETS_KEY, 
     BACKGROUND_KEY, FOREGROUND_KEY, COMP_KEY, RENDERER_KEY, TEXT_KEY, ZONE_KEY, 
     ZONE_START_KEY, ZONE_END_KEY, FILL_KEY, ZONE_ACTION_KEY, IMG_KEY,  
     IMG_DISABLED_KEY, IMG_PRESSED_KEY, IMG_MOUSE_OVER_KEY, IMG_MOVING_KEY, 
     BUTTON_WIDTH_KEY, BUTTON_HEIGHT_KEY, TRANSLATE_X_KEY, TRANSLATE_Y_KEY,
     MODE_KEY, ECHOCHAR_KEY};

  /**
   * Component types
   */
  public static final String BACKGROUND_TYPE = "background";
  public static final String BUTTON_TYPE = "button";
  public static final String CURSOR_TYPE = "cursor";
  public static final String IMAGE_TYPE = "image";
  public static final String LABEL_TYPE = "label";
  public static final String TEXT_TYPE = "text";
  public static final String TEXTAREA_TYPE = "textarea";
  public static final String TEXTFIELD_TYPE = "textfield";
  public static final String CHECKBOX_TYPE = "checkbox";
  public static final String CONTAINER_TYPE = "container";
  public static final String BUTTON_BAR_TYPE = "button_bar";
  
  public static final String LOADED_ACTION = "loaded";
  public static final String LOADING_FAILED_ACTION = "loading_failed";
    
  /**
   * Gui state.
   */
  private boolean                 guiEnabled;
  
  /**
   * The properties
   */
  private Properties              properties;

  /**
   * The itemized components, indexed by their name in the ConfigFile
   */
  protected Hashtable               components;
  /**
   * The component names, in the order they were added
   */
  protected Vector mycomponents;
  
  /**
   * The Event Listener
   */
  private ActionListener          actionListener;

  /**
   * Mouse over button.
   */
  private String mouseOnBtn;
  
  /**
   * Message (optionnal)
   */
  protected String message;

  /**
   * Global component reference
   */
  protected JComponent ref;
  
  /**
   * The image factory
   */
  private Skin skin;
  
  /**
   * The date of the latest button.action
   */
  private long lastBtnAction = System.currentTimeMillis() - 5000;

  /**
   * The container name in the description
   */
  private String mycname;
  
  /**
   * important for mouse events processing
   */
  private GlassPane glassPane;

  /**
   * cursor
   */
  private String cursor_pressed = null;  
  
  /**
   * Constructor
   */
  public SkinablePanel(Skin skin, String cname, ActionListener al) {
    super();    
    
    this.guiEnabled = true;
    this.skin = skin;
    this.mycname = cname;
    components = new Hashtable(100);
    mycomponents = new Vector(100);
    setOpaque(true);

    // for mouse events process
    glassPane = new GlassPane(this);
    // The glass pane is added before any other child. Swing puts the lowest index on top, so it
    // stays above the text fields added later.
    add(glassPane);
    
    // Null layout keeps the bounds taken from the zones; it must be set before addPanel adds
    // components.
    setLayout(null);
    properties = skin.getDescProperties();
    addPanel(this.properties, cname);
    setBounds(ClientUtil.string2rectangle(properties.getProperty(cname 
                                                                 + "." + ZONE_KEY), null));

    // Add mouse listeners
    addMouseListener(this);
    addMouseMotionListener(this);
    setVisible(true);
    if (al != null) {
      setActionListener(al);
    }   
  }
  
  public void setEnabled(boolean b){
    // Disabling the panel also makes the glass pane grab events; the mouse handlers here return
    // early as well.
    glassPane.setGrabEvents(!b);
    super.setEnabled(b);
  }
  
  /**
   * Get the skin
   */
  public Skin getSkin() {
	  return skin;
  }
  
  /**
   * Get the preferred size of the component
   */
  public Dimension getPreferredSize() {
 
  	return getBounds(mycname).getSize();

  }    
  
  /**
   * Construct all of a container's contained zones
   */
  private void addZones(Properties p, String cname, Rectangle offset) {
    if (!cname.equals("")) {	
      cname = cname + ".";
    }
    StringTokenizer st = new StringTokenizer(p.getProperty(cname + COMPONENTS_KEY, ""), ",; ");		  
    while (st.hasMoreElements()) {
      String s = st.nextToken();
      addZone(p, cname + s, offset, false);
    }
  }    

  /**
   * A raw Properties getter.
   */
  public String getProperty(String key, String def) {
    return properties.getProperty(key, def);
  }  

  /**
   * A raw Properties getter.
   */
  public Properties getProperties() {
  	return properties;
  }

  /**
   * A raw Properties getter.
   */
  public String getProperty(String key) {
    return properties.getProperty(key);
  }  

  /**
   * A raw zone getter.
   */
  public Rectangle getZone(String cname, Rectangle def) {
    return ClientUtil.string2rectangle(properties.getProperty(cname + 
        "." + ZONE_KEY), def);
  }            
  
  /**
   * A raw Insets getter.
   */
  public Insets getInsets(String cname, Insets def) {
    return ClientUtil.string2insets(properties.getProperty(cname + 
        "." + INSETS_KEY), new Insets(0, 0, 0, 0));
  }            
  
  /**
   * Set the action listener
   */
  public void setActionListener(ActionListener al) {
    actionListener = al;
  }
  
  /**
   * Destructor
   */
  public void close() {
    
    // Remove mouse listeners
    removeMouseListener(this);
    removeMouseMotionListener(this);    
    components = (Hashtable) ClientUtil.clear(components);
    mycomponents = (Vector) ClientUtil.removeAllElements(mycomponents);
    properties = (Properties) ClientUtil.clear(properties);
    actionListener = null;
  }  

  /**
   * Util
   */
  private void putH(Hashtable h, Object key, Object value) {
    if (h != null && key != null && value != null) {
      h.put(key, value);
    }
  }

  /**
   * Recursively update properties when extensions have been defined
   */
  private void applyExtends(Properties p, String cname) {
    String def_cname;
    
    // The base is resolved first, so chains inherit transitively. The chain must not form a cycle.
    if ((def_cname = p.getProperty(cname + 
        "." + "extends")) != null) {
      applyExtends(p, def_cname);
      
      def_cname += ".";
      cname += ".";
      
      // Only keys listed in KEYS are inherited, and only where this zone has no value of its own;
      // a new key must be added to KEYS to be inheritable. The components list is inherited, but
      // child names are then looked up under this zone's name, so the base's child properties are
      // not.
      for (int i = 0; i < KEYS.length; i++) {
        applyExtends(p, cname + KEYS[i], def_cname + KEYS[i]);
      }          
      
      // Removing the key keeps a later call from repeating the copy.
      p.remove(cname + "extends");
    }
  }

  /**
   * Copy the value of t2 to t1 when t1 is not set
   */
  private void applyExtends(Properties p, String t1, String t2) {
    String v1, v2;
    
    if ((v1 = p.getProperty(t1)) == null && (v2 = p.getProperty(t2)) != null) {
      p.put(t1, v2);
    }
  }
  
  /**
   * Add a panel, add all of its zones recursively
   */
  private void addPanel(Properties p, String cname) { 
    addZone(p, cname, new Rectangle(0, 0, 0, 0), true);
  }
  
  /**
   * Add a zone
   */
  private void addZone(Properties p, String cname, Rectangle offset, boolean ispanel) { 	
    Rectangle r, zs, ze;
    String t, type, surl;
    Hashtable h;

    if (Log.isTraceEnabled()) {
      Log.trace("SkinablePanel.addzone: cname=" + cname);
    }
		
    // Process the extensions
    applyExtends(p, cname);
    
    // Common
    t = cname + ".";
    h = new Hashtable(50);
    
    if (BUTTON_BAR_TYPE.equals(p.get(t + TYPE_KEY))) {
      // Runs before the type check and before the children are added. It writes a zone property
      // for every listed child at (0,0,button_width,button_height), stepped by
      // translate_x/translate_y, and overwrites any zone the child declared. Those zones are then
      // offset by the bar's own zone. With width 50 and translate_x 55, three buttons sit at x 0,
      // 55 and 110 inside the bar. The bar must list its components, since the list is read
      // without a default.
      processButtonBar(cname, p);
    }

    // Get the type. If none is specified, zone is not used.
    if ((type = (String) p.get(t + TYPE_KEY)) == null) {
      // A zone without a type is neither registered nor drawn, and its children are skipped as
      // well.
      return;
    }
    
    putH(h, TYPE_KEY, type);

    // Get the bounding zone. If none is specified, zone is not used for 
    // drawing but children may be used it they specify theirs.
    if ((r = ClientUtil.string2rectangle(p.getProperty(t + ZONE_KEY), 
        null)) !=  null && offset != null && !ispanel) {
      r.translate(offset.x, offset.y);
    }
    // The root is drawn at the panel origin whatever its declared location; the constructor
    // applies that location to the panel itself through setBounds. The root must declare a zone,
    // since r is used here without a null check.
    if (ispanel) {
      r.setLocation(0,0);
    }
    putH(h, ZONE_KEY, r);
		
    // Cursor
    if (type.equals(CURSOR_TYPE)) {
      // Get the start and end zones, translated by the offset.
      zs = ClientUtil.string2rectangle(p.getProperty(t + ZONE_START_KEY), null);
      if (zs != null && offset != null)
        zs.translate(offset.x, offset.y);
      ze = ClientUtil.string2rectangle(p.getProperty(t + ZONE_END_KEY), null);
      if (ze != null && offset != null)
        ze.translate(offset.x, offset.y);
			
      putH(h, ZONE_START_KEY, zs);
      putH(h, ZONE_END_KEY, ze);
			
      // The action zone is the bounding box of the start and end zones: start (0,0,10,10) and end
      // (90,0,10,10) give (0,0,100,10). Cursors must declare both zone_start and zone_end.
      int x1 = Math.min(zs.x, ze.x);
      int y1 = Math.min(zs.y, ze.y);
      int x2 = Math.max(ze.x + ze.width, zs.x + zs.width);
      int y2 = Math.max(ze.y + ze.height, zs.y + zs.height);
      Rectangle za = new Rectangle(x1, y1, x2 - x1, y2 - y1);
      
      putH(h, ZONE_ACTION_KEY, za);
			
      putH(h, MODE_KEY, p.getProperty(t + MODE_KEY, MODE_RESIZE));

      // Compute fill
      boolean fill = (p.getProperty(t + FILL_KEY, 
          "false").equalsIgnoreCase("true"));
      putH(h, FILL_KEY, new Boolean(fill));
    }
	
    // Images
    putH(h, IMG_KEY, image(p, t + IMG_KEY));
    putH(h, IMG_DISABLED_KEY, image(p, t + IMG_DISABLED_KEY));
    putH(h, IMG_MOUSE_OVER_KEY, image(p, t + IMG_MOUSE_OVER_KEY));
    putH(h, IMG_PRESSED_KEY, image(p, t + IMG_PRESSED_KEY));
    putH(h, IMG_MOVING_KEY, image(p, t + IMG_MOVING_KEY));

	// position will be used by cursors
	putH(h, POSITION_KEY, new Double(0));
    
    // Initial state
    boolean enabled = (p.getProperty(t + ENABLED_KEY, "true").equalsIgnoreCase("true"));
    putH(h, ENABLED_KEY, new Boolean(enabled));
    boolean pressed = (p.getProperty(t + PRESSED_KEY, "false").equalsIgnoreCase("true"));
    putH(h, PRESSED_KEY, new Boolean(pressed));
    boolean moving = (p.getProperty(t + MOVING_KEY, "false").equalsIgnoreCase("true"));
    putH(h, MOVING_KEY, new Boolean(moving));
    boolean visible = (p.getProperty(t + VISIBLE_KEY, "true").equalsIgnoreCase("true"));
    putH(h, VISIBLE_KEY, new Boolean(visible));
    String text = p.getProperty(t + TEXT_KEY, "");
	 h.put(TEXT_KEY, text);

    // Colors
    Color bg = ClientUtil.getColor(p.getProperty(t + BACKGROUND_KEY), null);
    if (bg != null) {
      h.put(BACKGROUND_KEY, bg);
    }
    Color fg = ClientUtil.getColor(p.getProperty(t + FOREGROUND_KEY), Color.black);
    h.put(FOREGROUND_KEY, fg);

    // Fonts
    Font font = 
      new Font(this.skin.getFontNameFromFontList(p.getProperty(t + FONT_KEY)), 
        ClientUtil.getFontStyle(p.getProperty(t + FONT_STYLE_KEY)), 
        ClientUtil.parseInt(p.getProperty(t + FONT_SIZE_KEY), 12));
    h.put(FONT_KEY, font);

    // Underlined comportment
    putH(h, UNDERLINE_KEY, 
        new Boolean(p.getProperty(t + FONT_STYLE_KEY, "").toLowerCase().indexOf("underline") != -1));

    //alignement
    putH(h, ALIGN_KEY, p.getProperty(t + ALIGN_KEY));

    // URL
    try {
      // Relative URLs are resolved against the skin's document base. A malformed URL is logged,
      // and the zone then has no link.
      if ((surl = p.getProperty(t + URL_KEY)) != null && surl.trim().length() != 0) {      
        URL url = new URL(this.skin.getDocumentBase(), surl.trim());
        putH(h, URL_KEY, url);
        putH(h, TARGET_KEY, p.getProperty(t + TARGET_KEY));
      }
    }catch(Exception e) {
      Log.error("SkinAblePanel.addZone: ", e);
    }

    // Text
    if (type.equals(TEXT_TYPE)) {
      HtmlRenderer hr = new HtmlRenderer(this, text);
      hr.setFont(font);
      h.put(RENDERER_KEY, hr);
    }

    // Components
    JComponent c = null;
    if (type.equals(TEXTFIELD_TYPE)) {
      String echochar;
      // Any echochar value turns the field into a password field echoing its first character, so
      // the value must not be empty.
      if ((echochar = p.getProperty(t+ECHOCHAR_KEY)) == null) {
        c = new AATextField(text);
      } else {
        c = new JPasswordField(text);
        ((JPasswordField)c).setEchoChar(echochar.charAt(0));
      }
      // Text fields and text areas default to a white background when no bg is set. Both take r as
      // bounds, so they need a zone.
      if (bg == null) {
        c.setBackground(java.awt.Color.white);
      }
    } else if (type.equals(TEXTAREA_TYPE)) {
      c = new AATextArea(text,1,1);
      if (bg == null) {
        c.setBackground(java.awt.Color.white);
      }        
    }

    if (c != null) {
      c.setBounds(r);
      if (bg != null) {
        c.setBackground(bg);      
      }
      c.setForeground(fg);
      c.setEnabled(enabled);
      add(c);
      h.put(COMP_KEY, c);
    }
    
    // Clean and close
    components.put(cname, h);
    mycomponents.addElement(cname);

    // Add the children, according to the offset of the current zone
    addZones(p, cname, r);
  }
  
  /**
   * Compute the zones of the buttons of a button bar
   */
  private void processButtonBar(String cname, Properties p) {
    int w, h;
    String comps = p.getProperty(cname + "." + this.COMPONENTS_KEY);
    StringTokenizer st = new StringTokenizer(comps, ", ");
    
    int bwidth = ClientUtil.intProperty(p, cname + "." + this.BUTTON_WIDTH_KEY, 0);
    int bheight = ClientUtil.intProperty(p, cname + "." + this.BUTTON_HEIGHT_KEY, 0);
    int translate_x = ClientUtil.intProperty(p, cname + "." +
                                             this.TRANSLATE_X_KEY, 0);
    int translate_y = ClientUtil.intProperty(p, cname + "." +
                                             this.TRANSLATE_Y_KEY, 0);
    w = bwidth;
    h = bheight;
    
    Rectangle r = new Rectangle(0, 0, w, h);
    
    while (st.hasMoreTokens()) {
      String comp = st.nextToken();
      p.put(cname + "." + comp + "." + ZONE_KEY,
            ClientUtil.rectangle2string(r));
      r.translate(translate_x, translate_y);
    }
  }
  public JComponent getComponent(String cname) {
    Hashtable h;
    
    if ((h = (Hashtable) components.get(cname)) != null) {
      return (JComponent) h.get(COMP_KEY);
    }
    
    return null;
  }
  
  public void addComponent(String cname, JComponent comp) {
    Font f;
    Hashtable h = (Hashtable) components.get(cname);
    

    if (Log.isTraceEnabled()) {
      Log.trace("SkinablePanel.addComponent: cname=" + cname + " into " + h);
    }
    
    // Names that are not registered zones are ignored, and the component is not added.
    if (h != null) {
      h.put(COMP_KEY, comp);
      comp.setBounds(getBounds(cname));
      if (getBackground(cname) != null) {
        comp.setBackground(getBackground(cname));
      } else {
        // Without a configured background, the added component gets a fully transparent one so the
        // skin shows through.
        Color c = new java.awt.Color(0, 0, 0, 0);
        comp.setBackground(c);
      }
      if (getForeground(cname) != null) {
        comp.setForeground(getForeground(cname));
      }
      if ((f = getFont(cname)) != null) {
        comp.setFont(f);
      }
      comp.setEnabled(isEnabled(cname));

      if (comp instanceof JButton) {
        ((JButton)comp).setText(getText(cname));
      }
      add(comp);
    } 
  }
  
  /**
   * Enable/disable component
   */
  public void setEnabled(String cname, boolean enabled) {
  	setEnabled(cname, enabled, true);
  }
  
  public void setEnabled(String cname, boolean enabled, boolean rep) {
  	Hashtable h;
  	
    if ((h = (Hashtable) components.get(cname)) != null) {
  	  h.put(ENABLED_KEY, new Boolean(enabled));
      JComponent c;
      
      if ((c = getComponent(cname)) != null) {
        c.setEnabled(enabled);
      } 
      
      // Unlike visibility, the enabled flag is written to every descendant, and each one repaints
      // on its own.
      StringTokenizer st = new StringTokenizer(properties.getProperty(
    		  cname + "." + COMPONENTS_KEY, ""), ";, ");
    		  
      while (st.hasMoreTokens()) {
    	String ccname = cname + "." + st.nextToken();
    	setEnabled(ccname, enabled);
  	  }
      if (rep) {
        repaint();
      }
  	}
  }
  
  /**
   * Hide/unhide component
   */
  public void setVisible(String cname, boolean visible) {
  	setVisible(cname, visible, true);
  }

  /**
   * Hide/unhide component
   */
  public void setVisible(String cname, boolean visible, boolean rep) {
  	Hashtable h;

  	if ((h = (Hashtable) components.get(cname)) != null) {
      h.put(VISIBLE_KEY, new Boolean(visible));
      JComponent c;

      if ((c = getComponent(cname)) != null) {
        c.setVisible(visible);

        if (Log.isTraceEnabled()) {
          Log.trace("SkinablePanel.setVisible: cname=" + cname + ", vis=" + visible);
        }
      } 

      // Only this zone's visible flag changes; descendants keep theirs. Painting stops at a hidden
      // zone anyway, but Swing components paint themselves, so those of all descendants are hidden
      // or shown explicitly. Showing re-shows every descendant component regardless of its own
      // flag.
      StringTokenizer st = new StringTokenizer(properties.getProperty(
                                               cname + "." + COMPONENTS_KEY, ""), ";, ");

      while (st.hasMoreTokens()) {
        setComponentsVisible(cname + "." + st.nextToken(), visible, false);
      }
      if (rep) {
        repaint();
      }
  	}
  }
  
  /**
   * Hide/unhide the Swing components of a zone and its children
   */
  private void setComponentsVisible(String cname, boolean visible, boolean rep) {
    Hashtable h;

    if ((h = (Hashtable) components.get(cname)) != null) {
      JComponent c;

      if ((c = getComponent(cname)) != null) {
        c.setVisible(visible);

        if (Log.isTraceEnabled()) {
          Log.trace("SkinablePanel.setVisible: cname=" + cname + ", vis=" + visible);
        }
      }

      StringTokenizer st = new StringTokenizer(properties.getProperty(
                                               cname + "." + COMPONENTS_KEY, ""), ";, ");

      while (st.hasMoreTokens()) {
        setComponentsVisible(cname + "." + st.nextToken(), visible, false);
      }
      if (rep) {
        repaint();
      }
    }
  }

  /**
   * Enabled/disabled?
   */
  public boolean isEnabled(String cname) { 
  	Hashtable h;
  	
    if ((h = (Hashtable) components.get(cname)) != null) {
      return ((Boolean) h.get(ENABLED_KEY)).booleanValue();
    }  
    
    // Unknown names report disabled; isVisible likewise reports hidden.
    return false;
  }
  
  /**
   * Visible/unvisible?
   */
  public boolean isVisible(String cname) { 
  	Hashtable h;
  	
    if ((h = (Hashtable) components.get(cname)) != null) {
      return ((Boolean) h.get(VISIBLE_KEY)).booleanValue();
    }  
    
    return false;
  }
  
  /**
   * Get the location 
   */
  public Point getLocation(String cname) { 
  	Hashtable h;
  	
    if ((h = (Hashtable) components.get(cname)) != null) {
      return ((Rectangle) h.get(ZONE_KEY)).getLocation();
    }  

    return new Point(0, 0);
  }
  
  /**
   * Get the bounds
   */
  public Rectangle getBounds(String cname) { 
  	Hashtable h;
  	
    if ((h = (Hashtable) components.get(cname)) != null) {
      // Returns the stored rectangle itself; changing it changes where the zone is drawn and
      // hit-tested.
      return (Rectangle) h.get(ZONE_KEY);
    }  

    return new Rectangle();
  }  

  
  /**
   * Get the font
   */
  public Font getFont(String cname) {
  	Hashtable h;  	
    if ((h = (Hashtable) components.get(cname)) != null) {      
      return (Font) h.get(FONT_KEY);
    }
	
	// Unknown names get a plain 12 point default font.
	return new Font(this.skin.getDefaultFontName(), Font.PLAIN, 12);
  }
  
  /**
   * Set the location
   */
  public void setLocation(String cname, Point p) { 
  	Hashtable h;
  	Rectangle r;
  	
    if ((h = (Hashtable) components.get(cname)) != null) {
      if ((r = (Rectangle) h.get(ZONE_KEY)) != null) {              
        r.setLocation(p);
      }

      // Children are re-placed from their declared zone property plus the new parent location,
      // recursively. Only the stored zone rectangles move; Swing component bounds and cursor
      // start, end and action zones stay where they were.
      String comps = properties.getProperty(cname + "." + COMPONENTS_KEY, "");
      StringTokenizer st = new StringTokenizer(comps, ", ");

      while (st.hasMoreTokens()) {
        String comp = st.nextToken();
        String cn = cname + "." + comp;
        Rectangle rr;
        Point pp;
    	
        pp = (rr = ClientUtil.string2rectangle(properties.getProperty(
            cn + "." + ZONE_KEY), new Rectangle(0, 0, 0, 0))).getLocation();
        pp.translate(p.x, p.y);
        setLocation(cn, pp);
      }   
    }
  }
  
  public void doLayout(String cname) {
  	String comps = properties.getProperty(cname + "." + COMPONENTS_KEY, "");
    StringTokenizer st = new StringTokenizer(comps, ", ");

    int translate_x = ClientUtil.intProperty(properties, cname + "." +
                                             this.TRANSLATE_X_KEY, 0);
    int translate_y = ClientUtil.intProperty(properties, cname + "." +
                                             this.TRANSLATE_Y_KEY, 0);

    // getLocation returns a new Point, so stepping p does not move the container. Hidden children
    // are skipped and the next visible one takes their slot. With translate_x 55 and children a,
    // hidden b and c, c lands 55 pixels after a.
    Point p = getLocation(cname);
    
    while (st.hasMoreTokens()) {
      String comp = st.nextToken();
      String cn = cname + "." + comp;
     
      if (isVisible(cn)) {
      	setLocation(cn, p);
      	p.translate(translate_x, translate_y);
      }
    }       
  }  
  
  /**
   * Set the background color
   */ 
  public void setBackground(String cname, Color color) { 
    Hashtable h;
    
    // Null colours are ignored, and an unchanged colour causes no repaint.
    if ((h = (Hashtable) components.get(cname)) != null && color != null) {
      if (!color.equals(h.get(BACKGROUND_KEY))) {
        h.put(BACKGROUND_KEY, color);
        repaint();
      }
    }
  }
  
  /**
   * Get the background color
   */
  public Color getBackground(String cname) { 
    Hashtable h;
    
    if ((h = (Hashtable) components.get(cname)) != null) {
      return (Color) h.get(BACKGROUND_KEY);
    } 
    
    return null;
  }
  
  /**
   * Set the foreground color
   */ 
  public void setForeground(String cname, Color color) { 
    Hashtable h;
    
    if ((h = (Hashtable) components.get(cname)) != null && color != null) {
      if (!color.equals(h.get(FOREGROUND_KEY))) {
        h.put(FOREGROUND_KEY, color);
        repaint();
      }
    }
  }
  
  /**
   * Get the foreground color
   */
  public Color getForeground(String cname) { 
    Hashtable h;
    
    if ((h = (Hashtable) components.get(cname)) != null) {
      return (Color) h.get(FOREGROUND_KEY);
    } 
    
    return null;
  }
  
  /**
   * Set the text
   */
  public void setText(String cname, String text) { 
  	setText(cname, text, true);
  }
  
  /**
   * Set the text, repainting if rep is true
   */
  public void setText(String cname, String text, boolean rep) { 
  	Hashtable h;
  	
    // Null text is stored as an empty string.
    if (text == null) {
      text = "";
    }
    if ((h = (Hashtable) components.get(cname)) != null) {
      h.put(TEXT_KEY, text);
      JComponent c;
      if ((c = getComponent(cname)) != null) {
        if (c instanceof javax.swing.text.JTextComponent) {
          ((javax.swing.text.JTextComponent) c).setText(text);
        }
      }
      // Text zones always have a renderer, created in addZone.
      if (h.get(TYPE_KEY).equals(TEXT_TYPE)) {
        ((HtmlRenderer) h.get(RENDERER_KEY)).setText(text);
      }
      if (rep) {
        repaint();
      }
    }
  }
  
  /**
   * Get the text
   */
  public String getText(String cname) { 
  	Hashtable h;
  	
    if ((h = (Hashtable) components.get(cname)) != null) {
      JComponent c;
      // The content of a live text component wins over the stored text.
      if ((c = getComponent(cname)) != null) {
        if (c instanceof javax.swing.text.JTextComponent) {
          return ((javax.swing.text.JTextComponent) c).getText();
        }
      }
      return (String) h.get(TEXT_KEY);
    }
    return null;
  }
  
  /**
   * Set the moving status of the component
   */ 
  public void setMoving(String cname, boolean moving) { 
  	Hashtable h;
  	
    if ((h = (Hashtable) components.get(cname)) != null) {
      h.put(MOVING_KEY, new Boolean(moving));
      repaint();
    }
  }
  
  /**
   * Set the pressed status of the component
   */ 
  public void setPressed(String cname, boolean pressed) { 
    Hashtable h;
    
    if ((h = (Hashtable) components.get(cname)) != null) {
      h.put(PRESSED_KEY, new Boolean(pressed));
      repaint();
    }
  }
  
  /**
   * Set the position (for cursors)
   */ 
  public void setPosition(String cname, double f) {
  	setPosition(cname, f, true);
  }
  
  /**
   * Set the position (for cursors), repainting if rep is true
   */ 
  public void setPosition(String cname, double f, boolean rep) { 
  	Hashtable h;
    if (Log.isTraceEnabled()) {
      Log.trace("SkinablePanel.setposition: cname=" + cname + ", position=" + f);
    }
  	if ((h = (Hashtable) components.get(cname)) != null) {
      h.put(POSITION_KEY, new Double(f));
      if (rep) {
        repaint();
      }
    }
  }
  
  /**
   * Overide of JPanel. Lauches the painting of all the components
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    // Painting is skipped when there are no properties.
    if (properties == null) {
      return;
    }
    
    drawComponent(g, mycname);
  }  

  /**
   * Draw all of the panel's subcomponents
   */
  protected void drawComponents(Graphics g, String cname) {

	if (Log.isTraceEnabled()) {
		Log.trace("SkinnablePanel.drawComponents: cname=" + cname);
	}

    if (!cname.equals("")) {
      cname = cname + ".";
    }    
    
    StringTokenizer st = new StringTokenizer(properties.getProperty(cname + 
        COMPONENTS_KEY, ""), " ,;");   
        
    while (st.hasMoreTokens()) {
      String s = cname + st.nextToken();    
      
      if (isVisible(s)) {
        drawComponent(g, s);
      }
    }
  }

  /**
   * Draw the component depending on its type
   */
  protected void drawComponent(Graphics g, String cname) {

	if (Log.isTraceEnabled()) {
		Log.trace("SkinnablePanel.drawComponent: cname=" + cname);
	}
	
    Hashtable h;
    
    // Try to get the component properties
    // if none is specified, exit. 
    // Type is imperative, but states could be not valid.
    // The URL will be evaluated when used so it is OK to be outside the if.
    if ((h = (Hashtable) components.get(cname)) == null) {
      return;
    }
	
    String type;

    if ((type = (String) h.get(TYPE_KEY)) == null) {
      return;
    }

	if (Log.isTraceEnabled()) {
		Log.trace("SkinablePanel.drawComponent: cname=" + cname + " of type=" + type);
	}
		
    Rectangle zone = (Rectangle) h.get(ZONE_KEY);
          
	Rectangle startZone = (Rectangle) h.get(ZONE_START_KEY);
    Rectangle endZone = (Rectangle) h.get(ZONE_END_KEY);     
    Image img = (Image) h.get(IMG_KEY);
    Image img_disabled = (Image) h.get(IMG_DISABLED_KEY);
    Image img_mouse_over = (Image) h.get(IMG_MOUSE_OVER_KEY);
    Image img_pressed = (Image) h.get(IMG_PRESSED_KEY);
    Image img_moving = (Image) h.get(IMG_MOVING_KEY);
    
    double pos = ((Double) h.get(POSITION_KEY)).doubleValue();
    boolean enabled = ((Boolean) h.get(ENABLED_KEY)).booleanValue();
    boolean pressed = ((Boolean) h.get(PRESSED_KEY)).booleanValue();
    boolean moving = ((Boolean) h.get(MOVING_KEY)).booleanValue();    
    
    Font font = (Font) h.get(FONT_KEY);
    String text = (String) h.get(TEXT_KEY);
    Color fg = (Color) h.get(FOREGROUND_KEY);
    Color bg = (Color) h.get(BACKGROUND_KEY);
    String align = (String) h.get(ALIGN_KEY);
        
    // Draw the component according to its state.
    FontMetrics fm = null;

    // A container with an image and a non-empty zone draws the image. Otherwise a bg fill uses the
    // zone, which must then exist.
    if (type.equals(CONTAINER_TYPE)) {
      Rectangle r = null;
	  if (Log.isTraceEnabled()) {
		Log.trace("SkinablePanel.drawComponent: Container:[img=" + img + ",zone=" + zone + "bg=" + bg + "]");
	  }
      if (img != null && zone != null && !zone.isEmpty()) {
        r = zone;
        g.drawImage(img, r.x, r.y, r.width, r.height, this); 
      } else if (bg != null) {
      	Color old = g.getColor();
        g.setColor(bg);
        g.fillRect(zone.x, zone.y, zone.width, zone.height);
        g.setColor(old);
      }
    }
    else {

      // The background type always covers the whole panel; its zone is ignored.
      if (type.equals(BACKGROUND_TYPE)) {
        if (img != null) {
          g.drawImage(img, 0, 0, getBounds().width, getBounds().height, this);
        } else if (bg != null) {
          Color old = g.getColor();
          g.setColor(bg);
          g.fillRect(0, 0, getBounds().width, getBounds().height);
          g.setColor(old);
        }      
      }
      else {

		if (type.equals(BUTTON_TYPE)) {
          Image im;
          // various possible states
          if (pressed && (!enabled || !cname.equals(this.mouseOnBtn))) {
            im = img_pressed;
          } else { 
            if (enabled) {
              if (cname.equals(mouseOnBtn)) {
                im = img_mouse_over;
              } else {
                im = img;
              }
            } else {
              im = img_disabled;
            }
          }
          
          if (im != null) {
              g.drawImage(im, zone.x, zone.y, zone.width, zone.height, this);
          }
        }
        else {

          if (type.equals(CURSOR_TYPE) && startZone != null && endZone != null) {
            boolean fill = ((Boolean) h.get(FILL_KEY)).booleanValue();
            boolean clip = ((String)h.get(MODE_KEY)).equals(MODE_CLIP);
            Rectangle r;
            Image im;

            // various possible states
            if (pressed) {
              im = img_pressed;
            } else { 
              if (moving) {
                im = img_moving;
              } else {
                im = img;
            	}
            }

            // set the real position
            if (fill) {                                             
              // Fill mode keeps the rectangle anchored at the start zone and grows it toward the
              // end. With start (0,0,10,10), end (90,0,10,10) and pos 0.5 this gives (0,0,55,10):
              // the interpolated width 10 plus half of the 90 pixel gap.
              r = 
                new Rectangle(startZone.x, startZone.y,
                              (int) ((double) (1 - pos) * startZone.width + 
                                     pos * endZone.width) + (int) (pos * (endZone.x - startZone.x)),
                              (int) ((double) (1 - pos) * startZone.height + 
                                     pos * endZone.height) + (int) (pos * (endZone.y - startZone.y)));
            } else {
              // Without fill the rectangle slides, with location and size both interpolated
              // linearly. The same zones at pos 0.5 give (45,0,10,10).
              r = 
                new Rectangle(startZone.x + (int) (pos * (endZone.x - startZone.x)),
                              startZone.y + (int) (pos * (endZone.y - startZone.y)),
                              (int) ((double) (1 - pos) * startZone.width + 
                                     pos * endZone.width),
                              (int) ((double) (1 - pos) * startZone.height + 
                                     pos * endZone.height));
              
            }
            if (im != null) {
              if (clip) {
                // Clip mode draws the top-left r.width x r.height part of the image at its natural
                // scale, so a growing cursor reveals more of the image. Resize mode stretches the
                // whole image into r instead.
                g.drawImage(im, r.x, r.y, r.x + r.width, r.y + r.height, 
                            0, 0, r.width, r.height, this);
              } else {
                g.drawImage(im, r.x, r.y, r.width, r.height, this);
                
                // In fill mode the image is drawn once more over the start zone.
                if (fill) {
                  g.drawImage(im, startZone.x, startZone.y, 
                              startZone.width, startZone.height, this);
                }
              }
            }
          }
                
          else {
            if (type.equals(IMAGE_TYPE)) {
              if (img != null) {
                g.drawImage(img, zone.x, zone.y, zone.width, zone.height, this);
              }
            } 
		    else {
              if (type.equals(TEXT_TYPE)) {
                HtmlRenderer htmlR = (HtmlRenderer) h.get(RENDERER_KEY);
                htmlR.draw(g, zone, true); 
              }
              
              else {
                if (type.equals(LABEL_TYPE) && text != null) {
                  if (bg != null) {
                    g.setColor(bg);
                    g.fillRect(zone.x, zone.y, zone.width, zone.height);    
                  }

                  // Colour and font stay set on g for the rest of the paint pass.
                  g.setColor(fg);     
                  g.setFont(font);
                  fm = g.getFontMetrics();  

                  drawString(fm, g, text, zone, align);
                }
                
                else {
                  if (type.equals(CHECKBOX_TYPE)) {
                    // checkboxes are not drawn here
                  }
                }
              }
            }
          }
        }
      }
    }

		// Children paint after their parent, on top of it. drawComponents skips hidden ones, which
		// also hides their subtrees.
		drawComponents(g, cname);
  }  
  
  /**
   * Send an action event with the given command to the action listener.
   */
  public void action(String action) {    
    // Nothing is sent without a listener or with a null command.
    if (actionListener != null && action != null) {
      actionListener.actionPerformed(new ActionEvent(this,
		ActionEvent.ACTION_PERFORMED, action));
    }
  }
  
  /**
   * Do nothing
   */
  public void mouseClicked( MouseEvent me ) {
    if (!this.isEnabled()) {
      return;
    }
  }
  
  /**
   * Do nothing
   */
  public void mouseEntered( MouseEvent me ) {
    if (!this.isEnabled()) {
      return;
    }
  }
  
  /**
   * Restore normal state
   */
  public void mouseExited( MouseEvent me ) {
    if (!this.isEnabled()) {
      return;
    }
    
    if (mouseOnBtn != null) {
      if (getCursor().getType() != Cursor.DEFAULT_CURSOR) { 
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
      mouseOnBtn = null;
      repaint();
    } 
  }  
  
  /**
   * Check if the mouse was pressed on a cursor.
   */
  public void mousePressed( MouseEvent me ) {
    if (!this.isEnabled()) {
      return;
    }

    Point p = me.getPoint();

    // click on cursor
    Enumeration enumeration = components.keys();
    while (enumeration.hasMoreElements()) {
      Rectangle ra, rs, re;
      Hashtable h;
      String cname = (String) enumeration.nextElement();
      String type = (String)(h = (Hashtable) components.get(cname)).get(TYPE_KEY);
      boolean enabled = ((Boolean)h.get(ENABLED_KEY)).booleanValue();

	  ra = (Rectangle)h.get(ZONE_ACTION_KEY);
	  rs = (Rectangle)h.get(ZONE_START_KEY);
	  re = (Rectangle)h.get(ZONE_END_KEY);

      if (enabled && type.equals(CURSOR_TYPE) && 
          ra != null && ra.contains(p)) {
        
        // Every enabled cursor whose action zone contains the point is notified. Hashtable order
        // is unspecified, so with overlapping cursors the last one enumerated becomes the one
        // tracked for drag and release. Visibility is not checked here.
        cursorPressed(cname, cursorFraction(ra, rs, re, p));
        cursor_pressed = cname; 
      }
    }
  }

  /**
   * Restore normal state, launch action
   */
  public void mouseReleased( MouseEvent me ) {

    if (!this.isEnabled()) {
      return;
    }
    
    // A pending cursor release is still delivered while a message is shown or the GUI is disabled,
    // so a started drag always gets its release. Button actions are blocked.
    if (cursor_pressed == null && (message != null || !guiEnabled)) {
      return;
    }
    
    // Prevent too fast events to be sent 
    long t = System.currentTimeMillis();
    // The 400 ms debounce applies only to buttons. Cursor releases also update the timestamp, so a
    // button released within 400 ms of a cursor release is ignored. lastBtnAction starts 5000 ms
    // in the past so the first click passes.
    if (cursor_pressed == null && t - lastBtnAction < 400) {
        return;
    }    
    lastBtnAction = t;
    
    Point p = me.getPoint();

    if (cursor_pressed != null) {
      Rectangle r, ra, rs, re;
      Hashtable h = (Hashtable) components.get(cursor_pressed);

      r = (Rectangle)h.get(ZONE_KEY);
      r = null;
      ra = (Rectangle)h.get(ZONE_ACTION_KEY);
      rs = (Rectangle)h.get(ZONE_START_KEY);
      re = (Rectangle)h.get(ZONE_END_KEY);
          
      cursorReleased(cursor_pressed, cursorFraction(ra, rs, re, p));
      cursor_pressed = null;
      return;
    }

    // Scans newest first, so the component drawn last, on top, wins when button zones overlap.
    // Only the first matching button acts.
    for (int i = mycomponents.size() - 1; i >= 0; i--) { 
      Rectangle r, ra, rs, re;
      Hashtable h;
      String type;
      boolean enabled, visible;
      
      String cname = (String) mycomponents.elementAt(i);
      type = (String) (h = (Hashtable) components.get(cname)).get(TYPE_KEY);
      enabled = ((Boolean) h.get(ENABLED_KEY)).booleanValue();
       
      // if an "ancestor" of the clicked component is not visible, then don't activate the component
      visible = true;
      // Walks every dot-separated prefix of the name, e.g. "a", "a.b", "a.b.c", and requires all
      // of them to be visible. Each prefix must be a registered zone, or the lookup below yields
      // null.
      StringTokenizer st = new StringTokenizer(cname, ".");
      String cn = "";
      while (st.hasMoreTokens()) {
        cn += st.nextToken();
        Hashtable hh = (Hashtable) components.get(cn);
        visible = visible && ((Boolean) hh.get(VISIBLE_KEY)).booleanValue();
        cn += ".";
      }

      r = (Rectangle)h.get(ZONE_KEY);
      ra = (Rectangle)h.get(ZONE_ACTION_KEY);
      rs = (Rectangle)h.get(ZONE_START_KEY);
      re = (Rectangle)h.get(ZONE_END_KEY);

      if (type.equals(BUTTON_TYPE) && 
          r != null && r.contains(p) && enabled && visible) {
        
        if (Log.isDebugEnabled()) {
          Log.debug("SkinablePanel.mouseReleased: action on cname=" + cname);
        }
        URL url = (URL)h.get(URL_KEY);
        String target = (String)h.get(TARGET_KEY);          
      
        // A button with a URL opens the document and fires no action event.
        if (url != null) {
          if (target != null) {
            skin.showDocument(url, target);
          } else {
            skin.showDocument(url);
          }
          return;
        }
 
        action(cname);
        // Hover is cleared after an action, so the next move re-evaluates it.
        mouseOnBtn = null;
        return;
      }
    }
  }  

  /**
   * Compute the cursor position, between 0 and 1, of the mouse point in the
   * action zone, oriented from the start zone to the end zone.
   */
  private double cursorFraction(Rectangle ra, Rectangle rs, Rectangle re, Point p) {
    double res;
    int x, y;

    // find the new frame attached to the mouse position (in the active zone),
    // so, the frame can increases/decreases only into the high/right direction.
    if (rs.x < re.x) {
      x = Math.max(0, p.x - ra.x);
    } else {
      x = Math.max(0, ra.x + ra.width - p.x);
    }
    
    if (rs.y < re.y) {
      y = Math.max(0, p.y - ra.y);
    } else {
      y = Math.max(0, ra.y + ra.height - p.y);
    }
    
    // and get the fraction of this frame relative to the playing head zone
    if ((res = 1.0 * (y*ra.height + x*ra.width) / (ra.width*ra.width + ra.height*ra.height)) < 0) {
      res = 0;
    }

    if (res > 1) {
      res = 1;
    }

    return res;
  }
  
  /**
   * Notify the dragging of the pressed cursor.
   */
  public void mouseDragged( MouseEvent me ) {
    if (!this.isEnabled()) {
      return;
    }
    
    // Drags are dropped while a message is shown or the GUI is disabled, though the release is
    // still delivered.
    if (message != null || !guiEnabled) {
      return;
    }

    Point p = me.getPoint();
    
    if (cursor_pressed != null) {
      Rectangle ra, rs, re;
      Hashtable h = (Hashtable) components.get(cursor_pressed);

	  ra = (Rectangle)h.get(ZONE_ACTION_KEY);
	  rs = (Rectangle)h.get(ZONE_START_KEY);
	  re = (Rectangle)h.get(ZONE_END_KEY);
	  
      cursorDragged(cursor_pressed, cursorFraction(ra, rs, re, p));
    }
  }
  
  public void mouseMoved( MouseEvent me ) {
    if (!this.isEnabled()) {
      return;
    }
    
    if (message != null || !guiEnabled) {
      return;
    }
    
    Point p = me.getPoint();
    Enumeration enumeration = components.keys();  
    while (enumeration.hasMoreElements()) {
      Rectangle r;
      Hashtable h;

      String cname = (String) enumeration.nextElement();
      r = (Rectangle) (h = (Hashtable) components.get(cname)).get(ZONE_KEY);
      String type = (String) h.get(TYPE_KEY);
      boolean enabled = ((Boolean) h.get(ENABLED_KEY)).booleanValue();
      boolean visible = ((Boolean) h.get(VISIBLE_KEY)).booleanValue();
      
      if (type.equals(BUTTON_TYPE) && 
          r != null && r.contains(p) && enabled && visible) {  
        // Hover checks only the button's own visible flag, not its ancestors'. Among overlapping
        // buttons, Hashtable order picks one.
        if (!cname.equals(mouseOnBtn)) {
          mouseOnBtn = cname;
          if (getCursor().getType() != Cursor.HAND_CURSOR) { 
            setCursor(new Cursor(Cursor.HAND_CURSOR));
          }
          repaint();
        }
          
        return;
       
      }
    }
    
    if (mouseOnBtn != null) {
      mouseOnBtn = null;
      if (getCursor().getType() != Cursor.DEFAULT_CURSOR) { 
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }

      repaint();
    }
  }
  
  public void setWaitingCursor() {
    // Clearing guiEnabled blocks hover and button actions until setNormalCursor. Hover is not
    // recomputed until the mouse moves again.
    guiEnabled = false;
    mouseOnBtn = null;

    if (getCursor().getType() != Cursor.WAIT_CURSOR) { 
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
  }
  
  public void setNormalCursor() {
    guiEnabled = true;
    if (getCursor().getType() != Cursor.DEFAULT_CURSOR) { 
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Get the image correponding to the properties key.
   */
  private Image image(Properties p, String s) {
    String filename;
    try {
      // Both the property key and the filename are lowercased, so image properties must be stored
      // under lowercase keys. A missing property ends in the catch and yields null.
      s = s.toLowerCase();
      filename = (p.getProperty(s)).toLowerCase();
      return this.skin.getImage(filename);
    } catch(Exception e) {
      return null;
    }
  }
  
  /**
   * Notify the skin listeners
   */
  private void cursorPressed(String cname, double f) {
    for (int i = 0; i < this.skin.getListeners().size(); i++) {
      ((SkinListener) this.skin.getListeners().elementAt(i)).cursorPressed(cname, f);
    }
  } 
  
  /**
   * Notify the skin listeners
   */
  private void cursorDragged(String cname, double f) {
    for (int i = 0; i < this.skin.getListeners().size(); i++) {
      ((SkinListener) this.skin.getListeners().elementAt(i)).cursorDragged(cname, f);
    }
  }  
  
  /**
   * Notify the skin listeners
   */
  private void cursorReleased(String cname, double f) {
    for (int i = 0; i < this.skin.getListeners().size(); i++) {
      ((SkinListener) this.skin.getListeners().elementAt(i)).cursorReleased(cname, f);
    }
  }  
      
  /**
   * To be overridden by other panels
   */
  public void audioIdle(Object src) {    
  }
  
  /**
   * To be overridden by other panels
   */
  public void audioActive(Object src) {
  }
  
  
  /**
   * Draw one line of text, aligned.
   */
  private void drawString(FontMetrics fm, Graphics g, String s, int i,
			  int t, Rectangle r, String align) {
	// Line height is the maximum ascent plus descent, less 2. ins spreads the spare height of r
	// evenly. With r.height 60 and two lines of height 20, ins is (60-40)/2 = 10, so baselines are
	// 30 apart, starting 5 pixels below the top. The test uses the panel height; when the lines
	// exceed r.height, ins is negative and the lines pack tighter than their height.
	int h = (fm.getMaxAscent() + fm.getMaxDescent()) - 2;
    	int ins = 0;
    
    	if (t * h < this.getSize().height) {
      	ins = (r.height - t * h)/t;
    	}

	int w = fm.stringWidth(s);
	int x = 0;

	// "center" and "right" are recognised; anything else, including null, aligns left. Text wider
	// than r gives a negative x offset.
	if (align != null && align.equals("center")) {
		x = (r.width - w)/2;
	}

	else {
		if (align != null && align.equals("right")) {
			x = r.width - w;
		}
	}

	g.drawString(s, r.x + x, r.y + ins/2 +
		     fm.getMaxAscent() +
		     (ins + h)*i - 1);
  }
  
  /**
   * Draw multiline aligned text for labels.
   */
  private void drawString(FontMetrics fm, Graphics g, String s, Rectangle r,
		  	  String align) {
    Vector v = new Vector();
    // Lines break on a newline or on a backslash character. Empty lines vanish because consecutive
    // delimiters are skipped, and each line is trimmed.
    StringTokenizer st = new StringTokenizer(s, "\n\\");
    
    while (st.hasMoreTokens()) {
      v.addElement(st.nextToken().trim());
    }
    
    int l = v.size();
    for (int i = 0; i < l; i++) {
      drawString(fm, g, (String) v.elementAt(i), i, l, r, align);
    }
  }

}

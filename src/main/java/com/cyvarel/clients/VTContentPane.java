/*
 * Builds the top-level Swing panel of an applet-hosted tool. The panel is laid out as one column
 * with a button bar on top, a bordered centre pane and a powered-by strip at the bottom. Its
 * colours and border width come from applet parameters. Most parts are built lazily: a getter
 * calls a protected create method once and caches the result, so subclasses customise a part by
 * overriding its create method. One private listener handles button clicks by action command and
 * window events of the detached frame. Detaching moves the desktop pane into its own frame and
 * leaves an attach button in the applet; attaching, or closing that frame, reverses the move.
 */
package com.cyvarel.clients;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.gui.aa.AALabel;
import com.hw.client.util.GuiUtils;
import com.hw.client.util.Log;
import com.cyvarel.clients.gui.BgPanel;
import com.cyvarel.clients.gui.HWButtonBar;
import com.cyvarel.clients.gui.HWLogoBorder;
import com.cyvarel.tools.ClientUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Top level panel that contributes the button bar.
 */
public class VTContentPane extends JPanel implements LanguageConstants {

    public static final String VOICE_BOARD = "Voice Board";
    public static final String VOICE_PRESENTATION = "Voice Presentation";
    public static final String VOICE_PODCASTER = "Voice Podcaster";
    public static final String VOICE_EMAIL = "Voice E-Mail";
    public static final String VOICE_DIRECT = "Voice Direct";
    public static final String VOICE_AUTHORING = "Voice Authoring";

    private HWButtonBar buttonBar;
    private JButton poweredByButton;
    private JButton attachButton;
    /**
     * Holds the frame built by the latest detach; it stays null until the first detach, and attach
     * works on whatever frame it holds.
     */
    private JFrame detachedFrame;
    private JLabel logo;
    private ImageIcon logoImageIcon;
    private String logoImagePath;
    private String strTitle = "";

    protected VTDesktopPane vtDesktopPane;
    private JComponent northPane;
    private JComponent centerPane;
    private JComponent poweredByPane;

    /**
     * One listener instance is shared by every button and by the detached frame, so all of them
     * dispatch through the same actionPerformed.
     */
    protected VTContentPaneListener myListener = new VTContentPaneListener();

    protected JButton btnOptions;
    private JPopupMenu popupOptions;

    public VTContentPane(VTDesktopPane vtDesktopPane) {
        this.vtDesktopPane = vtDesktopPane;
        // Each applet parameter falls back to a default when absent, for example a border of width
        // 1. The constructor only styles the panel; children are added when layoutComponents is
        // called.
        Color bg = ClientUtil.colorParam(vtDesktopPane.applet, "bg",
                VTUI.getBackground1());
        int border = ClientUtil.intParam(vtDesktopPane.applet, "border", 1);
        Color bordercolor = ClientUtil.colorParam(vtDesktopPane.applet,
                "bordercolor", VTUI.borderColor);
        setBackground(bg);
        setOpaque(true);
        setBorder(new LineBorder(bordercolor, border));
    }

    public VTDesktopPane getDesktopPane() {
        return vtDesktopPane;
    }

    public final HWButtonBar getButtonBar() {
        // createButtonBar's result is stored before fillButtonBar runs, so an override of
        // fillButtonBar can call getButtonBar and receive the same bar instead of recursing.
        // Filling happens only once, on the first call.
        if (buttonBar == null) {
            buttonBar = createButtonBar();
            fillButtonBar();
        }
        return buttonBar;
    }

    protected HWButtonBar createButtonBar() {
        return new HWButtonBar(false);
    }

    protected void fillButtonBar() {
        //nothing in this impl
    }

    protected JButton createOptionsButton() {
        JButton btn;
        // The ACTION_OPTIONS command makes the listener show the options popup anchored on the
        // btnOptions field, which getOptionsButton sets when it caches this button.
        btn = VTUI.createButtonBarButton("/images/common/btn_options.png", vtDesktopPane.getString("btn_options"), null, 
                "ACTION_OPTIONS");
        btn.setRolloverIcon(GuiUtils.createImageIcon("/images/common/btn_options_rollover.png"));
        btn.setPressedIcon(GuiUtils.createImageIcon("/images/common/btn_options_pressed.png"));
        btn.addActionListener(myListener);
        return btn;
    }

    public final JButton getOptionsButton() {
        if (btnOptions == null) {
            btnOptions = createOptionsButton();
        }
        return btnOptions;
    }

    public JButton getPoweredByButton() {
        if (poweredByButton == null) {
            poweredByButton = createPoweredByButton();
        }
        return poweredByButton;
    }

    protected JButton createPoweredByButton() {
        JButton btn;
        // The AAButton is shrunk to its icon size and made non-opaque, so only the image shows
        // over the strip's background.
        btn = new AAButton(GuiUtils.createImageIcon("/images/common/btn_poweredby.png"));
        btn.setRolloverIcon(GuiUtils.createImageIcon("/images/common/btn_poweredby_rollover.png"));
        VTUI.setDefaultAttributes(btn);
        GuiUtils.shrink2IconSize(btn);
        btn.setActionCommand("ACTION_POWERED_BY");
        btn.addActionListener(myListener);
        btn.setOpaque(false);
        return btn;
    }
    
    public final JButton getDetachButton() {
        return getButtonBar().getDetachButton();
    }
    
    public JLabel getLogo() {
        // The label gets an icon only if a path was set beforehand. With an icon, its minimum,
        // preferred and maximum sizes are all pinned to the icon's width and height.
        if (logo == null) {
            logo = new AALabel();
            if (this.logoImagePath != null)
                logo.setIcon(getLogoImageIcon());
            if (logo.getIcon() != null)
                GuiUtils.setAllSizes (logo, new Dimension (logo.getIcon().getIconWidth(), logo.getIcon().getIconHeight()));
        }
        
        return logo;
    }
    
    public void setLogoImagePath ( String logoImagePath) {
    	// A null path or the path already stored is ignored. Otherwise the label gets a newly
    	// created icon, while logoImageIcon, the icon cached by getLogoImageIcon for the centre
    	// border, keeps its old value.
    	if (logoImagePath != null && !logoImagePath.equals(this.logoImagePath)) {
    		this.logoImagePath = logoImagePath;
    		getLogo().setIcon(GuiUtils.createImageIcon(this.logoImagePath));
    	}
    }
    
    public ImageIcon getLogoImageIcon() {
        // The first call builds the icon from whatever path is set at that moment, and later calls
        // return that same instance.
        if (logoImageIcon == null) {
            logoImageIcon = GuiUtils.createImageIcon(this.logoImagePath);
        }
        return logoImageIcon;
    }
    
    public void setToolTitle ( String strTitle) {
        this.strTitle = strTitle;
    }
    
    public String getToolTitle () { return strTitle; }

    

    public final JPopupMenu getOptionsPopup() {
        // By default the popup is empty; subclasses add items by overriding createOptionsPopup.
        if (popupOptions == null) {
            popupOptions = createOptionsPopup();
        }
        return popupOptions;
    }

    protected JPopupMenu createOptionsPopup() {
        JPopupMenu popup = new JPopupMenu();

        return popup;
    }

    private final class VTContentPaneListener implements WindowListener,
            ActionListener {

        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public final void actionPerformed(ActionEvent e) {
            String ac;

            ac = e.getActionCommand();

            // Commands are matched by exact string and anything unmatched is ignored. Expand and
            // refresh both call sendExpandAllRequest, with false and true respectively. The popup
            // opens 28 pixels below the top-left corner of the options button.
            if (ac.equals("ACTION_OPTIONS")) {
                getOptionsPopup().show(btnOptions, 0, 28);
            } else if (ac.equals("ACTION_DETACH")) {
                detach();
            } else if (ac.equals("ACTION_IMPORT")) {
                vtDesktopPane.showImportDialog();
            } else if (ac.equals("ACTION_EXPORT")) {
                vtDesktopPane.showExportDialog();
            } else if (ac.equals("ACTION_EXPAND_ALL")) {
                vtDesktopPane.sendExpandAllRequest(false);
            } else if (ac.equals("ACTION_COLLAPSE_ALL")) {
                vtDesktopPane.collapseAll();
            } else if (ac.equals("ACTION_REFRESH")) {
                vtDesktopPane.sendExpandAllRequest(true);
            } else if (ac.equals("ACTION_ATTACH")) {
                attach();
            } else if (ac.equals("ACTION_POWERED_BY")) {
                try {
                    // Asks the browser, through the applet context, to open a fixed address in a
                    // new window. A malformed URL is only logged.
                    vtDesktopPane.applet.getAppletContext().showDocument(new URL("http://www.vendor.example"), "_blank");
                } catch (MalformedURLException e1) {
                    Log.warn("VoiceDirectContentPane.action: Could not open http://www.vendor.example");
                }
            } else if (ac.equals("ACTION_FILTER")) {
                vtDesktopPane.retrieveMessageListByUserRequest();
            }
        }

        private void detach() {
            // The frame is titled with the desktop pane's name, and its root pane is given the
            // desktop pane's current size so that pack keeps that size.
            detachedFrame = new JFrame(vtDesktopPane.getName());
            detachedFrame.getRootPane().setSize(vtDesktopPane.getSize());
            detachedFrame.getRootPane().setPreferredSize(vtDesktopPane.getSize());
            detachedFrame.getContentPane().add(vtDesktopPane);
            // With DO_NOTHING_ON_CLOSE the window does not close itself. Instead, the listener
            // registered next receives windowClosing and calls attach, which puts the pane back in
            // the applet.
            detachedFrame.setDefaultCloseOperation
                (JFrame.DO_NOTHING_ON_CLOSE);
            detachedFrame.addWindowListener(myListener);
            getDetachButton().setVisible(false);
            detachedFrame.pack();
            // The frame opens at the applet's screen position, over the spot the pane is leaving.
            detachedFrame.setLocation(vtDesktopPane.applet.getLocationOnScreen());
            detachedFrame.setVisible(true);
            vtDesktopPane.applet.getContentPane()
                                               .remove(vtDesktopPane);
            // Validate and repaint are needed after swapping the applet's content, otherwise the
            // attach button would not be laid out or shown.
            vtDesktopPane.applet.getContentPane().add(getAttachButton());
            vtDesktopPane.applet.getContentPane().validate();
            vtDesktopPane.applet.getContentPane().repaint();
        }

        /**
         * @return JButton
         */
        private JButton getAttachButton() {
            if (attachButton == null) {
                URL url = getClass().getClassLoader().getResource("images/common/detached.png");
                // The key detach_msg is filled with the pane name, the image's URL and the name
                // again. The html prefix makes Swing render the message as HTML.
                attachButton = new AAButton("<html>" + vtDesktopPane.getString("detach_msg", 
                        vtDesktopPane.getName(), url.toExternalForm(), vtDesktopPane.getName()));
                attachButton.setHorizontalAlignment(SwingConstants.CENTER);
                attachButton.setVerticalAlignment(SwingConstants.CENTER);
                attachButton.setBackground(VTUI.getBackground1());
                attachButton.setBorderPainted(false);
                attachButton.setFocusPainted(false);
                attachButton.setActionCommand("ACTION_ATTACH");
                attachButton.addActionListener(myListener);
            }
            return attachButton;
        }

        private void attach() {
            // The listener is removed before the frame is discarded. The desktop pane is taken out
            // of the frame before dispose so that it can be re-added to the applet.
            detachedFrame.removeWindowListener(this);
            detachedFrame.setVisible(false);
            detachedFrame.getContentPane().remove(vtDesktopPane);
            detachedFrame.dispose();
            // Reverses the steps of detach: the detach button reappears, and the attach button is
            // replaced by the desktop pane before the applet's content is validated and repainted.
            getDetachButton().setVisible(true);
            vtDesktopPane.applet.getContentPane()
                                               .remove(getAttachButton());
            vtDesktopPane.applet.getContentPane()
                                               .add(vtDesktopPane);
            vtDesktopPane.applet.getContentPane().validate();
            vtDesktopPane.applet.getContentPane().repaint();
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
         */
        public final void windowOpened(WindowEvent e) {
            //Stub
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
         */
        public final void windowClosing(WindowEvent e) {
            // Closing the detached window re-attaches the pane rather than closing the tool.
            attach();
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
         */
        public final void windowClosed(WindowEvent e) {
            //Stub
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
         */
        public final void windowIconified(WindowEvent e) {
            //Stub
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
         */
        public final void windowDeiconified(WindowEvent e) {
            //Stub
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
         */
        public final void windowActivated(WindowEvent e) {
            //Stub
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
         */
        public final void windowDeactivated(WindowEvent e) {
            //Stub
        }
    }

    /**
     * String translation
     */
    public String getString(String key) {
        // Delegates to the desktop pane's lookup, so all panels share one translation source.
        return vtDesktopPane.getString(key);
    }

    /**
     * Layout all the components for this panel.
     */
    protected void layoutComponents() {
        // The column has three rows with weightx 1.0. Only the centre row has weighty 1.0, so it
        // takes all extra height, while the north and south rows fill horizontally at their
        // preferred height.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0);

        add(getNorthPane(), c);

        c = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0);
 
        // The title and logo are read at this moment, so calling setToolTitle after layout does
        // not change the border. The border, opaque flag and background set here override any that
        // createCenterPane set.
        getCenterPane().setBorder (new HWLogoBorder (new Insets (10, 15, 32, 15), getLogoImageIcon(), strTitle));
        getCenterPane().setOpaque (true);
        getCenterPane().setBackground(VTUI.getBackgroundDark());

        add(getCenterPane(), c);
        
        c = new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0);
        add(getPoweredByPane(), c);
        
        // Registers the shared listener on the button bar's detach button; the listener then acts
        // on that button's action command.
        getButtonBar().getDetachButton().addActionListener(myListener);
    }

    public final JComponent getNorthPane() {
        if (northPane == null) {
            northPane = createNorthPane();
        }
        return northPane;
    }

    protected JPanel createNorthPane() {
        // By default the north pane is the button bar itself, so getNorthPane triggers the bar's
        // creation and filling.
        return getButtonBar();
    }

    public final JComponent getPoweredByPane() {
        if (poweredByPane == null) {
            poweredByPane = createPoweredByPane();
        }
        return poweredByPane;
    }

    protected JPanel createPoweredByPane () {
        // The powered-by strip is a panel with a background image that holds the powered-by
        // button.
        return new BgPanel("/images/common/bg_poweredby.png", getPoweredByButton());
    }

    public final JComponent getCenterPane() {
        if (centerPane == null) {
            centerPane = createCenterPane();
        }
        return centerPane;
    }

    protected JComponent createCenterPane() {
        // A subclass supplies the real content by overriding this; the default is an empty panel.
        return new JPanel();
    }
}

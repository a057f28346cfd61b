package com.hw.client.util;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;

/**
 * Utility functions
 */
public class GuiUtils {

    public static final String LAF_MAC     = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
    public static final String LAF_METAL   = "javax.swing.plaf.metal.MetalLookAndFeel";
    public static final String LAF_MOTIF   = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    public static final String LAF_WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    public static final String LAF_GTK     = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";

    /**
     * Instance kept only to reach getResource from static code. Paths resolve against this class's
     * package unless they start with "/".
     */
    private static GuiUtils _self = new GuiUtils();

    /**
     * Loads an image resource; returns an empty icon if it cannot be found.
     */
    public static ImageIcon createImageIcon(String path) {
        URL imgURL = _self.getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            Log.error(new StringBuffer().append("Couldn't find file: ").append(path).toString());
            // The empty icon holds no image, so callers cannot rely on a positive width or height.
            return new ImageIcon();
        }
    }

    /**
     * Invisible filler that may shrink to nothing in a layout.
     */
    public static JPanel createPadding() {
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setMinimumSize(new Dimension(0,0));
        p.setPreferredSize(new Dimension(0,0));
        return p;
    }

    public static void shrink2IconSize(AbstractButton btn) {
        Icon icon = btn.getIcon();
        if (icon == null) return;
        btn.setText(null);
        btn.setBorder(null);
        // Adds two pixels to each dimension, so a 16x16 icon gives an 18x18 button. Text and
        // border are cleared first so only the icon shows.
        setAllSizes(btn, new Dimension(icon.getIconWidth()+2, icon.getIconHeight()+2));
    }

    /**
     * Equal preferred, minimum and maximum sizes keep layout managers from resizing the component.
     */
    public static void setAllSizes(JComponent c, Dimension d) {
        c.setPreferredSize(d);
        c.setMaximumSize(d);
        c.setMinimumSize(d);
        c.setSize(d);
    }

    public static boolean isAvailableLookAndFeel(String laf) {
        try {
            // Instantiates the class by name. Any failure, including a missing class or wrong
            // type, gives false instead of an exception.
            Class lnfClass = Class.forName(laf);
            LookAndFeel newLAF = (LookAndFeel)(lnfClass.newInstance());
            return newLAF.isSupportedLookAndFeel();
        } catch (Exception e) {
            return false;
        }
    }

    public static void repaint(Component comp) {
    	final Component c = comp;
    	// Components that are not visible or not showing are skipped. Off the event dispatch
    	// thread the repaint is queued with invokeLater.
    	if (comp.isVisible() && c.isShowing()) {
    		if (SwingUtilities.isEventDispatchThread()) {
    			c.repaint();
    		}
    		else {
    			SwingUtilities.invokeLater(new Runnable() {
    				public final void run() {
    					c.repaint();
    				} //run
    			} //Runnable
    			);//invokeLater
    		}//if
    	}
    }
}

/*
 * Builds Swing menus whose text, mnemonics, accelerators and accessible names come from the
 * resources.hms.hms resource bundle. Each is keyed by a base name plus a suffix such as .label or
 * .mnemonic. getString is the single lookup path: the bundle loads lazily on first use, and a
 * missing key is either logged and replaced or returned as null, depending on the caller. Checkbox
 * and radio items can be tied together through named button groups kept in a map. The
 * look-and-feel is held in a static field shared by all instances, and switching it re-skins this
 * panel's component tree.
 */
package com.hw.client.gui;

import com.hw.client.util.Log;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MainPanel extends JPanel {

    public static final String PARAM_AST_URL = "ast_url";

    protected static final int MENU_ITEM_STANDARD = 1;

    protected static final int MENU_ITEM_CHECKBOX = 2;

    protected static final int MENU_ITEM_RADIO = 3;

    /**
     * Maps a group name to its ButtonGroup; entries are created on demand and are not removed by
     * this class.
     */
    private Hashtable hNames2ButtonGroups = new Hashtable();

    /**
     * Loaded by getResourceBundle on first lookup and reused afterwards.
     */
    private ResourceBundle bundle = null;

    protected static final String LAF_MAC = "com.sun.java.swing.plaf.mac.MacLookAndFeel";

    protected static final String LAF_METAL = "javax.swing.plaf.metal.MetalLookAndFeel";

    protected static final String LAF_MOTIF = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

    protected static final String LAF_WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

    protected static final String LAF_GTK = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";

    /**
     * Static, so a change made through one panel applies to every instance's next
     * updateLookAndFeel call.
     */
    protected static String currentLookAndFeel = LAF_METAL;

    protected JFrame frame = null;

    protected JMenuBar createMenuBar(String name) {

        JMenuBar menuBar = new JMenuBar();
        setAccessibleDescription(name, menuBar);

        return menuBar;
    }

    protected JMenu createMenu(JComponent menubar, String name) {

        JMenu menu = (JMenu) menubar.add(new JMenu(getLabel(name)));

        setMnemonic(name, menu);
        setAccessibleDescription(name, menu);

        return menu;
    }

    protected JMenuItem createMenuItem(
        JMenu menu, String name, ActionListener actionListener) {

        return createMenuItem(menu, MENU_ITEM_STANDARD, null, name, actionListener);
    }

    /**
     * type picks the item class: 1 plain, 2 checkbox, 3 radio; any other value throws before
     * anything is added. For name "file.open" the text comes from key "file.open.label", and the
     * optional keys "file.open.mnemonic", "file.open.accelerator" and
     * "file.open.accessible_description" fill in the rest.
     */
    protected JMenuItem createMenuItem(
        JMenu menu, int type, String bgname, String name, ActionListener actionListener) {

        JMenuItem mi = null;

        if (type == MENU_ITEM_STANDARD) {
            mi = new JMenuItem();
        } else if (type == MENU_ITEM_CHECKBOX) {
            mi = new JCheckBoxMenuItem();
        } else if (type == MENU_ITEM_RADIO) {
            mi = new JRadioButtonMenuItem();
        } else {
            throw new IllegalArgumentException(
                "MainPanel.createMenuItem: invalid type argument: " + type);
        }

        // Items created with the same bgname share one ButtonGroup, so selecting one radio item
        // deselects the others.
        if (bgname != null) {

            ButtonGroup bg = getButtonGroup(bgname);
            bg.add(mi);
        }

        mi.setText(getLabel(name));
        menu.add(mi);

        setMnemonic(name, mi);

        setAccessibleDescription(name, mi);
        setAccelerator(name, mi);

        mi.addActionListener(actionListener);

        // Without a listener the item is still shown but greyed out.
        if (actionListener == null) {
            mi.setEnabled(false);
        }

        return mi;
    }

    protected String getLabel(String name) {
        return getString(name + ".label");
    }

    protected void setAccessibleDescription(String name, JComponent component) {

        // A missing or whitespace-only entry is skipped; the text is stored as the accessible
        // name.
        String value = getString(name + ".accessible_description", true);

        if (value != null && value.trim().length() != 0) {
            component.getAccessibleContext().setAccessibleName(value);
        }
    }

    protected void setAccelerator(String name, JMenuItem item) {

        String value = getString(name + ".accelerator", true);

        if (value != null && value.trim().length() != 0) {
            // The value uses KeyStroke.getKeyStroke string syntax, for example "control O".
            item.setAccelerator(KeyStroke.getKeyStroke(value));
        }
    }

    public void setMnemonic(String name, AbstractButton mi) {

        String value = getString(name + ".mnemonic", true);

        if (value != null && value.trim().length() > 0) {
            // Only the first character is used: a value of "File" gives mnemonic 'F'.
            mi.setMnemonic(value.charAt(0));
        }
    }

    public String getString(String key) {
        return getString(key, false);
    }

    /**
     * ResourceBundle.getString throws rather than returning null for a missing key, so the catch
     * is the missing-key path. When acceptNull is false the miss is logged and a visible
     * placeholder such as "Could not find resource: file.label  " is returned, so the UI still
     * shows text.
     */
    public String getString(String key, boolean acceptNull) {

        String ret_val = null;
        try {
            ret_val = getResourceBundle().getString(key);
        } catch (MissingResourceException expected) {
            if (!acceptNull) {
                Log.error(
                    "MissingResourceException: Couldn't find value for: "
                        + key);
            }
        }

        if (ret_val == null && !acceptNull) {
            ret_val = "Could not find resource: " + key + "  ";
        }

        return ret_val;
    }

    public ResourceBundle getResourceBundle() {
        if (bundle == null) {
            // A bundle that cannot be found throws MissingResourceException, which the catch in
            // getString also absorbs; bundle then stays null and the load is retried on the next
            // lookup.
            bundle = ResourceBundle.getBundle("resources.hms.hms");
        }
        return bundle;
    }

    public ImageIcon createImageIcon(String filename, String desc) {

        // The leading slash makes getResource search from the classpath root, so "logo.gif"
        // resolves to /resources/logo.gif whatever this class's package is.
        String path = "/resources/" + filename;
        ImageIcon tmpIcon = new ImageIcon(getClass().getResource(path));

        if (desc != null) {
            tmpIcon.setDescription(desc);
        }
        return tmpIcon;
    }

    public void setLookAndFeel(String laf) {

        // Compared by reference, so the reload is skipped only when the very same String object is
        // already current.
        if (currentLookAndFeel != laf) {
            currentLookAndFeel = laf;
            updateLookAndFeel();
        }
    }

    public void setNativeLookAndFeel() {

        // Keeps the current look-and-feel when it is already the platform's system one. Otherwise
        // the first supported of Windows, Mac and GTK is chosen, with Metal as the fallback.
        if (UIManager.getLookAndFeel() != null
            && UIManager.getLookAndFeel().getClass().getName().equals(
                UIManager.getSystemLookAndFeelClassName())) {

            Log.debug("using default look-and-feel, name => "
                + UIManager.getSystemLookAndFeelClassName());
        } else if (isAvailableLookAndFeel(LAF_WINDOWS)) {

            Log.debug("setting new look-and-feel, laf => LAF_WINDOWS");
            setLookAndFeel(LAF_WINDOWS);
        } else if (isAvailableLookAndFeel(LAF_MAC)) {

            Log.debug("setting new look-and-feel, laf => LAF_MAC");
            setLookAndFeel(LAF_MAC);
        } else if (isAvailableLookAndFeel(LAF_GTK)) {
            Log.debug("setting new look-and-feel, laf => LAF_GTK");
            setLookAndFeel(LAF_GTK);
        } else {
            Log.debug("setting new look-and-feel, laf => LAF_METAL");
            setLookAndFeel(LAF_METAL);
        }
    }

    protected JFrame getFrame() {

        // The frame is created on the first call and the same one is returned afterwards.
        if (frame != null) {
            return frame;
        }

        frame = new JFrame();
        return frame;
    }

    public void updateLookAndFeel() {
        try {
            // Installing by class name changes the global UIManager setting. updateComponentTreeUI
            // then refreshes UI delegates only for this panel and its children; other top-level
            // windows are not refreshed here.
            UIManager.setLookAndFeel(currentLookAndFeel);
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {

            Log.error(
                "Failed loading L&F: " + currentLookAndFeel, ex);
        }
    }

    protected boolean isAvailableLookAndFeel(String laf) {

        try {

            // Instantiates the class by reflection so it can ask isSupportedLookAndFeel, which is
            // false for a platform-specific look-and-feel on another platform. A missing class or
            // failed construction is logged and counts as unavailable.
            Class lnfClass = Class.forName(laf);
            LookAndFeel newLAF = (LookAndFeel) lnfClass.newInstance();
            return newLAF.isSupportedLookAndFeel();
        } catch (Exception e) {

            Log.error(
                "unable to get look-and-feel, laf => " + laf, e);
            return false;
        }
    }

    private ButtonGroup getButtonGroup(String name) {

        // Locking the map makes the lookup and insert one step, so two callers asking for the same
        // name get the same group.
        synchronized (hNames2ButtonGroups) {

            ButtonGroup bg =
                (ButtonGroup) hNames2ButtonGroups.get(name);

            if (bg == null) {

                bg = new ButtonGroup();
                hNames2ButtonGroups.put(name, bg);
            }

            return bg;
        }
    }

    public void printSystemProperties() {

        Properties props = System.getProperties();
        Enumeration keys = props.keys();
        Log.debug("=== System Properties ===");

        // Logs each system property between two marker lines, in the order the Properties key
        // enumeration yields them.
        while (keys.hasMoreElements()) {

            String name = (String) keys.nextElement();
            Log.debug(name + " = " + props.get(name));
        }

        Log.debug("=== System Properties ===");
    }
}

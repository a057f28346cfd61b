package com.hw.client.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class AppletUtils {

    /**
     * Replaces the icon's image in place so its height equals the applet's, keeping the aspect
     * ratio. Does nothing outside an applet or when the heights already match. The icon height
     * must be nonzero.
     */
    public static void scaleToAppletHeight(Component comp, ImageIcon icon) {
        Applet applet;
        if ( (applet = getAppletFromComponent(comp)) == null) {
            return;
        }
        int icon_height = icon.getIconHeight();
        int icon_width = icon.getIconWidth();
        int app_height = applet.getHeight(); // height of applet window

        if (icon_height == app_height)   {
            return;
        }
        // how much bigger image has to get
        double adjust = (app_height - icon_height) * 100 / icon_height;

        // the scale for multiplying the image height
        double scale = 1 + adjust/100;

        Log.error(new StringBuffer().append("scaleToAppletHeight(), scale => ").append(scale).toString());
        // adjust is computed in int arithmetic, so the scale is cut to whole percent. An icon 40
        // wide and 30 high in a 40-high applet gives 1000/30 = 33, scale 1.33, width ceil(53.2) =
        // 54.
        Double new_width = new Double(Math.ceil(icon_width * scale));

        Image scaled_image = icon.getImage().getScaledInstance(new_width.intValue(), app_height, Image.SCALE_FAST);
        icon.setImage(scaled_image);
    }

    /**
     * A malformed URL or any other exception is logged and swallowed, never rethrown.
     */
    public static void showDocument(Component comp, String url_string, String frame_string) {
        try {
            showDocument(comp, new URL(url_string), frame_string);
        }
        catch(Exception e) {
            Log.warn("AppletUtils.showDocument(), exception showing document",e);
        }
    }

    public static void showDocument(Component comp, URL url, String frame_string) {
        Applet applet;
        if ( (applet = getAppletFromComponent(comp)) == null) {
            Log.warn("AppletUtils.showDocument(), unable to find applet");
            return;
        }
        AppletContext ac;
        if ( (ac=applet.getAppletContext()) == null) {
            Log.warn("AppletUtils.showDocument(), unable to find applet context");
            return;
        }
        // A null frame name opens the document in a new window.
        if (frame_string == null) {
            frame_string = new String("_blank");
        }
        ac.showDocument(url, frame_string);
    }

    /**
     * Walks up the parent chain and returns comp itself if it is an Applet. Returns null for a
     * null comp or when no ancestor is an Applet.
     */
    public static Applet getAppletFromComponent(Component comp) {
        while (!(comp == null || comp instanceof Applet)) {
            comp = comp.getParent();
        }
        return (Applet)comp;
    }

    /**
     * Returns null when comp is not inside an applet.
     */
    public static String getParameter(Component comp, String name) {
        Applet a;
        if ((a=getAppletFromComponent(comp)) == null) {
            Log.debug("AppletUtils.getParameter(), unable to find applet");
            return null;
        }
        return a.getParameter(name);
    }

}

package com.hw.client.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loading of the client's resources from the class path.
 */
public class ResourceUtils {

    /**
     * Loads an image from the class path (a path relative to this package, or
     * absolute); returns null when it cannot be found.
     */
    public static ImageIcon createImageIcon(String path, String description) {
        URL imgURL = ResourceUtils.class.getResource(path);
        if (imgURL == null) {
            Log.debug("Couldn't find file: " + path);
            return null;
        }
        return description == null ? new ImageIcon(imgURL) : new ImageIcon(imgURL, description);
    }
}

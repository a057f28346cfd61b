/*
 * Returns null for every string lookup and leaves any component unchanged when skinning.
 */
package com.hw.client.gui;

import java.awt.Component;

public class Skin {

    public String getString(String string) {
        return null;
    }

    public void skin(Component component) {
    }
}

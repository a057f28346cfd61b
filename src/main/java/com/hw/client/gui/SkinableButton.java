/*
 * Creates a JButton with no text or icon through the no-argument super constructor.
 */
package com.hw.client.gui;

import javax.swing.JButton;

public class SkinableButton extends JButton {

    private Skin skin;
    private String key;

    public SkinableButton(Skin skin, String key) {
        super();
    }
}

/*
 * Sets the antialiasing rendering hint on the Graphics handed in for painting, then lets JButton
 * paint normally. Text and edges drawn by the button's UI delegate therefore come out smoothed.
 */
package com.hw.client.gui.aa;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button that paints itself with antialiasing turned on.
 */
public class AAButton extends JButton {

    public AAButton() {
        super();
    }

    public AAButton(Icon icon) {
        super(icon);
    }

    public AAButton(String text) {
        super(text);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        // The cast requires the Graphics passed in to be a Graphics2D.
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        super.paintComponent(g);
    }
}

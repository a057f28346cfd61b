/*
 * Sets the antialiasing hint on the incoming Graphics, then delegates to JLabel's painting, so the
 * label's text and icon are drawn with that hint in force; the constructors only forward to
 * JLabel.
 */
package com.hw.client.gui.aa;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A JLabel that paints itself with antialiasing turned on.
 */
public class AALabel extends JLabel {

    public AALabel() {
        super();
    }

    public AALabel(Icon icon) {
        super(icon);
    }

    public AALabel(String text) {
        super(text);
    }

    public AALabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        // Calling super after the hint is set is what makes the hint apply.
        super.paintComponent(g);
    }

}

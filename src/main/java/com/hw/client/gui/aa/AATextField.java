/*
 * Forwards its constructors to JTextField and turns antialiasing on in the Graphics before
 * JTextField paints, so the field's text is drawn under that hint on each repaint.
 */
package com.hw.client.gui.aa;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/**
 * A text field that paints itself with antialiasing turned on.
 */
public class AATextField extends JTextField {

    public AATextField() {
        super();
    }

    public AATextField(String text) {
        super(text);
    }

    public AATextField(String text, int columns) {
        super(text, columns);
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
        // Setting the hint after this call would not affect text already drawn.
        super.paintComponent(g);
    }
}

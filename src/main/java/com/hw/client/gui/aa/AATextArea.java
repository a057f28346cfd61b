/*
 * Forwards its constructors to JTextArea and, on each repaint, switches antialiasing on in the
 * Graphics before JTextArea draws its text.
 */
package com.hw.client.gui.aa;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextArea;

/**
 * A text area that paints itself with antialiasing turned on.
 */
public class AATextArea extends JTextArea {

    public AATextArea() {
        super();
    }

    public AATextArea(String text) {
        super(text);
    }

    public AATextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        // Only Graphics2D carries rendering hints, hence the cast.
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        // Order matters: super draws with the hint already set.
        super.paintComponent(g);
    }
}

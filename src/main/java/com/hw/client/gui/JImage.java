/*
 * Loads an image through ResourceUtils once, at construction, and paints it at the component's
 * top-left corner. Preferred, minimum, maximum and current size are all fixed to the image's pixel
 * dimensions, so layouts neither stretch nor shrink it.
 */
package com.hw.client.gui;

import com.hw.client.util.ResourceUtils;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A simple component that displays an image.
 */
public class JImage extends JComponent {

    private ImageIcon m_image;

    public JImage(Object source, String imageFileName) {
        init(imageFileName);
    }

    public JImage(String imageFileName) {
        init(imageFileName);
    }

    private void init(String imageFileName) {
        m_image = ResourceUtils.createImageIcon(imageFileName, "");
        // If the icon cannot be created, the sizes keep their defaults and paintComponent draws
        // nothing.
        if (m_image == null) {
            return;
        }
        Dimension dim = new Dimension(m_image.getIconWidth(), m_image.getIconHeight());
        setPreferredSize(dim);
        setMinimumSize(dim);
        setMaximumSize(dim);
        setSize(dim);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (m_image != null) {
            m_image.paintIcon(this, g, 0, 0);
        }
    }
}

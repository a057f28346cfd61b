/*
 * Paints a frame one pixel outside the content area, then the logo and the title side by side in
 * the bottom inset, both centred vertically there. The insets passed in set both the margins the
 * component reserves and where everything is drawn.
 */
package com.cyvarel.clients.gui;

import com.cyvarel.clients.VTUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * Border of a tool's center pane: a frame line, with the logo and the tool's
 * title painted in the bottom margin.
 */
public class HWLogoBorder implements Border {

    private Insets insets;

    private ImageIcon logo;

    private String title;

    private static final Font titleFont = new Font("Dialog", Font.BOLD, 11);

    public HWLogoBorder(Insets insets, ImageIcon logo, String title) {
        this.insets = insets;
        this.logo = logo;
        this.title = title;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color old = g.getColor();
        g.setColor(VTUI.borderColor);
        // With left and right insets of 4 and a width of 100, the rectangle starts at x+3 and is
        // 93 wide. drawRect covers x+3 to x+96, just around the content at x+4 to x+95.
        g.drawRect(x + insets.left - 1, y + insets.top - 1,
                width - insets.left - insets.right + 1, height - insets.top - insets.bottom + 1);
        int bottom = y + height - insets.bottom;
        int tx = x + insets.left;
        if (logo != null && logo.getIconWidth() > 0) {
            // A 20 px logo in a 30 px bottom inset starts 5 px below the content. A logo taller
            // than the inset is top-aligned, because of max(0, ...).
            int ly = bottom + Math.max(0, (insets.bottom - logo.getIconHeight()) / 2);
            logo.paintIcon(c, g, tx, ly);
            tx += logo.getIconWidth() + 6;
        }
        if (title != null && title.length() > 0) {
            g.setFont(titleFont);
            g.setColor(Color.darkGray);
            int ascent = g.getFontMetrics().getAscent();
            // The baseline is placed half of (inset + ascent) below the content: with a 30 px
            // inset and an ascent of 11, it sits 20 px down, so the text is centred in the margin.
            g.drawString(title, tx, bottom + (insets.bottom + ascent) / 2);
        }
        g.setColor(old);
    }

    public Insets getBorderInsets(Component c) {
        // A copy is returned, so a caller that changes it cannot change this border's margins.
        return (Insets) insets.clone();
    }

    public boolean isBorderOpaque() {
        return false;
    }
}

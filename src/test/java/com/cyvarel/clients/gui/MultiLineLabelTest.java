package com.cyvarel.clients.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

/**
 * A MultiLineLabel keeps the caller's font and background when its text changes.
 */
public class MultiLineLabelTest {

    @Test
    public void newTextKeepsTheCallersStyle() {
        MultiLineLabel label = new MultiLineLabel("one");
        Font font = new Font("Serif", Font.BOLD, 20);
        label.setFont(font);
        label.setBackground(Color.white);
        label.setText("one\ntwo");
        assertEquals(font, label.getFont());
        assertEquals(Color.white, label.getBackground());
    }
}

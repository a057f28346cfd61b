package com.cyvarel.clients;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.util.GuiUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Look and feel shared by the VT clients: colours and buttons.
 */
public class VTUI {

    /** colour of the borders of the panes */
    public static Color borderColor = new Color(0x7A, 0x8A, 0xA8);

    private static final Color background1 = new Color(0xF2, 0xF4, 0xF8);

    private static final Color backgroundDark = new Color(0xDD, 0xE2, 0xEC);

    private static final Font buttonFont = new Font("Dialog", Font.PLAIN, 10);

    /** Light background of the panes. */
    public static Color getBackground1() {
        return background1;
    }

    /** Darker background, behind the tool's center pane. */
    public static Color getBackgroundDark() {
        return backgroundDark;
    }

    /**
     * Gives a button the flat look of the clients.
     */
    public static void setDefaultAttributes(JButton btn) {
        btn.setFont(buttonFont);
        btn.setMargin(new Insets(0, 0, 0, 0));
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setContentAreaFilled(false);
        btn.setRolloverEnabled(true);
    }

    /**
     * Creates a button of a button bar: its icon above its text.
     */
    public static JButton createButtonBarButton(String imagePath, String text,
            String toolTip, String actionCommand) {
        JButton btn = new AAButton(text);
        if (imagePath != null)
            btn.setIcon(GuiUtils.createImageIcon(imagePath));
        btn.setVerticalTextPosition(SwingConstants.BOTTOM);
        btn.setHorizontalTextPosition(SwingConstants.CENTER);
        setDefaultAttributes(btn);
        if (toolTip != null)
            btn.setToolTipText(toolTip);
        btn.setActionCommand(actionCommand);
        return btn;
    }
}

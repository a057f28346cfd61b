package com.cyvarel.clients.gui;

import com.cyvarel.clients.VTUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Button bar at the top of a VT content pane: the tool's buttons on the left,
 * the "detach" button (action "ACTION_DETACH", which moves the tool to a window
 * of its own) on the right.
 */
public class HWButtonBar extends JPanel {

    private JPanel buttons;

    private JButton detachButton;

    /**
     * @param detached true if the bar starts in a detached window (then the detach
     *        button is hidden)
     */
    public HWButtonBar(boolean detached) {
        super(new BorderLayout());
        setOpaque(true);
        setBackground(VTUI.getBackground1());
        buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
        buttons.setOpaque(false);
        add(buttons, BorderLayout.CENTER);
        detachButton = VTUI.createButtonBarButton("/images/common/btn_detach.png", null,
                "Detach", "ACTION_DETACH");
        detachButton.setVisible(!detached);
        add(detachButton, BorderLayout.EAST);
    }

    /** Adds a button (or any component) to the bar. */
    public void addButton(JComponent c) {
        buttons.add(c);
    }

    public JButton getDetachButton() {
        return detachButton;
    }
}

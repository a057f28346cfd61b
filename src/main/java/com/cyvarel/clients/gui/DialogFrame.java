package com.cyvarel.clients.gui;

import com.hw.client.gui.aa.AATextPane;
import com.cyvarel.clients.VTInternalFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * The modal dialog of a desktop pane: a message and a row of buttons.
 */
public class DialogFrame extends VTInternalFrame {

    /** action command of the button closing the dialog */
    public static final String AC_CLOSE = "AC_CLOSE";

    private JTextPane text;

    private DialogPanelListener listener;

    private final ActionListener buttonListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String ac = e.getActionCommand();
            if (listener != null)
                listener.dlgButtonPressed(DialogFrame.this, ac);
            else if (AC_CLOSE.equals(ac))
                close();
        }
    };

    public DialogFrame() {
        super("");
        setClosable(false);
        setMinimumSize(new Dimension(200, 100));
        setPreferredSize(new Dimension(300, 160));
        text = new AATextPane();
        text.setEditable(false);
        text.setOpaque(false);
        getContentPane().setLayout(new BorderLayout());
        JScrollPane scroll = new JScrollPane(text);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        scroll.setBorder(null);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(getButtonBar(), BorderLayout.SOUTH);
    }

    /**
     * Shows a message with buttons.
     * @param title title of the dialog
     * @param message the text
     * @param labels texts of the buttons
     * @param commands their action commands, passed to the listener
     * @param l the listener of the buttons; null: the AC_CLOSE button closes
     */
    public void open(String title, String message, String[] labels, String[] commands,
            DialogPanelListener l) {
        setTitle(title);
        text.setText(message);
        listener = l;
        getButtonBar().removeAll();
        for (int i = 0; i < labels.length; i++) {
            JButton btn = addToButtonBar(null, labels[i], null, commands[i]);
            btn.addActionListener(buttonListener);
        }
        setVisible(true, false);
    }

    /** The text shown. */
    public String getMessage() {
        return text.getText();
    }

    /** Hides the dialog. */
    public void close() {
        setVisible(false);
    }
}

package com.cyvarel.clients.gui;

/**
 * Listener for button presses in a dialog
 *
 */
public interface DialogPanelListener {
    /** 
     * Buttons can throw events depending on what button it clicked 
     * @param  dlgFrame  the dialog box from which the button is
     * pressed
     * @param  buttonLabel  the label of the button pressed
     */
    public void dlgButtonPressed(DialogFrame dlgFrame, String buttonLabel);
}

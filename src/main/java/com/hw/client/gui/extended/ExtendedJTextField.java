package com.hw.client.gui.extended;

import javax.swing.JTextField;
import javax.swing.undo.UndoManager;

/**
 * A JTextField that remembers its edits, for the undo action of RightClickUtils.
 */
public class ExtendedJTextField extends JTextField {

    private UndoManager undoManager = new UndoManager();

    public ExtendedJTextField() {
        getDocument().addUndoableEditListener(undoManager);
    }

    public void undo() {
        if (undoManager.canUndo()) undoManager.undo();
    }

    public boolean hasChanged() {
        return undoManager.canUndo();
    }
}

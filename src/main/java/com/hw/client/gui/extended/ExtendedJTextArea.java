package com.hw.client.gui.extended;

import javax.swing.JTextArea;
import javax.swing.undo.UndoManager;

/**
 * A JTextArea that remembers its edits, for the undo action of RightClickUtils.
 */
public class ExtendedJTextArea extends JTextArea {

    private UndoManager undoManager = new UndoManager();

    public ExtendedJTextArea() {
        getDocument().addUndoableEditListener(undoManager);
    }

    public void undo() {
        if (undoManager.canUndo()) undoManager.undo();
    }

    public boolean hasChanged() {
        return undoManager.canUndo();
    }
}

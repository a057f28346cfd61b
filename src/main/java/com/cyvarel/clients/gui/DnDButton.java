package com.cyvarel.clients.gui;

import com.hw.client.gui.aa.AAButton;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;

/**
 * A button that can start a copy drag, using the default drag source
 * and the given drag gesture listener.
*
 */
public class DnDButton extends AAButton {
    /**
     * Field initializers run before the constructor body, so the action and source are ready when
     * the recognizer is created.
     */
    private int dragAction = DnDConstants.ACTION_COPY;
    private DragSource dragSource = DragSource.getDefaultDragSource();
    private DragGestureListener dragGestureListener;
    private DragSourceListener dragSourceListener;
    
    public DnDButton(DragGestureListener dragGestureListener,
            DragSourceListener dragSourceListener) {
        this.dragGestureListener = dragGestureListener;
        this.dragSourceListener = dragSourceListener;
        // Gestures on this button go to dragGestureListener, which must start the drag. Only the
        // copy action is offered.
        dragSource.createDefaultDragGestureRecognizer(this, dragAction, 
                dragGestureListener);
    }
}

package com.cyvarel.clients.gui;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel placed somewhere above others in the Z order to capture all the 
 * events. For example, this is used to contain all the event when the user 
 * tries to click on the parents.
*
 */
public class GlassPane extends JPanel implements MouseListener, MouseMotionListener{
    
    private boolean grab;
    private Window windowToFront;
    private JComponent father;
        
    /**
     * Construct a glass pane with a father.
     * @param father the parent of this glas pane. 
     */
    public GlassPane(JComponent father) {
        super();
        this.father = father;
        grab = false;
        // The pane is transparent so what lies beneath stays visible. It is not focusable so it
        // never takes keyboard focus.
        setOpaque(false);
        setFocusable(false);
    }
    
    /**
     * Set the window brought to front when the mouse is pressed.
     */
    public void setWindowToFront(Window window) {
        this.windowToFront = window;
    }

    /** Set the glass pane to grab all events.
     * @param grab is set to TRUE if you want to grab all events 
     */
    public void setGrabEvents(boolean grab){
        // This guard keeps the listeners from being registered twice. A double add would beep
        // twice per press, and one remove would leave one listener behind.
        if (this.grab != grab){
            if (grab){
                // Having mouse listeners makes Swing deliver mouse events to this pane instead of
                // the components under it. Removing the listeners lets events pass through again.
                addMouseListener(this);
                addMouseMotionListener(this);
            }else{
                removeMouseListener(this);
                removeMouseMotionListener(this);
            }
            this.grab = grab;
        }
    }
     
    /** implement the mouse clicked */
    public void mouseClicked(MouseEvent e) {
    }

    /** beep when the mouse is pressed */
    public void mousePressed(MouseEvent e) {
        Toolkit.getDefaultToolkit().beep();
        // The window is only brought forward if one is set and showing. It is re-centred on father
        // on every press.
        if (windowToFront != null && windowToFront.isVisible()) {
            windowToFront.setLocationRelativeTo(father);
            windowToFront.toFront();
        }
    }

    /** implement the mouse released */
    public void mouseReleased(MouseEvent e) {
    }

    /** implement the mouse entered */
    public void mouseEntered(MouseEvent e) {
    }

    /** implement the mouse exited */
    public void mouseExited(MouseEvent e) {
    }

    /** implement the mouse dragged */
    public void mouseDragged(MouseEvent e) {
    }

    /** implement the mouse moved */
    public void mouseMoved(MouseEvent e) {
    }
}

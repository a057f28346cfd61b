/*
 * Shows an undecorated, always-outlined grey window with a centre crosshair that the user can drag
 * to move and drag at its edges or corners to resize, never below 100 pixels on a resized side.
 * Mouse presses pick a zone from ten-pixel hit rectangles and snapshot the pointer, size and
 * location; drags then compute new bounds from those snapshots, and resize events rebuild the hit
 * rectangles. mousePressed must run before mouseDragged because the drag arithmetic reads the
 * fields it sets.
 */
package com.cyvarel.clients.voicedirect;

import com.hw.client.util.Log;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JWindow;

/**
 * Acts as its own mouse, motion and component listener, so all drag state lives in these fields.
 */
public class CaptureWindow extends JWindow
    implements MouseListener, MouseMotionListener, ComponentListener {

    /**
     * Pointer position at press, in window coordinates.
     */
    private Point pointPressed;

    /**
     * Window screen location at press; with sizePressed it fixes the opposite edge during north
     * and west resizes.
     */
    private Point locationPressed;

    private Dimension sizePressed;

    /**
     * Ten-pixel hit zones, rebuilt by computeRectangles whenever the size changes.
     */
    private Rectangle cornerNW;

    private Rectangle cornerNE;

    private Rectangle cornerSW;

    private Rectangle cornerSE;

    private Rectangle borderN;

    private Rectangle borderS;

    private Rectangle borderE;

    private Rectangle borderW;

    private Cursor cursorE = new Cursor(Cursor.E_RESIZE_CURSOR);

    private Cursor cursorW = new Cursor(Cursor.W_RESIZE_CURSOR);

    private Cursor cursorN = new Cursor(Cursor.N_RESIZE_CURSOR);

    private Cursor cursorS = new Cursor(Cursor.S_RESIZE_CURSOR);

    private Cursor cursorSE = new Cursor(Cursor.SE_RESIZE_CURSOR);

    private Cursor cursorNE = new Cursor(Cursor.NE_RESIZE_CURSOR);

    private Cursor cursorNW = new Cursor(Cursor.NW_RESIZE_CURSOR);

    private Cursor cursorSW = new Cursor(Cursor.SW_RESIZE_CURSOR);

    private Cursor cursorDefault = Cursor.getDefaultCursor();

    /**
     * One of the ZONE_ constants, set on each press and read by every drag event.
     */
    private int zonePressed;

    private static final int ZONE_S = 0;

    private static final int ZONE_N = 1;

    private static final int ZONE_E = 2;

    private static final int ZONE_W = 3;

    private static final int ZONE_SE = 4;

    private static final int ZONE_SW = 5;

    private static final int ZONE_NE = 6;

    private static final int ZONE_NW = 7;

    private static final int ZONE_DEFAULT = 8;

    public CaptureWindow() {
        // A new JFrame acts as the owner; JWindow itself has no title bar or borders, so moving
        // and resizing are done by this class.
        super(new JFrame());
        this.addComponentListener(this);
        this.setBounds(10, 10, 400, 400);
        // Called directly so the hit rectangles exist before the first mouse event, rather than
        // only after a resize event arrives.
        computeRectangles();
        this.setBackground(Color.lightGray);
        this.setVisible(true);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void mouseDragged(MouseEvent e) {
        // Size and location are read before any setLocation here, so the size formulas below use
        // the pre-move location.
        Dimension size = getSize();
        Point location = getLocation();
        Point p = e.getPoint();

        // A press outside every edge zone moves the whole window.
        if (zonePressed == ZONE_DEFAULT) {
            moveWindow(e);
        } else if (zonePressed == ZONE_S) {
            // South and east grow by the pointer's offset from the press point; for example a
            // press at y=395 on a 400-high window dragged to y=420 gives 425.
            setSize(size.width,
                    Math.max(100, sizePressed.height + p.y - pointPressed.y));
        } else if (zonePressed == ZONE_N) {
            // Pointer screen y is p.y + location.y; the new top follows it, capped so the height
            // cannot drop under 100 while the bottom edge stays put.
            setLocation(location.x, Math.min(e.getPoint().y + location.y
                    - pointPressed.y, locationPressed.y + sizePressed.height
                    - 100));
            // Height shrinks by how far the pointer moved in screen terms: pressed at window y=10,
            // height 400, p.y=5, then dragged to p.y=-25 gives top -20 and height 400 - (-15) + 15
            // = 430, bottom still at 410.
            setSize(size.width,
                    Math.max(100, sizePressed.height
                            - (p.y + location.y)
                            + (locationPressed.y + pointPressed.y)));
        } else if (zonePressed == ZONE_E) {
            setSize(Math.max(100, sizePressed.width + p.x - pointPressed.x),
                    size.height);
        } else if (zonePressed == ZONE_W) {
            // West mirrors north on the x axis: the left edge follows the pointer and the right
            // edge stays fixed.
            setLocation(Math.min(e.getPoint().x + location.x - pointPressed.x,
                    locationPressed.x + sizePressed.width - 100),
                    location.y);
            setSize(Math.max(100, sizePressed.width
                    - (p.x + location.x)
                    + (locationPressed.x + pointPressed.x)), size.height);
        } else if (zonePressed == ZONE_SE) {
            setSize(Math.max(100, sizePressed.width + p.x - pointPressed.x),
                    Math.max(100, sizePressed.height + p.y - pointPressed.y));
        } else if (zonePressed == ZONE_NW) {
            // North-west combines the north and west formulas so both the left and top edges move.
            setLocation(Math.min(e.getPoint().x + location.x - pointPressed.x,
                    locationPressed.x + sizePressed.width - 100),
                    Math.min(e.getPoint().y + location.y - pointPressed.y,
                            locationPressed.y + sizePressed.height - 100));
            setSize(Math.max(100, sizePressed.width
                    - (p.x + location.x)
                    + (locationPressed.x + pointPressed.x)), Math.max(100,
                    sizePressed.height
                            - (p.y + location.y)
                            + (locationPressed.y + pointPressed.y)));
        } else if (zonePressed == ZONE_SW) {
            // South-west moves only the left edge; the bottom grows as in the south case.
            setLocation(Math.min(e.getPoint().x + location.x - pointPressed.x,
                    locationPressed.x + sizePressed.width - 100),
                    location.y);
            setSize(Math.max(100, sizePressed.width
                    - (p.x + location.x)
                    + (locationPressed.x + pointPressed.x)), Math.max(100,
                    sizePressed.height + p.y - pointPressed.y));
        } else if (zonePressed == ZONE_NE) {
            // North-east moves only the top edge; the width grows as in the east case.
            setLocation(location.x, Math.min(e.getPoint().y + location.y
                    - pointPressed.y, locationPressed.y + sizePressed.height
                    - 100));
            setSize(Math.max(100, sizePressed.width + p.x - pointPressed.x),
                    Math.max(100, sizePressed.height
                            - (p.y + location.y)
                            + (locationPressed.y + pointPressed.y)));
        }
    }

    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();

        // Corners are tested before borders because each corner square also lies inside two border
        // strips; swapping the order would show a one-way cursor at corners.
        if (cornerNW.contains(p)) {
            setCursor(cursorNW);
        } else if (cornerNE.contains(p)) {
            setCursor(cursorNE);
        } else if (cornerSW.contains(p)) {
            setCursor(cursorSW);
        } else if (cornerSE.contains(p)) {
            setCursor(cursorSE);
        } else if (borderN.contains(p)) {
            setCursor(cursorN);
        } else if (borderS.contains(p)) {
            setCursor(cursorS);
        } else if (borderE.contains(p)) {
            setCursor(cursorE);
        } else if (borderW.contains(p)) {
            setCursor(cursorW);
        } else {
            setCursor(cursorDefault);
        }
    }

    public void mouseClicked(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {
        // Snapshots taken here are the fixed reference for every later drag event until the next
        // press.
        pointPressed = e.getPoint();
        sizePressed = getSize();
        locationPressed = getLocation();

        // Same corner-first order as mouseMoved, so the cursor shown always matches the zone
        // chosen.
        if (cornerNW.contains(pointPressed)) {
            zonePressed = ZONE_NW;
            Log.debug("corner pressed: north west");
        } else if (cornerNE.contains(pointPressed)) {
            zonePressed = ZONE_NE;
            Log.debug("corner pressed: north east");
        } else if (cornerSW.contains(pointPressed)) {
            zonePressed = ZONE_SW;
            Log.debug("corner pressed: south west");
        } else if (cornerSE.contains(pointPressed)) {
            zonePressed = ZONE_SE;
            Log.debug("corner pressed: south east");
        } else if (borderN.contains(pointPressed)) {
            zonePressed = ZONE_N;
            Log.debug("border pressed: north");
        } else if (borderS.contains(pointPressed)) {
            zonePressed = ZONE_S;
            Log.debug("border pressed: south");
        } else if (borderE.contains(pointPressed)) {
            zonePressed = ZONE_E;
            Log.debug("border pressed: east");
        } else if (borderW.contains(pointPressed)) {
            zonePressed = ZONE_W;
            Log.debug("border pressed: west");
        } else {
            zonePressed = ZONE_DEFAULT;
        }
    }

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    private void moveWindow(MouseEvent e) {

        // Adds the pointer's offset from the press point to the current location, which keeps the
        // grabbed point under the pointer.
        this.setLocation(e.getPoint().x + this.getLocation().x - pointPressed.x,
                e.getPoint().y + this.getLocation().y - pointPressed.y);
    }

    public void componentHidden(ComponentEvent e) {}

    public void componentMoved(ComponentEvent e) {}

    public void componentResized(ComponentEvent e) {
        // Zones depend on the size, so every resize rebuilds them.
        computeRectangles();
    }

    /**
     * Each zone is a ten-pixel band along an edge or a ten-pixel square at a corner, in window
     * coordinates.
     */
    private void computeRectangles() {
        Dimension size = getSize();

        cornerNW = new Rectangle(0, 0, 10, 10);
        cornerNE = new Rectangle(size.width - 10, 0, 10, 10);
        cornerSW = new Rectangle(0, size.height - 10, 10, 10);
        cornerSE = new Rectangle(size.width - 10, size.height - 10, 10, 10);
        borderN = new Rectangle(0, 0, size.width, 10);
        borderS = new Rectangle(0, size.height - 10, size.width, 10);
        borderE = new Rectangle(size.width - 10, 0, 10, size.height);
        borderW = new Rectangle(0, 0, 10, size.height);
    }

    public void componentShown(ComponentEvent e) {}

    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;

        g.setColor(Color.lightGray);
        // Fills the whole window, then outlines it; drawRect covers width + 1 pixels, hence w-1
        // and h-1 to keep the right and bottom lines visible.
        g.fillRect(0,0,w,h);
        g.setColor(Color.black);
        g.drawRect(0,0,w-1,h-1);
        // Two 100-pixel lines crossing at the window centre.
        g.drawLine(w/2, h/2-50, w/2, h/2+50);
        g.drawLine(w/2-50,h/2,w/2+50,h/2);
    }

    public static void main(String[] args) {
        // Creating the window is enough, since the constructor makes it visible.
        new CaptureWindow();
    }
}

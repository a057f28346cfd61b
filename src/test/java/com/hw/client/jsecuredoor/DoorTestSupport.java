package com.hw.client.jsecuredoor;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWListener;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import stubs.AppletHost;

/**
 * What the door tests share: the stand-in door repository, applets with
 * door parameters, door parameters taken on after the DoorVerifier (which
 * refuses them, having no key) and a listener keeping the events.
 */
public class DoorTestSupport {

    /**
     * Absolute file: URI of stubs/doors, resolved against the working directory when the class
     * loads. File.toURI ends it with "/" only if the folder exists then.
     */
    public static final String REPOSITORY = new File("stubs/doors").getAbsoluteFile().toURI().toString();

    /** Agent cache and logs in target/, a short quit delay. */
    public static void settings() {
        // These are system properties, so they reach only code that reads them after this call.
        System.setProperty(AbstractDoor.PROP_CACHE_DIR, new File("target/jsecuredoor").getAbsolutePath());
        System.setProperty(DoorController.PROP_QUIT_DELAY, "1000");
    }

    /** An applet given the parameters name=value. */
    public static Applet applet(String[] nameValues) throws Exception {
        Applet a = new Applet();
        // Only the host's constructor acts on a; the host object is not kept.
        new AppletHost(a, nameValues);
        return a;
    }

    /**
     * Door parameters as they are once verified: the verifier refuses them
     * (no key), the test then parses the door arguments itself.
     */
    public static DoorParams parsed(DoorParams p) throws DoorException {
        // Fails loudly if the verifier ever accepts these parameters, instead of parsing them a
        // second time.
        if (p.isParamsValid())
            throw new IllegalStateException("the door arguments passed the verifier");
        p.parseDoorArgsString();
        // Set directly on the field, which needs same-package access.
        p.isParamsValid = true;
        return p;
    }

    /** Keeps the events fired to it. */
    public static class Events implements HWListener {
        /**
         * Guarded by its own lock. Readers outside this class must synchronize on it too.
         */
        public final Vector events = new Vector();

        public void processHWEvent(HWEvent evt) {
            synchronized (events) {
                events.addElement(evt);
                // Wakes every await, and each one rescans the whole list.
                events.notifyAll();
            }
        }

        /** Waits for an event of the class (and door event type, if not null). */
        public HWEvent await(Class c, Object doorType, long ms) throws InterruptedException {
            // Events are never removed. An event fired before await is still found, and two awaits
            // can return the same event. The first match wins, not the newest.
            long end = System.currentTimeMillis() + ms;
            synchronized (events) {
                while (true) {
                    for (int i = 0; i < events.size(); i++) {
                        HWEvent e = (HWEvent) events.elementAt(i);
                        // With doorType not null, c must be DoorEvent or a subclass, or the cast
                        // throws. Types are compared by identity.
                        if (c.isInstance(e) && (doorType == null || ((DoorEvent) e).getType() == doorType))
                            return e;
                    }
                    // The remaining time is recomputed after each wake, so spurious wakeups don't
                    // stretch the deadline. This check runs first because wait(0) would wait
                    // forever.
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        return null;
                    events.wait(left);
                }
            }
        }

        /**
         * A null doorType counts the DoorEvents whose type is null.
         */
        public int count(Object doorType) {
            int n = 0;
            synchronized (events) {
                for (int i = 0; i < events.size(); i++)
                    if (events.elementAt(i) instanceof DoorEvent && ((DoorEvent) events.elementAt(i)).getType() == doorType)
                        n++;
            }
            return n;
        }
    }

    /**
     * The first component (depth first) of the type whose text (button or
     * label text, AWT button label) or name is text; any of the type when
     * text is null.
     */
    public static Component find(Container c, Class type, String text) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            // A container is tested before its children, so a matching parent wins. The name is
            // tried before the texts.
            if (type.isInstance(k) && (text == null || text.equals(k.getName())
                    || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
                    || (k instanceof JLabel && text.equals(((JLabel) k).getText()))
                    || (k instanceof Button && text.equals(((Button) k).getLabel()))))
                return k;
            // Descends into every Container, whatever type is asked for.
            if (k instanceof Container && (k = find((Container) k, type, text)) != null)
                return k;
        }
        return null;
    }

    /** Clicks c at (x, y) of its own on the screen with a Robot, as a user does. */
    public static void click(Component c, int x, int y) throws Exception {
        // Throws AWTException when headless, so these tests need a display.
        Robot robot = new Robot();
        // Waits at most 5 s (50 × 100 ms). After that it goes on, and getLocationOnScreen throws
        // if c is still not showing.
        for (int i = 0; i < 50 && !c.isShowing(); i++)
            Thread.sleep(100);
        robot.waitForIdle();
        Point p = c.getLocationOnScreen();
        // x and y are offsets from c's top-left corner.
        robot.mouseMove(p.x + x, p.y + y);
        robot.waitForIdle();
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }
}

package com.hw.client.jsecuredoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hw.client.jsecuredoor.appshare.AppShareAppletParams;
import com.hw.client.jsecuredoor.appshare.AppShareDoor;
import com.hw.client.jsecuredoor.appshare.AppShareEvent;
import com.hw.client.jsecuredoor.archive.ArchiveActionEvent;
import com.hw.client.jsecuredoor.archive.ArchiveDoor;
import com.hw.client.jsecuredoor.archive.ArchiveHeartBeatEvent;
import com.hw.client.jsecuredoor.iax.IaxAppletParams;
import com.hw.client.jsecuredoor.iax.IaxCallStateEvent;
import com.hw.client.jsecuredoor.iax.IaxDoor;
import com.hw.client.jsecuredoor.iax.IaxLevelsEvent;
import com.hw.client.jsecuredoor.iax.IaxNetworkStatus;
import com.hw.client.jsecuredoor.iax.IaxTextEvent;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The door jobs, from door parameters parsed after the verifier, with the
 * stand-in agents of the local door repository.
 */
public class DoorJobsTest {

    @BeforeClass
    public static void settings() {
        DoorTestSupport.settings();
    }

    private static String[] params(String name, String version, String args, String[] more) {
        // The five fixed door parameters come first, then the extras. For example, three extras
        // give an array of 8.
        String[] p = new String[5 + more.length];
        p[0] = "door_name=" + name;
        p[1] = "door_version=" + version;
        p[2] = "door_repository=" + DoorTestSupport.REPOSITORY;
        p[3] = "door_args=" + args;
        p[4] = "door_args_sig=c2lnbmF0dXJl";
        System.arraycopy(more, 0, p, 5, more.length);
        return p;
    }

    @Test
    public void iaxDoorCallsAndReportsTheCall() throws Exception {
        // In door_args, + stands for the space between options and values.
        IaxAppletParams p = new IaxAppletParams(DoorTestSupport.applet(params("horizonmedia", "0.0.1",
            "-hztc:remote+iax.example+-hztc:raw_udp+4569+-jb:target-extra+40+-video:width+320"
            + "+-hmsclient:username+bob+-hmsclient:pin+1234", new String[0])));
        IaxDoor door = new IaxDoor((IaxAppletParams) DoorTestSupport.parsed(p));
        // Each option group is turned into the agent's own flags, so -video:width 320 becomes -vw
        // 320.
        assertEquals(java.util.Arrays.asList("-vw", "320"), p.getVideoClientArgs());
        // -jb:target-extra 40 becomes -jbte 40.
        assertEquals(java.util.Arrays.asList("-jbte", "40"), p.getJitterBufferArgs());
        // -hztc:remote and -hztc:raw_udp become -c and -u. They follow -U default, which no
        // argument supplied.
        assertEquals(java.util.Arrays.asList("-U", "default", "-c", "iax.example", "-u", "4569"), p.getHZTCArgs());
        DoorTestSupport.Events ev = new DoorTestSupport.Events();
        door.addHWListener(ev);
        // The call is requested before the agent starts. The loop below waits for it to complete.
        door.call();
        door.start();
        try {
            IaxCallStateEvent cs = null;
            // One 10-second deadline covers all the waits in this block.
            long end = System.currentTimeMillis() + 10000;
            // The call state is a bit set. The loop ends once the COMPLETE bit is set or the
            // deadline passes.
            while ((cs == null || (cs.getState() & IaxDoor.IAXC_CALL_STATE_COMPLETE) == 0) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                cs = (IaxCallStateEvent) last(ev, IaxCallStateEvent.class);
            }
            // The remote is built from username, host and pin as user@host/pin.
            assertEquals("bob@iax.example/1234", cs.getRemote());
            IaxTextEvent text = (IaxTextEvent) ev.await(IaxTextEvent.class, null, 2000);
            assertEquals(IaxDoor.IAXC_TEXT_TYPE_STATUS, text.getType());
            assertEquals(0, text.getCallNo());
            assertNotNull(ev.await(IaxLevelsEvent.class, null, 2000));
            door.setInputLevel(0.3);
            door.setOutputLevel(0.8);
            IaxLevelsEvent lv = null;
            // The new levels are confirmed by the agent's events, so wait until one carries the
            // new output level.
            while ((lv == null || lv.getOutputVolume() != 0.8) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                lv = (IaxLevelsEvent) last(ev, IaxLevelsEvent.class);
            }
            assertEquals(0.3, lv.getInputVolume(), 0);
            assertEquals(0.8, lv.getOutputVolume(), 0);
            assertEquals(0.3, door.getInputLevel(), 0);
            assertEquals(0.8, door.getOutputLevel(), 0);
            assertEquals(2, door.getAudioDevices().length);
            assertEquals("Stand-in speaker", door.getSelectedOutputDevice().getName());
            // lkpt stays 0 until network statistics arrive, and the wait ends once it is positive.
            while (door.getNetworkStatus().getNetworkStatusValue("lkpt") == 0 && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertTrue(door.getNetworkStatus().getNetworkStatusValue("lkpt") > 0);
            assertEquals(0, door.getNetworkStatus().getNetworkStatusValue("lpct"));
            assertEquals(IaxNetworkStatus.GOOD, door.getNetworkStatus().getNetworkState());
        } finally {
            door.stop();
        }
        assertNotNull(ev.await(DoorEvent.class, DoorEvent.AGENT_STOPPED, 5000));
        // A requested stop is not counted as a disconnect.
        assertEquals(0, ev.count(DoorEvent.AGENT_DISCONNECTED));
    }

    @Test
    public void archiveDoorPlaysToTheEnd() throws Exception {
        // ARCHIVELENGTH=600 bounds the heartbeat time checked below to 0 through 599.
        IaxAppletParams p = new IaxAppletParams(DoorTestSupport.applet(params("archive", "1.0",
            "-archiveclient:media+file:/m.spx+-archiveclient:interval+100",
            new String[] {"ARCHIVELENGTH=600", "AUTH_KEY=sid", "AUTH_STRING=42"})));
        ArchiveDoor door = new ArchiveDoor((IaxAppletParams) DoorTestSupport.parsed(p));
        DoorTestSupport.Events ev = new DoorTestSupport.Events();
        door.addHWListener(ev);
        door.start();
        door.playArchive();
        try {
            ArchiveHeartBeatEvent hb = (ArchiveHeartBeatEvent) ev.await(ArchiveHeartBeatEvent.class, null, 5000);
            assertTrue(hb.getEventTime() >= 0 && hb.getEventTime() < 600);
            long end = System.currentTimeMillis() + 5000;
            // Playback must both start and run to ARCHIVE_ENDED within 5 seconds.
            while (!hasAction(ev, ArchiveActionEvent.ARCHIVE_ENDED) && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertTrue(hasAction(ev, ArchiveActionEvent.ARCHIVE_PLAYING));
            assertTrue(hasAction(ev, ArchiveActionEvent.ARCHIVE_ENDED));
        } finally {
            door.stop();
        }
    }

    @Test
    public void appShareDoorReportsFatalErrorAndIsKilled() throws Exception {
        AppShareAppletParams p = new AppShareAppletParams(DoorTestSupport.applet(params("appshare", "1.0",
            "-hztc:remote+share.example", new String[] {"ENABLE_WSP=0", "MEDIUM_INTEGRITY=0", "FORCE_KILL=1"})));
        AppShareDoor door = new AppShareDoor((AppShareAppletParams) DoorTestSupport.parsed(p));
        DoorTestSupport.Events ev = new DoorTestSupport.Events();
        door.addHWListener(ev);
        door.start();
        AppShareEvent e = (AppShareEvent) ev.await(AppShareEvent.class, null, 5000);
        assertEquals(AppShareEvent.APPSHARE_FATAL_ERROR, e.getType());
        door.stop();
        assertNotNull(ev.await(DoorEvent.class, DoorEvent.AGENT_STOPPED, 5000));
    }

    @Test
    public void errorWindowListsReportedErrors() throws Exception {
        DoorErrorWindow w = new DoorErrorWindow(DoorTestSupport.applet(new String[0]));
        w.setProductNameAndVersion("Voice Tools", "5.1.1");
        w.start();
        DoorError.report(801);
        DoorError.report(802);
        DoorError.report(803);
        // Code 0 is also listed as an error, making the four counted in the "of 4" labels.
        DoorError.report(0);
        Frame shown = null;
        long end = System.currentTimeMillis() + 5000;
        // The window is found among all frames by its title, which is the product name set above.
        while (shown == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Frame[] frames = Frame.getFrames();
            for (int i = 0; i < frames.length; i++)
                if (frames[i].isVisible() && frames[i].getTitle().equals("Voice Tools"))
                    shown = frames[i];
        }
        // all four errors reach the window on the event thread before it stops listening
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        w.stop();
        assertNotNull(shown);
        assertNotNull(DoorTestSupport.find(shown, JLabel.class, "Secure Door Error"));
        Robot robot = new Robot();
        // waitForIdle lets the window paint before click samples its pixels.
        robot.waitForIdle();
        Component next = DoorTestSupport.find(shown, DoorErrorWindow.NextErrorButton.class, null);
        // The first error is shown first, so Next moves to 2, 3 and 4, and Previous then goes back
        // to 3.
        for (int i = 2; i <= 4; i++) {
            click(robot, next);
            assertNotNull(DoorTestSupport.find(shown, JLabel.class, i + " of 4"));
        }
        click(robot, DoorTestSupport.find(shown, DoorErrorWindow.PreviousErrorButton.class, null));
        assertNotNull(DoorTestSupport.find(shown, JLabel.class, "3 of 4"));
        click(robot, DoorTestSupport.find(shown, DoorErrorWindow.CloseWindowButton.class, null));
        assertFalse(shown.isVisible());
        shown.dispose();
    }

    /** Clicks the control where its icon is drawn, which must show there. */
    private static void click(Robot robot, Component k) throws Exception {
        Point p = k.getLocationOnScreen();
        // A pixel at 6,6 equal to the parent's background means the icon is not drawn where the
        // click lands.
        assertFalse(robot.getPixelColor(p.x + 6, p.y + 6).equals(k.getParent().getBackground()));
        DoorTestSupport.click(k, 6, 6);
    }

    private static Object last(DoorTestSupport.Events ev, Class c) {
        // The lock is held for the whole scan, so the size and elements come from one consistent
        // list.
        synchronized (ev.events) {
            // The list is scanned from the end so the newest matching event is returned, or null
            // if there is none.
            for (int i = ev.events.size() - 1; i >= 0; i--)
                if (c.isInstance(ev.events.elementAt(i)))
                    return ev.events.elementAt(i);
        }
        return null;
    }

    private static boolean hasAction(DoorTestSupport.Events ev, int type) {
        synchronized (ev.events) {
            // Any matching action counts, wherever it is in the list.
            for (int i = 0; i < ev.events.size(); i++)
                if (ev.events.elementAt(i) instanceof ArchiveActionEvent
                        && ((ArchiveActionEvent) ev.events.elementAt(i)).getEventAction() == type)
                    return true;
        }
        return false;
    }
}

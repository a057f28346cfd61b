import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.cyvarel.clients.test.KeyTest;
import com.cyvarel.clients.voicedirect.CaptureWindow;

/**
 * The mains that open windows: KeyTest and CaptureWindow.
 */
public class WindowProgramsTest {

    /**
     * Scans from the end of the list and returns the last visible window of the type, or null if
     * there is none.
     */
    private Window opened(Class type) {
        Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--) {
            if (type.isInstance(windows[i]) && windows[i].isVisible()) return windows[i];
        }
        return null;
    }

    @Test
    public void keyTestPrintsTheKeysOfItsWindow() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // KeyTest prints to System.err; the finally block puts the stream back even if the test
        // fails.
        System.setErr(new PrintStream(printed, true));
        try {
            KeyTest.main(new String[0]);
            Frame f = (Frame) opened(KeyTest.class);
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_A, 'a'));
            f.dispose();
        } finally {
            System.setErr(err);
        }
        // 65 is the key code of VK_A.
        assertTrue(printed.toString(), printed.toString().contains("keyPressed\nkey char=a\nkey code=65"));
    }

    @Test
    public void captureWindowResizesFromItsCorner() throws Exception {
        CaptureWindow.main(new String[0]);
        final Window w = opened(CaptureWindow.class);
        assertEquals(400, w.getWidth());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The press is 2 px inside the bottom-right corner of the 400 px window; a drag of
                // 50 px right makes the window 450 px wide.
                w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_PRESSED, 0L, 0, 398, 398, 1, false));
                w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_DRAGGED, 0L, 0, 448, 418, 1, false));
            }
        });
        assertEquals(450, w.getWidth());
        w.dispose();
    }
}

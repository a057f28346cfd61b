package com.hw.client.video;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * VideoTest's canvas shows the frames of the stand-in video agent (setting
 * videocanvas.agent).
 */
public class VideoTestTest {

    @Test
    public void canvasShowsTheAgentFrames() throws Exception {
        System.setProperty("videocanvas.agent", new File("stubs/doors/video/1.0/video").getAbsolutePath());
        final VideoTest vt = new VideoTest();
        vt.setSize(300, 300);
        vt.setVisible(true);
        final VideoCanvas canvas = (VideoCanvas) vt.getContentPane().getComponent(0);
        long end = System.currentTimeMillis() + 10000;
        while (canvas.w != 160 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        Thread.sleep(300);
        final BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                canvas.paint(img.getGraphics());
            }
        });
        vt.dispose();
        assertTrue(canvas.w == 160 && canvas.h == 120);
        assertTrue((img.getRGB(100, 10) & 0xffffff) != 0);
    }

    @Test
    public void closedWindowStopsTheAgentAndShownAgainRestartsIt() throws Exception {
        System.setProperty("videocanvas.agent", new File("stubs/doors/video/1.0/video").getAbsolutePath());
        VideoTest vt = new VideoTest();
        vt.setSize(300, 300);
        vt.setVisible(true);
        Thread.sleep(2000);
        vt.dispose();
        assertTrue("reader still running", readers(false));
        vt.setVisible(true);
        assertTrue("reader not restarted", readers(true));
        vt.dispose();
    }

    /** Waits until a canvas reader thread runs (or none does); true if so within 10 s. */
    private static boolean readers(boolean running) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean found = false;
            for (Thread t : Thread.getAllStackTraces().keySet())
                found |= t.isAlive() && t.getName().equals("HW-VideoCanvas");
            if (found == running)
                return true;
            Thread.sleep(50);
        }
        return false;
    }
}

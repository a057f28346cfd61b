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
        // Set before VideoTest is built.
        System.setProperty("videocanvas.agent", new File("stubs/doors/video/1.0/video").getAbsolutePath());
        final VideoTest vt = new VideoTest();
        vt.setSize(300, 300);
        vt.setVisible(true);
        // Assumes the canvas is the first component of the content pane.
        final VideoCanvas canvas = (VideoCanvas) vt.getContentPane().getComponent(0);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for a 160-wide frame. The assertions below catch a timeout.
        while (canvas.w != 160 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        Thread.sleep(300);
        final BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Painted on the event thread into an off-screen image, so the result does not
                // depend on the screen.
                canvas.paint(img.getGraphics());
            }
        });
        vt.dispose();
        assertTrue(canvas.w == 160 && canvas.h == 120);
        // getRGB of an RGB image carries alpha 0xff, hence the mask. The pixel must not be black.
        assertTrue((img.getRGB(100, 10) & 0xffffff) != 0);
    }
}

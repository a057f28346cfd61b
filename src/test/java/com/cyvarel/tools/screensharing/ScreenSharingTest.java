package com.cyvarel.tools.screensharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import org.junit.Test;

/** Screen capture and the two PNG difference codecs (needs a display: xvfb-run). */
public class ScreenSharingTest {

    /**
     * Pixels as ARGB ints, row by row; grabPixels blocks until all are read.
     */
    private static int[] pixels(Image im) throws InterruptedException {
        int w = im.getWidth(null), h = im.getHeight(null);
        int[] p = new int[w * h];
        new PixelGrabber(im, 0, 0, w, h, p, 0, w).grabPixels();
        return p;
    }

    /**
     * An 80 by 60 gradient plus an orange box, both moved by shift. With shift 7, red reaches
     * 79*3+7 = 244 and blue 79+59+7 = 145, so no channel goes over 255.
     */
    private static BufferedImage frame(int shift) {
        BufferedImage bi = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 60; y++)
            for (int x = 0; x < 80; x++)
                bi.setRGB(x, y, (x * 3 + shift) << 16 | (y * 4) << 8 | (x + y + shift));
        Graphics g = bi.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(10 + shift, 10, 20, 15);
        g.dispose();
        return bi;
    }

    @Test
    public void captureTakesTheScreen() {
        // The test expects a 640 by 512 capture, so the display must be that size.
        Image shot = new Capture().CaptureImage();
        assertEquals(640, shot.getWidth(null));
        assertEquals(512, shot.getHeight(null));
    }

    /** A second frame sent as a difference decodes to the pixels of the same frame sent plain. */
    @Test
    public void differenceFramesDecodeBack() throws Exception {
        // For each codec: a sender, a receiver that first sees the plain frame, and a fresh
        // instance that only decodes plain.
        DiffImgCodec[][] codecs = {
            { new PNGDiffImgCodec(), new PNGDiffImgCodec(), new PNGDiffImgCodec() },
            { new PNGDiffImgCodeckey(), new PNGDiffImgCodeckey(), new PNGDiffImgCodeckey() } };
        for (DiffImgCodec[] c : codecs) {
            DiffImgCodec sender = c[0];
            sender.encodeImages(frame(0));
            byte[] first = sender.getPlainImage();
            sender.encodeImages(frame(7));
            DiffImgCodec receiver = c[1];
            // The difference is applied to the last decoded image, so the receiver must decode the
            // first plain frame first.
            receiver.decodeImage(first, false);
            int[] viaDiff = pixels(receiver.decodeImage(sender.getDiffImage(), true));
            int[] plain = pixels(c[2].decodeImage(sender.getPlainImage(), false));
            assertArrayEquals(plain, viaDiff);
        }
    }

    /**
     * A difference with no earlier plain frame must throw MissingImageException.
     */
    @Test(expected = MissingImageException.class)
    public void differenceBeforePlainIsRefused() throws Exception {
        PNGDiffImgCodec sender = new PNGDiffImgCodec();
        sender.encodeImages(frame(0));
        sender.encodeImages(frame(1));
        new PNGDiffImgCodec().decodeImage(sender.getDiffImage(), true);
    }
}

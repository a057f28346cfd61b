package com.cyvarel.tools.screensharing;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

/**
 * The 216-colour web palette (six levels 0x00, 0x33 ... 0xFF per component).
 */
public class PaletteWeb {
    private static final IndexColorModel MODEL;

    static {
        byte[] r = new byte[216];
        byte[] g = new byte[216];
        byte[] b = new byte[216];
        for (int i = 0; i < 216; i++) {
            r[i] = (byte) (i / 36 * 0x33);
            g[i] = (byte) (i / 6 % 6 * 0x33);
            b[i] = (byte) (i % 6 * 0x33);
        }
        MODEL = new IndexColorModel(8, 216, r, g, b);
    }

    /**
     * @param image an RGB image
     * @return the image reduced to the web palette, with an IndexColorModel
     */
    public static BufferedImage getIndexedImage(final BufferedImage image) {
        BufferedImage indexed = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, MODEL);
        Graphics g = indexed.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return indexed;
    }
}

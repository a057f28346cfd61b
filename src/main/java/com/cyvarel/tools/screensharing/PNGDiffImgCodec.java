/*
 * Encodes screen frames as PNG bytes through Batik, either whole or as a per-pixel XOR against the
 * previous frame, and rebuilds them on the receiving side. Encoding reads both frames back from
 * their stored PNG bytes, XORs them and encodes the result; decoding XORs a difference frame with
 * the last image it returned. Encoder and decoder each hold one frame of state, so frames must be
 * decoded in the order they were encoded, starting with a plain one.
 */
package com.cyvarel.tools.screensharing;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.batik.ext.awt.image.codec.PNGDecodeParam;
import org.apache.batik.ext.awt.image.codec.PNGEncodeParam;
import org.apache.batik.ext.awt.image.codec.PNGImageDecoder;
import org.apache.batik.ext.awt.image.codec.PNGImageEncoder;

public class PNGDiffImgCodec extends AbstractDiffImgCodec {
    /**
     * Last image returned by decodeImage, plain or rebuilt; the base for the next difference
     * frame.
     */
    private Image previousDecodedImg;
    /**
     * When true, plain frames go through PaletteWeb before encoding; only the three-argument
     * constructor changes it.
     */
    private boolean vdepth=true;
    
    public PNGDiffImgCodec() {
        super(true);
    }
    
    public PNGDiffImgCodec(final boolean diff) {
        super(diff);
    }
    
    public PNGDiffImgCodec(final boolean diff, final boolean colour256) {
        super(diff);
        this.vdepth = colour256;
    }

    /**
     * Grabs pixels row by row in the default RGB model; if interrupted, the trace is printed and
     * the array may be incomplete.
     */
    private int[] imgToIntArray(final Image im) {
        int pixels[] = new int[im.getWidth(null)*im.getHeight(null)];
        PixelGrabber grab;
        grab = new PixelGrabber(im, 0, 0, im.getWidth(null), im.getHeight(null), pixels, 0, im.getWidth(null));

        try
        {
          grab.grabPixels();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return pixels;
    }

    /**
     * Draws onto an RGB image, which drops any alpha, optionally applies the palette step and
     * encodes with default parameters; the encode time in milliseconds is printed to standard
     * output, and on IOException a single zero byte is returned.
     */
    private byte[] pngEncode(final Image im, final boolean palette) {
        BufferedImage bi = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.createGraphics();
        g.drawImage(im, 0, 0, null);
        g.dispose();
        
        if(palette)
            bi = PaletteWeb.getIndexedImage(bi);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PNGEncodeParam paramPng = PNGEncodeParam.getDefaultEncodeParam(bi);
        PNGImageEncoder encoder = new PNGImageEncoder(bos, paramPng);
        byte[] byteImg = new byte[] { 0 };
        try {
            long time1 = System.currentTimeMillis();
            encoder.encode(bi);
            long time2 = System.currentTimeMillis();
            long time = time2 - time1;
            System.out.println(time);
            byteImg = bos.toByteArray();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteImg;
    }

    /**
     * Decodes the first image in the stream; on IOException a blank 10x10 RGB image is returned
     * instead.
     */
    private Image pngDecode(final byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, data.length);
        PNGImageDecoder decoder = new PNGImageDecoder(bais, new PNGDecodeParam());
        BufferedImage png = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        try
        {
            RenderedImage rendered = decoder.decodeAsRenderedImage(0);
            Raster raster = rendered.getData();
            png = new BufferedImage(rendered.getColorModel(), Raster.createWritableRaster(rendered.getSampleModel(), raster.getDataBuffer(), null), false, new Hashtable<Object, Object>());
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return png;
    }

    @Override
    protected byte[] encodeDiffImage(final Image im) {
        // Both frames come from decoding the stored PNG bytes, so the XOR uses the same pixels the
        // receiver will have; the loop runs over im's width times height, which must match the
        // decoded frames.
        int[] pixelImage = imgToIntArray(pngDecode(getPlainImage()));
        int[] pixelPreviousImage = imgToIntArray(pngDecode(this.previousImage));

        // Example: previous 0xFF123456 and current 0xFF123457 give 0x00000001, stored as
        // 0xFF000001; unchanged pixels all become opaque black 0xFF000000.
        for (int i = 0; i < im.getWidth(null) * im.getHeight(null); i++)
        {
            // Write only the differences
            pixelImage[i] = 0xFF000000|(pixelImage[i] ^ pixelPreviousImage[i]);
        }

        MemoryImageSource imgsource = new MemoryImageSource(im.getWidth(null), im.getHeight(null), pixelImage, 0, im.getWidth(null));
        // The Applet only serves as a component whose createImage turns the pixel source into an
        // Image.
        Applet ap = new Applet();
        Image diff = ap.createImage(imgsource);
        return pngEncode(diff, false);
    }

    @Override
    protected byte[] encodePlainImage(final Image im) {
        return pngEncode(im, this.vdepth);
    }

    /**
     * The result is kept in previousDecodedImg in both cases, so each call depends on the one
     * before it.
     */
    public Image decodeImage(final byte[] data, final boolean diff) throws MissingImageException {
        Image img = pngDecode(data);
        if (diff)
        {
            if (this.previousDecodedImg == null) throw new MissingImageException("This image isn't a differential image, the first image must be a plain image.");

            int[] pixelImage = imgToIntArray(img);
            int[] pixelPreviousImage = imgToIntArray(this.previousDecodedImg);

            for (int i = 0; i < img.getWidth(null) * img.getHeight(null); i++)
            {
                // Reverses the encoder's XOR: 0xFF000001 ^ 0xFF123456 gives 0x00123457, and the
                // alpha bits restore 0xFF123457.
                pixelImage[i] = 0xFF000000|(pixelImage[i] ^ pixelPreviousImage[i]);
            }

            MemoryImageSource imgsource = new MemoryImageSource(img.getWidth(null), img.getHeight(null), pixelImage, 0, img.getWidth(null));
            Applet ap = new Applet();
            img = ap.createImage(imgsource);
        }
        this.previousDecodedImg = img;
        return img;
    }
}

/*
 * Same plain-or-XOR frame scheme as the Batik codec, but PNG bytes are produced and read by the
 * PngEncoder and PngDecoder classes of com.cyvarel.tools.image using int ARGB pixel arrays. Plain
 * frames may go through PaletteWeb first; difference frames are built from the decoded stored
 * frames and rebuilt against the last decoded image, so frames must be decoded in encoding order.
 */
package com.cyvarel.tools.screensharing;

import com.cyvarel.tools.image.PngDecoder;
import com.cyvarel.tools.image.PngEncoder;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PNGDiffImgCodeckey extends AbstractDiffImgCodec {
    /**
     * Last image returned by decodeImage; the base that the next difference frame is XORed onto.
     */
    private Image previousDecodedImg;
    private boolean vdepth=true;
    
    public PNGDiffImgCodeckey() {
        super(true);
    }
    
    public PNGDiffImgCodeckey(final boolean diff) {
        super(diff);
    }
    
    public PNGDiffImgCodeckey(final boolean diff, final boolean colour256) {
        super(diff);
        this.vdepth = colour256;
    }

    /**
     * Any exception from grabbing, not only interruption, is printed and the array is returned
     * anyway.
     */
    private int[] imgToIntArray(final Image im) {
        int pixels[] = new int[im.getWidth(null)*im.getHeight(null)];
        PixelGrabber grab;
        grab = new PixelGrabber(im, 0, 0, im.getWidth(null), im.getHeight(null), pixels, 0, im.getWidth(null));

        try
        {
          grab.grabPixels();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return pixels;
    }

    private byte[] pngEncode(final Image im, final boolean palette) {
        BufferedImage bi = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.createGraphics();
        g.drawImage(im, 0, 0, null);
        g.dispose();
        
        if(palette)
            bi = PaletteWeb.getIndexedImage(bi);
        
        // Reads the pixels as default-model ARGB ints, row after row, with a scan size of the
        // image width.
        int[] pixels = bi.getRGB(0,0,bi.getWidth(),bi.getHeight(),null, 0, bi.getWidth());
        
        PngEncoder encoder = new PngEncoder(pixels, bi.getWidth(), false, 0, 9);
       
        byte[] byteImg = encoder.pngEncode();
        
        return byteImg;
    }

    /**
     * Rebuilds an ARGB image from the decoder's int array, using the decoded width as scan size.
     */
    private Image pngDecode(final byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, data.length);
        PngDecoder decoder;
        int width=10;
        int height=10;
        int[] pixels = {0};
        try {
            decoder = PngDecoder.decode(bais);
            pixels = decoder.getData();
            bais.close();
            width=decoder.getWidth();
            height=decoder.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedImage png = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
        png.setRGB(0,0,width,height,pixels,0,width);
        return png;
    }

    @Override
    protected byte[] encodeDiffImage(final Image im) {
        // Decoding both stored frames keeps the XOR based on the pixels the receiver gets, palette
        // step included.
        int[] pixelImage = imgToIntArray(pngDecode(getPlainImage()));
        int[] pixelPreviousImage = imgToIntArray(pngDecode(this.previousImage));

        // Unchanged pixels XOR to zero and become opaque black 0xFF000000.
        for (int i = 0; i < im.getWidth(null) * im.getHeight(null); i++)
        {
            // Write only the differences
            pixelImage[i] = 0xFF000000|(pixelImage[i] ^ pixelPreviousImage[i]);
            
        }

        MemoryImageSource imgsource = new MemoryImageSource(im.getWidth(null), im.getHeight(null), pixelImage, 0, im.getWidth(null));
        Applet ap = new Applet();
        Image diff = ap.createImage(imgsource);
        // false skips the palette step, so the XOR values are encoded as computed.
        return pngEncode(diff, false);
    }

    @Override
    protected byte[] encodePlainImage(final Image im) {
        return pngEncode(im, this.vdepth);
    }

    /**
     * Both plain and rebuilt images become the base for the next call; a difference frame with no
     * base throws MissingImageException.
     */
    public Image decodeImage(final byte[] data, final boolean diff) throws MissingImageException {
        Image img = pngDecode(data);
        if(diff) {
            if(this.previousDecodedImg == null) throw new MissingImageException("This image isn't a differential image, the first image must be a plain image.");
            
            int[] pixelImage = imgToIntArray(img);
            int[] pixelPreviousImage = imgToIntArray(this.previousDecodedImg);
            
            for(int i=0; i<img.getWidth(null)*img.getHeight(null); i++) {
                // XOR with the previous image undoes the encoder's XOR; alpha is forced opaque on
                // the result.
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

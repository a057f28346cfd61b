package com.cyvarel.tools.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Decodes a PNG image into an array of ARGB pixels (opaque pixels carry
 * alpha 0xFF).
 */
public class PngDecoder
{
    private int[] data;
    private int width;
    private int height;

    private PngDecoder( BufferedImage image )
    {
	width = image.getWidth();
	height = image.getHeight();
	data = image.getRGB( 0, 0, width, height, null, 0, width );
    }

    /**
     * @param in the PNG file
     * @return the decoded image
     * @throws IOException if the stream holds no readable image
     */
    public static PngDecoder decode( InputStream in ) throws IOException
    {
	BufferedImage image = ImageIO.read( in );
	if ( image == null )
	    throw new IOException( "Not a PNG image" );
	return new PngDecoder( image );
    }

    /** @return the ARGB pixels, row after row */
    public int[] getData()
    {
	return data;
    }

    public int getWidth()
    {
	return width;
    }

    public int getHeight()
    {
	return height;
    }
}

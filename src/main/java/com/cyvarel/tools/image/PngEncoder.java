package com.cyvarel.tools.image;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Encodes an array of ARGB pixels into a PNG image (truecolour, 8 bits per
 * sample, with or without alpha).
 */
public class PngEncoder
{
    /** No filter on the scan lines. */
    public static final int FILTER_NONE = 0;

    /** Each byte minus the same byte of the pixel on its left. */
    public static final int FILTER_SUB = 1;

    private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };

    private int[] pixels;
    private int width;
    private int height;
    private boolean encodeAlpha;
    private int filter;
    private int compressionLevel;

    /**
     * @param pixels the ARGB pixels, row after row
     * @param width the width of the image
     * @param encodeAlpha true to keep the alpha channel
     * @param filter FILTER_NONE or FILTER_SUB
     * @param compressionLevel 0 (none) to 9 (best)
     */
    public PngEncoder( int[] pixels, int width, boolean encodeAlpha, int filter, int compressionLevel )
    {
	this.pixels = pixels;
	this.width = width;
	this.height = pixels.length / width;
	this.encodeAlpha = encodeAlpha;
	this.filter = ( filter == FILTER_SUB ) ? FILTER_SUB : FILTER_NONE;
	this.compressionLevel = Math.max( 0, Math.min( 9, compressionLevel ) );
    }

    /**
     * @return the PNG file, or null if it could not be written
     */
    public byte[] pngEncode()
    {
	try
	    {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write( SIGNATURE );
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( header );
		dos.writeInt( width );
		dos.writeInt( height );
		dos.writeByte( 8 );                        // bit depth
		dos.writeByte( encodeAlpha ? 6 : 2 );      // RGBA or RGB
		dos.writeByte( 0 );                        // deflate
		dos.writeByte( 0 );                        // adaptive filtering
		dos.writeByte( 0 );                        // no interlace
		writeChunk( out, "IHDR", header.toByteArray() );
		writeChunk( out, "IDAT", compress() );
		writeChunk( out, "IEND", new byte[ 0 ] );
		return out.toByteArray();
	    }
	catch ( IOException e )
	    {
		e.printStackTrace();
		return null;
	    }
    }

    private byte[] compress() throws IOException
    {
	int bpp = encodeAlpha ? 4 : 3;
	byte[] row = new byte[ width * bpp ];
	ByteArrayOutputStream data = new ByteArrayOutputStream();
	Deflater deflater = new Deflater( compressionLevel );
	DeflaterOutputStream zip = new DeflaterOutputStream( data, deflater );
	for ( int y = 0; y < height; y++ )
	    {
		for ( int x = 0; x < width; x++ )
		    {
			int p = pixels[ y * width + x ];
			int i = x * bpp;
			row[ i ] = (byte) ( p >> 16 );
			row[ i + 1 ] = (byte) ( p >> 8 );
			row[ i + 2 ] = (byte) p;
			if ( encodeAlpha )
			    row[ i + 3 ] = (byte) ( p >>> 24 );
		    }
		zip.write( filter );
		if ( filter == FILTER_SUB )
		    for ( int i = row.length - 1; i >= bpp; i-- )
			row[ i ] -= row[ i - bpp ];
		zip.write( row );
	    }
	zip.close();
	deflater.end();
	return data.toByteArray();
    }

    private static void writeChunk( ByteArrayOutputStream out, String type, byte[] data ) throws IOException
    {
	DataOutputStream dos = new DataOutputStream( out );
	byte[] name = type.getBytes( "US-ASCII" );
	CRC32 crc = new CRC32();
	crc.update( name );
	crc.update( data );
	dos.writeInt( data.length );
	dos.write( name );
	dos.write( data );
	dos.writeInt( (int) crc.getValue() );
    }
}

/*
 * Produces MP3 output as a SequenceInputStream: first a stream of tag bytes, then a
 * Pcm2Mp3InputStream over the PCM input, so readers get every tag byte before any encoded audio.
 * Constructors without tag fields use an empty byte array as the first stream, so the output is
 * only the encoded audio. Constructors with tag fields build the tag once, inside the constructor,
 * through Id3v22TagFactory, which is why they declare IOException. Encoder settings go to the
 * matching Pcm2Mp3InputStream constructor, and the tag fields never reach the encoder.
 */
package com.cyvarel.lib.filters.audio;

import com.cyvarel.lib.packing.id3.Id3v22TagFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

public class Pcm2Mp3Id3v22InputStream extends SequenceInputStream
{
    public static void main(String[] args) throws IOException
    {
        // Takes the same nine arguments as the command-line tool in Pcm2Mp3Id3InputStream.
        // Non-numeric rate, channel or track values throw NumberFormatException.
        if (args.length != 9)
        {
            System.out.println("Usage: Pcm2Mp3Id3v22InputStream input_file output_file sample_rate " +
                    "channels album description title artist track");
            return;
        }

        File inFile = new File(args[0]);
        File outFile = new File(args[1]);

        if (!inFile.exists())
        {
            System.out.println("Input file does not exist");
            return;
        }

        int sampleRate = Integer.parseInt(args[2]);
        int channels = Integer.parseInt(args[3]);
        String album = args[4];
	String description = args[5];
        String title = args[6];
        String artist = args[7];
        int track = Integer.parseInt(args[8]);

        InputStream fis = new FileInputStream(inFile);
        // The release date is the current time in milliseconds and the genre is fixed as
        // "podcast", so neither tag field comes from the command line.
        InputStream is = new Pcm2Mp3Id3v22InputStream(sampleRate, channels, fis, album, System.currentTimeMillis(),
						      description, title, "podcast", artist, track);
        FileOutputStream fos = new FileOutputStream(outFile);

        byte[] data = new byte[1000];

        int read = is.read(data);
        while (read > 0)
        {
            fos.write(data, 0, read);
            read = is.read(data);
        }

        is.close();

        fos.flush();
        fos.close();
    }

    public Pcm2Mp3Id3v22InputStream(InputStream in)
    {
        // SequenceInputStream needs two streams here. The empty first stream is at its end at
        // once, so reading moves straight on to the encoder.
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(in));
    }

    public Pcm2Mp3Id3v22InputStream(int samplerate, int channels, InputStream in)
    {
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(samplerate, channels, in));
    }

    public Pcm2Mp3Id3v22InputStream(int samplerate, int channels, InputStream in, int bitrate)
    {
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(samplerate, channels, in, bitrate));
    }

    public Pcm2Mp3Id3v22InputStream(int samplerate, int channels, int resamplerate, InputStream in)
    {
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(samplerate, channels, resamplerate, in));
    }

    public Pcm2Mp3Id3v22InputStream(int samplerate, int channels, int resamplerate, InputStream in,
				    int bitrate)
    {
        super(new ByteArrayInputStream(new byte[0]),
	      new Pcm2Mp3InputStream(samplerate, channels, resamplerate, in, bitrate));
    }

    public Pcm2Mp3Id3v22InputStream(int samplerate, int channels, InputStream in, String album,
				    long releaseDate, String description, String title, String genre, String artist, int track)
	throws IOException
    {
        // The whole tag is built while the arguments to super are evaluated, before any PCM is
        // read, so a failure in getId3Tag surfaces as an exception from this constructor. Note
        // that getId3Tag takes releaseDate second, after album.
        super(new ByteArrayInputStream(new Id3v22TagFactory().getId3Tag(album, releaseDate, description,
									title, genre, artist, track)),
	      new Pcm2Mp3InputStream(samplerate, channels, in));
    }

    public Pcm2Mp3Id3v22InputStream(int samplerate, int channels, InputStream in,
				    int bitrate, String album, 
				    long releaseDate, String description, String title, String genre, String artist, int track)
	throws IOException
    {
        // The bitrate goes only to the encoder; the tag is built exactly as in the constructor
        // above.
        super(new ByteArrayInputStream(new Id3v22TagFactory().getId3Tag(album, releaseDate, description,
									title, genre, artist, track)),
	      new Pcm2Mp3InputStream(samplerate, channels, in, bitrate));
    }

    public Pcm2Mp3Id3v22InputStream(int samplerate, int channels, int resamplerate, InputStream in, 
				    String album, 
				    long releaseDate, String description, String title, String genre, String artist, 
				    int track)
	throws IOException
    {
        // Adds the resample rate for the encoder; tag construction is unchanged.
        super(new ByteArrayInputStream(new Id3v22TagFactory().getId3Tag(album, releaseDate, description,
									title, genre, artist, track)),
	      new Pcm2Mp3InputStream(samplerate, channels, resamplerate, in));
    }

    public Pcm2Mp3Id3v22InputStream(int samplerate, int channels, int resamplerate, InputStream in, 
				    int bitrate, 
				    String album, 
				    long releaseDate, String description, String title, String genre, String artist, 
				    int track)
	throws IOException
    {
        // Combines the resample rate and the bitrate for the encoder; the tag bytes still come
        // first in the sequence.
        super(new ByteArrayInputStream(new Id3v22TagFactory().getId3Tag(album, releaseDate, description,
									title, genre, artist, track)),
	      new Pcm2Mp3InputStream(samplerate, channels, resamplerate, in, bitrate));
    }
}

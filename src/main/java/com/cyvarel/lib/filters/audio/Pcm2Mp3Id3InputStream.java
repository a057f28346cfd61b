/*
 * Builds arrays of encoder options from the sample rate, channel count, an optional resample rate,
 * bitrate and tag text, and hands them with the PCM input to Pcm2Mp3InputStream, which does all
 * the reading. The main method copies a raw PCM file through this stream to an output file.
 */
package com.cyvarel.lib.filters.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Pcm2Mp3Id3InputStream extends Pcm2Mp3InputStream
{
    public static void main(String[] args) throws IOException
    {
        // Exactly nine arguments are needed, in the order shown. Arguments 2, 3 and 8 go through
        // parseInt, which throws NumberFormatException for text that is not a number.
        if (args.length != 9)
        {
            System.out.println("Usage: Pcm2Mp3Id3InputStream input_file output_file sample_rate " +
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
        InputStream is = new Pcm2Mp3Id3InputStream(sampleRate, channels, fis, album, description, title, artist, track);
        FileOutputStream fos = new FileOutputStream(outFile);

        byte[] data = new byte[1000];

        // Copies in chunks of 1000 bytes until read returns 0 or less; -1 marks the end of the
        // stream.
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

    public Pcm2Mp3Id3InputStream(InputStream in)
    {
        // Defaults to 8000 Hz mono.
        this(8000, 1, in);
    }

    public Pcm2Mp3Id3InputStream(int samplerate, int channels, InputStream in)
    {
        // The rate is passed in kHz as a float string, so 8000 becomes "8.0" and 44100 becomes
        // "44.1". A channel count of 1 gives "m", and any other value, including 2 or 0, gives
        // "s".
        this (in, new String[] {"--quiet", "-r", "--little-endian", "-s", Float.toString( samplerate / 1000f ),
                                "-m", channels == 1 ? "m" : "s" });
    }

    public Pcm2Mp3Id3InputStream(int samplerate, int channels, InputStream in, int bitrate)
    {
        // Same options as above, with the bitrate added after -b as a decimal integer.
        this (in, new String[] {"--quiet", "-r", "--little-endian", "-s", Float.toString( samplerate / 1000f ),
                                "-m", channels == 1 ? "m" : "s",
				"-b", Integer.toString( bitrate )});
    }

    public Pcm2Mp3Id3InputStream(int samplerate, int channels, int resamplerate, InputStream in)
    {
        // The resample rate is converted the same way as the input rate, so 22050 becomes "22.05".
        this (in, new String[] {"--quiet", "-r", "--little-endian", "-s", Float.toString( samplerate / 1000f ),
                                "-m", channels == 1 ? "m" : "s",
                                "--resample", Float.toString( resamplerate / 1000f )});
    }

    public Pcm2Mp3Id3InputStream(int samplerate, int channels, int resamplerate, InputStream in,
				 int bitrate)
    {
        this (in, new String[] {"--quiet", "-r", "--little-endian", "-s", Float.toString( samplerate / 1000f ),
                                "-m", channels == 1 ? "m" : "s",
                                "--resample", Float.toString( resamplerate / 1000f ),
				"-b", Integer.toString( bitrate )});
    }

    public Pcm2Mp3Id3InputStream(int samplerate, int channels, InputStream in, String album,
                                 String description, String title, String artist, int track)
    {
        // Each tag value follows its flag: album after --tl, description after --tc, title after
        // --tt, artist after --ta, and the track number as decimal text after --tn.
        this(in, new String[] {"--quiet", "-r", "--little-endian", "-s", Float.toString( samplerate / 1000f ),
                               "-m", channels == 1 ? "m" : "s",
                               "--add-id3v2", "--id3v2-only",
                               "--tl", album,
                               "--tc", description,
                               "--tt", title,
                               "--ta", artist,
                               "--tn", Integer.toString(track) });
    }

    public Pcm2Mp3Id3InputStream(InputStream in, String[] encoderOpts)
    {
        // Every other constructor ends here, passing its option array on unchanged.
        super(in, encoderOpts);
    }
}

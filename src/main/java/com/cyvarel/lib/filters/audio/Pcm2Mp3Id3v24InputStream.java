package com.cyvarel.lib.filters.audio;

import com.cyvarel.lib.packing.id3.Id3v24TagFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

/** 
 * Encodes a PCM stream into mp3 and prepends an id3v2.4 tag to it (an empty
 * tag when no tag data is given).
 */
public class Pcm2Mp3Id3v24InputStream extends SequenceInputStream {
    // --------------------------------------------------------- Constructors

    /**
     * Constructor
     * 
     * @param in InputStream
     */
    public Pcm2Mp3Id3v24InputStream(InputStream in) {
        // With no tag data the head of the sequence is an empty stream, so reads start directly
        // with encoded audio. The Pcm2Mp3InputStream constructor runs the whole encoding, so this
        // constructor blocks until the encoder exits or its timeout kills it.
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(in));
    }

    /**
     * Constructor
     * 
     * @param samplerate int
     * @param channels int
     * @param in InputStream
     */
    public Pcm2Mp3Id3v24InputStream(int samplerate, int channels, InputStream in) {
        // The same empty tag is used. samplerate is passed to the encoder in kHz; a channels value
        // of 1 means mono and every other value means stereo.
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(samplerate, channels,
                in));
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels
     *            the number of channels on the input stream
     * @param in
     *            the input stream to be transcoded into mp3
     * @param bitrate
     *            the bitrate of the target audio stream.
     */
    public Pcm2Mp3Id3v24InputStream(int samplerate, int channels, InputStream in, int bitrate) {
        // bitrate is forwarded unchanged as the encoder's "-b" value.
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(samplerate, channels,
                in, bitrate));
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels
     *            the number of channels on the input stream
     * @param resamplerate
     *            the sample rate of the target audio stream.
     * @param in
     *            the input stream to be transcoded into mp3
     */
    public Pcm2Mp3Id3v24InputStream(int samplerate, int channels, int resamplerate, InputStream in) {
        // resamplerate is converted to kHz the same way as samplerate, so 16000 becomes "16.0".
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(samplerate, channels,
                resamplerate, in));
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels
     *            the number of channels on the input stream
     * @param resamplerate
     *            the sample rate of the target audio stream.
     * @param in
     *            the input stream to be transcoded into mp3
     * @param bitrate
     *            the bitrate of the target audio stream.
     */
    public Pcm2Mp3Id3v24InputStream(int samplerate, int channels, int resamplerate, InputStream in,
            int bitrate) {
        super(new ByteArrayInputStream(new byte[0]), new Pcm2Mp3InputStream(samplerate, channels,
                resamplerate, in, bitrate));
    }

    /**
     * Constructor.
     * 
     * @param samplerate the sample rate of the input stream.
     * @param channels the number of channels on the input stream
     * @param in the input stream to be transcoded into mp3
     * @param album album name of the stream
     * @param releaseDate release date of the stream
     * @param description description of the stream
     * @param title title of the stream
     * @param genre genre of the stream
     * @param artist artist name
     * @param track track number
     */
    public Pcm2Mp3Id3v24InputStream(int samplerate, int channels, InputStream in, String album,
            long releaseDate, String description, String title, String genre, String artist, int track)
            throws IOException {
        // Arguments are evaluated left to right, so the id3v2.4 tag is built before the encoder
        // process is started. An IOException from the tag factory therefore leaves no process
        // behind. The sequence emits every tag byte before the first mp3 byte.
        super(new ByteArrayInputStream(new Id3v24TagFactory().getId3Tag(album, releaseDate,
                description, title, genre, artist, track)), new Pcm2Mp3InputStream(samplerate,
                        channels, in));
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels the number of channels on the input stream
     * @param in
     *            the input stream to be transcoded into mp3
     * @param bitrate
     *            the bitrate of the target audio stream.
     * @param album
     *            album name of the stream
     * @param releaseDate
     *            release date of the stream
     * @param description
     *            description of the stream
     * @param title
     *            title of the stream
     * @param genre
     *            genre of the stream
     * @param artist
     *            artist name
     * @param track
     *            track number
     */
    public Pcm2Mp3Id3v24InputStream(int samplerate, int channels, InputStream in, int bitrate,
            String album, long releaseDate, String description, String title, String genre,
            String artist, int track) throws IOException {
        // The tag comes first as above, followed by audio encoded with the given "-b" bitrate.
        super(new ByteArrayInputStream(new Id3v24TagFactory().getId3Tag(album, releaseDate,
                description, title, genre, artist, track)), new Pcm2Mp3InputStream(samplerate,
                        channels, in, bitrate));
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels
     *            the number of channels on the input stream
     * @param resamplerate
     *            the sample rate of the target audio stream.
     * @param in
     *            the input stream to be transcoded into mp3
     * @param album
     *            album name of the stream
     * @param releaseDate
     *            release date of the stream
     * @param description
     *            description of the stream
     * @param title
     *            title of the stream
     * @param genre
     *            genre of the stream
     * @param artist
     *            artist name
     * @param track
     *            track number
     */
    public Pcm2Mp3Id3v24InputStream(int samplerate, int channels, int resamplerate,
            InputStream in, String album, long releaseDate, String description, String title,
            String genre, String artist, int track) throws IOException {
        // The tag comes first as above, followed by audio resampled to resamplerate, expressed in
        // kHz.
        super(new ByteArrayInputStream(new Id3v24TagFactory().getId3Tag(album, releaseDate,
                description, title, genre, artist, track)), new Pcm2Mp3InputStream(samplerate,
                        channels, resamplerate, in));
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels the number of channels on the input stream
     * @param resamplerate
     *            the sample rate of the target audio stream.
     * @param in
     *            the input stream to be transcoded into mp3
     * @param bitrate
     *            the bitrate of the target audio stream.
     * @param album
     *            album name of the stream
     * @param releaseDate
     *            releaseDate of the stream
     * @param description
     *            description of the stream
     * @param title
     *            title of the stream
     * @param genre
     *            genre of the stream
     * @param artist
     *            artist name
     * @param track
     *            track number
     */
    public Pcm2Mp3Id3v24InputStream(int samplerate, int channels, int resamplerate,
            InputStream in, int bitrate, String album, long releaseDate, String description,
            String title, String genre, String artist, int track) throws IOException {
        // The tag comes first, followed by audio encoded with both a resample rate and a "-b"
        // bitrate.
        super(new ByteArrayInputStream(new Id3v24TagFactory().getId3Tag(album, releaseDate,
                description, title, genre, artist, track)), new Pcm2Mp3InputStream(samplerate,
                        channels, resamplerate, in, bitrate));
    }

    /**
     * Runs as an executable. Usage: Pcm2Mp3Id3v24InputStream input_file output_file sample_rate channels
     * album description title artist track
     * 
     * @param args
     *            String[]
     * 
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        String usage = "Usage: Pcm2Mp3Id3v24InputStream input_file output_file sample_rate channels album description title artist track";
        // Exactly nine arguments are accepted, in the order given in the usage text.
        if (args.length != 9) {
            System.out.println(usage);
            return;
        }
        File inFile = new File(args[0]);
        File outFile = new File(args[1]);
        if (!inFile.exists()) {
            System.out.println("Input file does not exist");
            return;
        }
        // parseInt throws NumberFormatException for a non-numeric sample rate, channel count or
        // track number, ending the program.
        int samplerate = Integer.parseInt(args[2]);
        int channels = Integer.parseInt(args[3]);
        String album = args[4];
        String description = args[5];
        String title = args[6];
        String artist = args[7];
        int track = Integer.parseInt(args[8]);

        InputStream fis = new FileInputStream(inFile);

        // The release date is always the moment the program runs, in milliseconds, and the genre
        // is always "podcast"; the command line cannot change either.
        InputStream is = new Pcm2Mp3Id3v24InputStream(samplerate, channels, fis, album, System
                .currentTimeMillis(), description, title, "podcast", artist, track);

        FileOutputStream fos = new FileOutputStream(outFile);

        // copy the input stream to the output stream
        byte[] data = new byte[1000];
        int i = is.read(data);

        // The copy ends at the first read returning 0 or -1. Because the buffer is non-empty, -1
        // comes only once the tag and the audio are both exhausted.
        while (i > 0) {
            fos.write(data, 0, i);
            i = is.read(data);
        }
        // Closing the sequence closes the encoder stream too, which kills an encoder still running
        // and closes fis.
        is.close();
        fos.flush();
        fos.close();
    }
}

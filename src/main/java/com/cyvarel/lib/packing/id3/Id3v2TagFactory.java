package com.cyvarel.lib.packing.id3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds an ID3v2 tag (header, text frames and, for v2.4, footer) to be put
 * in front of an MP3 stream. The version specific parts (frame names, sizes,
 * text encodings) are chosen from the minor version given by the subclass.
 */
public abstract class Id3v2TagFactory
{
	// frame identifiers: album, date, comment, title, genre, artist, track
	private static final String[][] FRAME_IDS = {
		{ "TAL", "TYE", "COM", "TT2", "TCO", "TP1", "TRK" },
		{ "TALB", "TYER", "COMM", "TIT2", "TCON", "TPE1", "TRCK" },
		{ "TALB", "TDRC", "COMM", "TIT2", "TCON", "TPE1", "TRCK" }
	};

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private int version;

	/**
	 * @param version the minor version: 2, 3 or 4
	 */
	protected Id3v2TagFactory(int version)
	{
		this.version = version;
	}

	/**
	 * Returns a whole ID3v2 tag holding the given values; null or empty
	 * values, and a track &lt;= 0, are left out.
	 *
	 * @param album the album (TAL/TALB)
	 * @param releaseDate the release date in milliseconds since 1970 (year,
	 *        or date for v2.4)
	 * @param description the comment (COM/COMM)
	 * @param title the title (TT2/TIT2)
	 * @param genre the genre (TCO/TCON)
	 * @param artist the artist (TP1/TPE1)
	 * @param track the track number (TRK/TRCK)
	 */
	public byte[] getId3Tag(String album, long releaseDate, String description,
			String title, String genre, String artist, int track) throws IOException
	{
		SimpleDateFormat date = new SimpleDateFormat(version == 4 ? "yyyy-MM-dd" : "yyyy");
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		String[] values = { album, date.format(new Date(releaseDate)), description, title,
				genre, artist, track > 0 ? Integer.toString(track) : null };

		String[] ids = FRAME_IDS[version - 2];
		ByteArrayOutputStream frames = new ByteArrayOutputStream(256);
		for (int i = 0; i < ids.length; i++)
		{
			if (values[i] != null && values[i].length() > 0)
				writeFrame(frames, ids[i], textBody(values[i], i == 2));
		}

		ByteArrayOutputStream tag = new ByteArrayOutputStream(frames.size() + 20);
		writeHeader(tag, "ID3", frames.size());
		frames.writeTo(tag);
		if (version == 4)
			writeHeader(tag, "3DI", frames.size());
		return tag.toByteArray();
	}

	// header or footer: identifier, version, flags (footer present for v2.4), synchsafe size
	private void writeHeader(ByteArrayOutputStream os, String id, int size) throws IOException
	{
		os.write(id.getBytes("US-ASCII"));
		os.write(version);
		os.write(0);
		os.write(version == 4 ? 0x10 : 0);
		os.write(synchsafe(size));
	}

	// frame header (v2.2: 3 letters and 3 byte size; v2.3: 4 letters, 4 byte size
	// and flags; v2.4: the same with a synchsafe size), then the body
	private void writeFrame(ByteArrayOutputStream os, String id, byte[] body) throws IOException
	{
		int n = body.length;
		os.write(id.getBytes("US-ASCII"));
		if (version == 2)
			os.write(new byte[] { (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		else
		{
			os.write(version == 4 ? synchsafe(n)
					: new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
			os.write(new byte[2]);
		}
		os.write(body);
	}

	// text frame body: encoding byte, for a comment the language and an empty
	// description, then the text (0: ISO-8859-1, 1: UTF-16 with BOM, 3: UTF-8 in v2.4)
	private byte[] textBody(String text, boolean comment) throws IOException
	{
		int encoding = LATIN1.newEncoder().canEncode(text) ? 0 : (version == 4 ? 3 : 1);
		ByteArrayOutputStream os = new ByteArrayOutputStream(text.length() * 2 + 8);
		os.write(encoding);
		if (comment)
		{
			os.write("eng".getBytes("US-ASCII"));
			os.write(encode("", encoding));
			os.write(new byte[encoding == 1 ? 2 : 1]);
		}
		os.write(encode(text, encoding));
		return os.toByteArray();
	}

	private static byte[] encode(String text, int encoding) throws IOException
	{
		if (encoding != 1)
			return text.getBytes(encoding == 0 ? "ISO-8859-1" : "UTF-8");
		byte[] t = text.getBytes("UTF-16LE");
		byte[] b = new byte[t.length + 2];
		b[0] = (byte) 0xff;
		b[1] = (byte) 0xfe;
		System.arraycopy(t, 0, b, 2, t.length);
		return b;
	}

	private static byte[] synchsafe(int v)
	{
		return new byte[] { (byte) ((v >>> 21) & 0x7f), (byte) ((v >>> 14) & 0x7f),
				(byte) ((v >>> 7) & 0x7f), (byte) (v & 0x7f) };
	}
}

package com.cyvarel.media;

/**
 * Codes shared by the media descriptors.
 * <p>
 * A file format, an audio codec or a video codec is stored in an
 * {@link AudioFormat} or a {@link VideoFormat} as its index in one of
 * these tables; the String is its name, as used by the factories
 * (for instance <code>FILE_FORMATS[12]</code> is "wav").
 * Unused indexes hold their own number, so that no entry is null.
 */
public interface MediaConstants
{
	/** File formats: 1 raw data, 11 Sun .au, 12 .wav, 21 Ogg, 22 MP3, 25 Ogg Speex (.spx). */
	public static final String[] FILE_FORMATS = {
		"unknown", "raw", "2", "3", "4", "5", "6", "7", "8", "9", "10",	// 0-10
		"au", "wav", "13", "14", "15", "16", "17", "18", "19", "20",	// 11-20
		"ogg", "mp3", "23", "24", "spx"									// 21-25
	};

	/**
	 * Audio codecs: 1 PCM big endian, 2 PCM little endian, 3 PCM float,
	 * 11 A-law, 12 mu-law, 21 G.721, 22 G.722, 23 G.723, 31 DVI/IMA ADPCM,
	 * 32 MS ADPCM, 41 GSM 6.10 in wav (65 byte blocks), 42 GSM 6.10
	 * (33 byte frames), 51 MP3, 52 Ogg Vorbis, 53 WMA, 61 G.729, 62 Speex.
	 */
	public static final String[] AUDIO_CODECS = {
		"unknown", "pcm_be", "pcm", "pcm_float", "4", "5", "6", "7", "8", "9", "10",	// 0-10
		"alaw", "mulaw", "13", "14", "15", "16", "17", "18", "19", "20",				// 11-20
		"g721", "g722", "g723", "24", "25", "26", "27", "28", "29", "30",				// 21-30
		"dvi_adpcm", "ms_adpcm", "33", "34", "35", "36", "37", "38", "39", "40",		// 31-40
		"gsm_wav", "gsm", "43", "44", "45", "46", "47", "48", "49", "50",				// 41-50
		"mp3", "vorbis", "wma", "54", "55", "56", "57", "58", "59", "60",				// 51-60
		"g729", "speex"																	// 61-62
	};

	/** Video codecs: no codec is known yet. */
	public static final String[] VIDEO_CODECS = {
		"unknown"
	};
}

/*
 * Turns a DataSet of string values into five integer audio settings, using a default for each one
 * that is absent or not an integer. toDataSet writes all five keys back as decimal strings, so
 * defaults become explicit values in its output.
 */
package com.cyvarel.common.com;

import com.cyvarel.broker.common.DataSet;

/**
 * Describes the format of an audio stream sent to the server; missing values
 * stand for raw 16 bit mono PCM at 8 kHz.
 */
public class AudioHeaders {
    public static final String KEY_FILE_FORMAT = "file_format";
    public static final String KEY_ENCODING    = "encoding";
    public static final String KEY_SAMPLE_RATE = "sample_rate";
    public static final String KEY_SAMPLE_SIZE = "sample_size";
    public static final String KEY_CHANNELS    = "channels";

    /** MediaConstants codes of the default format: raw file, PCM encoding */
    public static final int DEFAULT_FILE_FORMAT = 1;
    public static final int DEFAULT_ENCODING    = 2;

    private int fileFormat;
    private int encoding;
    private int sampleRate;
    private int sampleSize;
    private int channels;

    /**
     * @param ds the audio format; may be null or partial
     */
    public AudioHeaders(DataSet ds) {
        ds = new DataSet(ds);
        fileFormat = intValue(ds, KEY_FILE_FORMAT, DEFAULT_FILE_FORMAT);
        encoding = intValue(ds, KEY_ENCODING, DEFAULT_ENCODING);
        sampleRate = intValue(ds, KEY_SAMPLE_RATE, 8000);
        sampleSize = intValue(ds, KEY_SAMPLE_SIZE, 16);
        channels = intValue(ds, KEY_CHANNELS, 1);
    }

    /**
     * Leading and trailing spaces are trimmed before parsing, so " 16000 " gives 16000. A value
     * such as "8k" or "" gives def instead of throwing.
     */
    private static int intValue(DataSet ds, String key, int def) {
        String s = ds.getValue(key);
        try {
            return s != null ? Integer.parseInt(s.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Every key is written, including those that came from defaults. For example, an empty input
     * yields file_format "1", encoding "2", sample_rate "8000", sample_size "16" and channels "1".
     */
    public DataSet toDataSet() {
        DataSet ds = new DataSet();
        ds.put(KEY_FILE_FORMAT, String.valueOf(fileFormat));
        ds.put(KEY_ENCODING, String.valueOf(encoding));
        ds.put(KEY_SAMPLE_RATE, String.valueOf(sampleRate));
        ds.put(KEY_SAMPLE_SIZE, String.valueOf(sampleSize));
        ds.put(KEY_CHANNELS, String.valueOf(channels));
        return ds;
    }

    public int getFileFormat() {
        return fileFormat;
    }

    public int getEncoding() {
        return encoding;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getChannels() {
        return channels;
    }
}

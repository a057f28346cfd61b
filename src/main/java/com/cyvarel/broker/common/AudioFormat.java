/*
 * Typed view of audio format fields over a DataSet, where each getter reads one string entry by
 * its DataConstants key. The Hashtable and DataSet constructors wrap the existing table instead of
 * making a new one, so reads and writes go through to the shared table.
 */
package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * Class to transport information regarding an audio clip's format.
 */
public class AudioFormat extends DataSet implements DataConstants {
    public AudioFormat() {
    }

    public AudioFormat(Hashtable h) {
        super(h);
    }

    public AudioFormat(DataSet ds) {
        super(ds);
    }

    public void setName(String name) {
        put(KEY_NAME, name);
    }

    public String getName() {
        return getValue(KEY_NAME);
    }

    public String getFileFormat() {
        return getValue(KEY_FILE_FORMAT);
    }

    public String getEncoding() {
        return getValue(KEY_ENCODING);
    }

    public String getCodecParams() {
        return getValue(KEY_CODEC_PARAMS);
    }

    public String getChannels() {
        return getValue(KEY_CHANNELS);
    }

    public String getSampleRate() {
        return getValue(KEY_SAMPLE_RATE);
    }

    /**
     * Returns the stored text, unlike AudioData.getDataSize, which sums its block lengths into an
     * int.
     */
    public String getDataSize() {
        return getValue(KEY_DATA_SIZE);
    }

    public String getNumberOfSamples() {
        return getValue(KEY_NB_SAMPLES);
    }

    /**
     * Parsed with Boolean's String constructor: only the text true, in any case, gives true, and a
     * missing or other value gives false.
     */
    public boolean isVBR() {
        return (new Boolean(getValue(KEY_IS_VBR))).booleanValue();
    }

    public String getSampleSize() {
        return getValue(KEY_SAMPLE_SIZE);
    }

    public String getBlockSize() {
        return getValue(KEY_BLOCK_SIZE);
    }

    public String getAvgBitRate() {
        return getValue(KEY_AVG_BIT_RATE);
    }

    /**
     * Overloads equals(Object) rather than overriding it, so a call through an Object-typed
     * reference uses DataSet.equals instead. Every string value on this side must be present
     * because each one is dereferenced, while a missing value on the argument just makes the
     * result false.
     */
    public boolean equals(AudioFormat audio) {

        if (audio == null)
            return false;

        if (getAvgBitRate().equals(audio.getAvgBitRate()) && getBlockSize().equals(audio.getBlockSize())
                && getChannels().equals(audio.getChannels()) && getCodecParams().equals(audio.getCodecParams())
                && getDataSize().equals(audio.getDataSize()) && getEncoding().equals(audio.getEncoding())
                && getFileFormat().equals(audio.getFileFormat()) && getName().equals(audio.getName())
                && getNumberOfSamples().equals(audio.getNumberOfSamples())
                && getSampleRate().equals(audio.getSampleRate()) && getSampleSize().equals(audio.getSampleSize())
                && isVBR() == audio.isVBR()) {

            return true;
        } else {
            return false;
        }

    }

}

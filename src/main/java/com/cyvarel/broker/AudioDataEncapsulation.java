/*
 * Bean that carries audio as an array of byte blocks together with their combined length, both
 * read and written through getters and setters so a bean serializer can rebuild it.
 */
package com.cyvarel.broker;

import java.io.Serializable;

/**
 * SOAP form of an AudioData: its blocks of bytes and their total size.
 */
public class AudioDataEncapsulation implements Serializable {
    private byte[][] data;
    private int dataSize;

    public AudioDataEncapsulation() {
    }

    public AudioDataEncapsulation(byte[][] data) {
        this.data = data;
        // A null block counts as zero bytes, so blocks of 3, null and 5 bytes give a size of 8;
        // setData does not recompute this size.
        for (int i = 0; data != null && i < data.length; i++)
            dataSize += data[i] != null ? data[i].length : 0;
    }

    public byte[][] getData() {
        return data;
    }

    public void setData(byte[][] data) {
        this.data = data;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }
}

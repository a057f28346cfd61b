package com.cyvarel.broker.common;

import com.cyvarel.tools.ByteArrayListInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to hold data representative to an audio clip. In this implementation,
 * data is saved in an array of byte arrays, each representing a block up to 10KB.
 */
public class AudioData {
    /**
     * Upper bound for one block when reading from a stream. Blocks passed in as arrays or lists
     * are not limited.
     */
    private static final int MAX_DATA_BLOCK_SIZE = 10 * 1024; // 10KB
    /**
     * Null means no data. An empty list or an empty stream is also stored as null.
     */
    private byte[][] data;

    public AudioData() {
    }

    public AudioData(byte[][] data) {
        setData(data);
    }

    public AudioData(List data) {
        setData(data);
    }

    public AudioData(InputStream is) throws IOException {
        setData(is);
    }

    /**
     * Get the array of data blocks representing this audio clip.
     */
    public byte[][] getData() {
        return data;
    }

    /**
     * Get the list of data blocks representing this audio clip.
     */
    public List getDataList() {
        // Arrays.asList is backed by the array, so set() on the returned list changes this clip.
        // With no data, a new empty list is returned.
        return (data == null) ? new ArrayList() : Arrays.asList(data);
    }

    /**
     * Get the InputStream representative to this audio clip.
     */
    public InputStream getDataStream() {
        return (new ByteArrayListInputStream(getDataList()));
    }

    /**
     * Set the data block list of this audio clip.
     */
    public void setData(byte[][] data) {
        // The array is stored by reference, not copied.
        this.data = data;
    }

    /**
     * Set the data using a list of byte arrays. Each element of the provided
     * list is stored as a corresponding byte array within this object.
     */
    public void setData(List data) {
        // If the data is null...
        if (data == null) {
            this.data = null;
            return;
        }

        int size = data.size();
        // If the data is empty...
        if (size == 0) {
            this.data = null;
            return;
        }

        // Otherwise, convert the list into our internal array
        this.data = new byte[size][];
        for (int i = 0; i < size; i++) {
            Object item = data.get(i);

            if (!(item instanceof byte[])) {
                // Every element must be a byte[]. A null element also fails here, since null is
                // not an instance of byte[].
                throw new IllegalArgumentException("Data list contains data different then a byte[]");
            }

            this.data[i] = (byte[]) item;
        }
    }

    /**
     * Set the audio data by reading blocks of <code>MAX_DATA_BLOCK_SIZE</code>
     * from the input stream instance.
     */
    public void setData(InputStream is) throws IOException {
        if (is == null) {
            this.data = null;
            return;
        }

        List list = new ArrayList();
        int len;

        // For each MAX_DATA_BLOCK_SIZE, read that much data and
        // insert it into a byte[] to be saved in the list
        byte[] temp = new byte[MAX_DATA_BLOCK_SIZE];
        // Each read becomes one block of exactly the bytes returned, so blocks may be shorter than
        // 10KB. For example, a 25KB stream read in full chunks gives blocks of 10240, 10240 and
        // 5120 bytes. A read of 0 bytes stops the loop, and the stream is left open.
        while ((len = is.read(temp)) != -1) {
            if (len > MAX_DATA_BLOCK_SIZE) {
                list.add(temp);
                temp = new byte[MAX_DATA_BLOCK_SIZE];
            } else if (len > 0) {
                byte[] fit = new byte[len];
                System.arraycopy(temp, 0, fit, 0, len);
                list.add(fit);
            } else
                break;
        }

        // Save the list into the audio data
        setData(list);
    }

    /**
     * Compute the total amount of bytes contained in this audio data instance.
     * If no data is contained in this object, -1 is returned.
     */
    public int getDataSize() {
        // Returns -1 for no data, which includes an empty list or stream. Null blocks count as 0
        // bytes.
        if (data == null)
            return -1;

        int length = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null)
                length += data[i].length;
        }

        return length;
    }
}

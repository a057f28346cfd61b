package com.cyvarel.broker.client;

/**
 * The client's AudioDataEncapsulation: the same bean as the server's, under the
 * type <code>{http://client.broker.cyvarel.com/}AudioDataEncapsulation</code>.
 */
public class AudioDataEncapsulation extends com.cyvarel.broker.AudioDataEncapsulation {

    public AudioDataEncapsulation() {
    }

    /**
     * @param data the blocks of audio
     * @param dataSize their total size
     */
    public AudioDataEncapsulation(byte[][] data, int dataSize) {
        setData(data);
        setDataSize(dataSize);
    }
}

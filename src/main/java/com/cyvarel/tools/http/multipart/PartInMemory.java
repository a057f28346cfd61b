package com.cyvarel.tools.http.multipart;

import java.io.InputStream;
import java.util.Map;

/**
 * A representation of a part held in memory in an
 * incoming multipart HTTP POST request.
 */

public class PartInMemory extends Part {
    private InputStream in;
    private int size;

    /**
     * size is trusted as given; it is not checked against the stream.
     */
    public PartInMemory(Map headers, InputStream in, int size) {
        super(headers);
        this.in = in;
        this.size = size;
    }

    /**
     * Returns the filename of this part.
     */
    public String getFileName() {
        return (String) headers.get("filename");
    }

    /**
     * Get the size in bytes of the part
     * (the number of bytes that will be read from the input stream).
     */

    public int getSize() {
        return size;
    }

    /**
     * Returns the input stream for this part.
     */
    public InputStream getInputStream() {
        if (in != null) {
            return in;
        } else {
            throw new IllegalStateException("This part has already been disposed.");
        }
    }

    /**
     * After dispose, getInputStream throws IllegalStateException.
     */
    public void dispose() {
        in = null;
    }
}

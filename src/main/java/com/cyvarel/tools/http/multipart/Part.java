package com.cyvarel.tools.http.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A file uploaded in a multipart/form-data message.
 * Its headers hold <code>name</code> (the form field), <code>filename</code>,
 * <code>content-type</code> and <code>content-disposition</code>.
 */
public abstract class Part {

    /** the headers of the part */
    protected Map headers;

    protected Part(Map headers) {
        this.headers = headers;
    }

    /**
     * @return the headers of the part
     */
    public Map getHeaders() {
        return headers;
    }

    /**
     * @return the name of the file
     */
    public abstract String getFileName();

    /**
     * @return the size of the file in bytes
     */
    public abstract int getSize();

    /**
     * @return the content of the file
     */
    public abstract InputStream getInputStream() throws IOException;

    /**
     * Frees the content of the file.
     */
    public abstract void dispose();
}

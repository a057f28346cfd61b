package com.cyvarel.tools.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A representation of part stored on disk  as a file in an
 * incoming multipart HTTP POST request.
 *
 */
public class PartOnDisk extends Part {

    private File file = null;
    private int size;

    /**
     * The file is scheduled for deletion at JVM exit even if dispose is never called.
     */
    protected PartOnDisk(Map headers, File file) {
        super(headers);
        this.file = file;
        this.file.deleteOnExit();
        size = (int) file.length();
    }

    /**
     * Returns the filename of this part.
     */
    public String getFileName() {
        return file.getName();
    }

    /**
     * Get the size in bytes of the part
     * (the number of bytes that will be read from the input stream).
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the file for this part.
     */
    public File getFile() {
        return file;
    }

    /**
     * Returns the input stream for this part.
     */
    public InputStream getInputStream() throws IOException {
        if (file != null) {
            return new FileInputStream( file );
        } else {
            throw new IllegalStateException("This part has already been disposed.");
        }
    }

    public String toString() {
        return file.getPath();
    }

    /**
     * Deletes the file; repeated calls do nothing because file is then null.
     */
    public void dispose() {
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    /**
     * Deletes the part's file when the object is garbage collected.
     */
    public void finalize() throws Throwable {
        dispose();
        super.finalize();
    }
}

package com.cyvarel.tools.http.multipart;

import static org.junit.Assert.*;

import com.cyvarel.tools.http.HttpMultipartMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class MultipartParserTest {

    /**
     * The boundary parameter is "----b0", so each delimiter line in the body is two more dashes,
     * "------b0".
     */
    private static final String TYPE = "multipart/form-data; boundary=----b0";

    /**
     * Preamble, two fields both named "a", then a file part. head.length() counts bytes only
     * because ISO-8859-1 gives one byte per char.
     */
    private byte[] message(byte[] file) throws Exception {
        String head = "preamble\r\n------b0\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\none\r\n"
                + "------b0\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\ntwo\r\n"
                + "------b0\r\nContent-Disposition: form-data; name=\"f\"; filename=\"x.bin\"\r\n\r\n";
        byte[] tail = "\r\n------b0--\r\n".getBytes("ISO-8859-1");
        byte[] m = new byte[head.length() + file.length + tail.length];
        System.arraycopy(head.getBytes("ISO-8859-1"), 0, m, 0, head.length());
        System.arraycopy(file, 0, m, head.length(), file.length);
        System.arraycopy(tail, 0, m, head.length() + file.length, tail.length);
        return m;
    }

    @Test
    public void boundariesSplitAcrossReads() throws Exception {
        // a file holding what looks like boundaries, read a few bytes at a time
        byte[] file = "--\r\n------b\r\n----b0x\r\n".getBytes("ISO-8859-1");
        byte[] m = message(file);
        InputStream in = new ByteArrayInputStream(m) {
            int n;
            public int read(byte[] b, int off, int len) {
                // Reads give 1, 2, 3, 1, 2, 3 bytes, so delimiter bytes and their near misses fall
                // across read calls.
                return super.read(b, off, Math.min(len, 1 + n++ % 3));
            }
        };
        Hashtable parts = new MultipartParser(false, null, false, false, 100000, null).getParts(m.length, TYPE, in);
        // A name given twice is kept as a Vector of both values in the table.
        assertEquals(2, ((Vector) parts.get("a")).size());
        Part f = (Part) parts.get("f");
        assertEquals("x.bin", f.getFileName());
        byte[] back = new byte[f.getSize()];
        // The file part must come back with none of the near-miss delimiters taken as real ones.
        assertEquals(file.length, f.getInputStream().read(back));
        assertEquals(new String(file, "ISO-8859-1"), new String(back, "ISO-8859-1"));
        // of a name given twice, the message gives the last value
        assertEquals("two", new HttpMultipartMessage(m, TYPE, -1).getInput("a"));
    }
}

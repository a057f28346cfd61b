package com.cyvarel.tools.http.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Parses a multipart/form-data message (RFC 2388) into its fields and files.
 */
public class MultipartParser {

    private static Logger log = Logger.getLogger("cyvarel.tools.http");

    private boolean saveUploadedFilesToDisk;
    private File uploadDirectory;
    private boolean allowOverwrite;
    private boolean silentlyRename;
    private int maxUploadSize;
    private String characterEncoding;

    /**
     * Files go to uploadDirectory or stay in memory; fields are read in
     * characterEncoding (ISO-8859-1 if null).
     */
    public MultipartParser(boolean saveUploadedFilesToDisk, File uploadDirectory, boolean allowOverwrite,
            boolean silentlyRename, int maxUploadSize, String characterEncoding) {
        this.saveUploadedFilesToDisk = saveUploadedFilesToDisk;
        this.uploadDirectory = uploadDirectory;
        this.allowOverwrite = allowOverwrite;
        this.silentlyRename = silentlyRename;
        this.maxUploadSize = maxUploadSize;
        this.characterEncoding = characterEncoding != null ? characterEncoding : "ISO-8859-1";
    }

    public void setMaxUploadSize(int maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    /**
     * Returns the fields (name to Vector of String) and files (name to Part).
     */
    public Hashtable getParts(int contentLength, String contentType, InputStream in)
            throws IOException, MultipartException {
        // A declared length is refused up front; read() checks again, since the length may be -1
        // or wrong.
        if (contentLength > maxUploadSize)
            throw new MultipartException("upload of " + contentLength + " bytes over the limit of " + maxUploadSize);
        // Boundary characters map one to one onto bytes in ISO-8859-1, matching the byte search.
        byte[] delimiter = ("\r\n--" + getBoundary(contentType)).getBytes("ISO-8859-1");
        byte[] body = read(in, contentLength);
        Hashtable parts = new Hashtable();
        // the first delimiter may start the message, without the CRLF before it
        int pos = indexOf(body, delimiter, 2, 0);
        if (pos != 0 && (pos = indexOf(body, delimiter, 0, 0)) < 0)
            throw new MultipartException("no boundary in the message");
        // Steps past the delimiter just matched. For boundary "AB" the delimiter has 6 bytes, so 4
        // are skipped at offset 0 and 6 elsewhere.
        pos += pos == 0 ? delimiter.length - 2 : delimiter.length;
        // "--" right after a delimiter closes the message. A body that ends straight after a
        // delimiter without it reaches the truncated error below, because the CRLF search then
        // yields -1.
        while (!(pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')) {
            // Skips whatever follows the boundary up to the end of its line. A missing CRLF gives
            // -1 + 2 = 1, which is caught by start < 2.
            int start = indexOf(body, "\r\n".getBytes(), 0, pos) + 2;
            int content = indexOf(body, "\r\n\r\n".getBytes(), 0, start);
            // The content ends where the CRLF of the next delimiter begins, so that CRLF is never
            // part of a value.
            int end = indexOf(body, delimiter, 0, content + 4);
            if (start < 2 || content < 0 || end < 0)
                throw new MultipartException("truncated multipart message");
            Hashtable headers = getHeaders(new String(body, start, content - start, characterEncoding));
            content += 4;
            addPart(parts, headers, body, content, end - content);
            pos = end + delimiter.length;
        }
        return parts;
    }

    private void addPart(Hashtable parts, Hashtable headers, byte[] body, int start, int length)
            throws IOException, MultipartException {
        String name = (String) headers.get("name");
        String filename = (String) headers.get("filename");
        if (name == null)
            throw new MultipartException("part without a name");
        // Fields are always a Vector of String, even when sent once.
        if (filename == null) {
            Vector v = (Vector) parts.get(name);
            if (v == null)
                parts.put(name, v = new Vector());
            v.add(new String(body, start, length, characterEncoding));
            return;
        }
        if (filename.length() == 0)
            return; // no file chosen in the form
        Part part;
        if (saveUploadedFilesToDisk) {
            File file = getFile(filename);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(body, start, length);
            } finally {
                out.close();
            }
            part = new PartOnDisk(headers, file);
        } else {
            byte[] b = new byte[length];
            System.arraycopy(body, start, b, 0, length);
            part = new PartInMemory(headers, new ByteArrayInputStream(b), length);
        }
        // A name sent with one file maps to its Part; a second file under that name turns the
        // entry into a Vector of Parts.
        Object previous = parts.get(name);
        if (previous instanceof Part) {
            Vector v = new Vector();
            v.add(previous);
            v.add(part);
            parts.put(name, v);
        } else if (previous instanceof Vector) {
            ((Vector) previous).add(part);
        } else {
            parts.put(name, part);
        }
    }

    private File getFile(String filename) throws MultipartException {
        File file = new File(uploadDirectory, filename);
        if (file.exists() && !allowOverwrite) {
            if (!silentlyRename)
                throw new MultipartException("file " + file + " already exists");
            // A dot at 0 counts as no extension: "a.txt" becomes "a_1.txt" and ".cfg" becomes
            // ".cfg_1". The first free number is taken.
            int dot = filename.lastIndexOf('.') > 0 ? filename.lastIndexOf('.') : filename.length();
            for (int i = 1; file.exists(); i++)
                file = new File(uploadDirectory, filename.substring(0, dot) + "_" + i + filename.substring(dot));
        }
        return file;
    }

    /** Headers named in lower case, plus the name and filename (without its path) of the content disposition. */
    private Hashtable getHeaders(String text) {
        Hashtable headers = new Hashtable();
        StringTokenizer lines = new StringTokenizer(text, "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            int colon = line.indexOf(':');
            if (colon > 0)
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        String disposition = (String) headers.get("content-disposition");
        StringTokenizer params = new StringTokenizer(disposition != null ? disposition : "", ";");
        while (params.hasMoreTokens()) {
            String param = params.nextToken().trim();
            int eq = param.indexOf('=');
            if (eq < 0)
                continue;
            String key = param.substring(0, eq).trim().toLowerCase();
            String value = param.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                value = value.substring(1, value.length() - 1);
            if (key.equals("filename"))
                value = value.substring(Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\')) + 1);
            if (key.equals("name") || key.equals("filename"))
                headers.put(key, value);
        }
        return headers;
    }

    private String getBoundary(String contentType) throws MultipartException {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data"))
            throw new MultipartException("not a multipart/form-data message: " + contentType);
        int i = contentType.toLowerCase().indexOf("boundary=");
        if (i < 0)
            throw new MultipartException("no boundary in " + contentType);
        // 9 is the length of "boundary=". The value ends at the next ';' and loses its quotes.
        String boundary = contentType.substring(i + 9);
        if (boundary.indexOf(';') >= 0)
            boundary = boundary.substring(0, boundary.indexOf(';'));
        boundary = boundary.trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() >= 2)
            boundary = boundary.substring(1, boundary.length() - 1);
        return boundary;
    }

    /** Reads the message, refusing it once it is larger than the limit. */
    private byte[] read(InputStream in, int contentLength) throws IOException, MultipartException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 8192);
        byte[] buf = new byte[8192];
        int r;
        // A contentLength below 0 reads to the end of the stream; otherwise no more than the bytes
        // still missing are asked for. A stream that ends early just yields a shorter body.
        while ((contentLength < 0 || out.size() < contentLength)
                && (r = in.read(buf, 0, contentLength < 0 ? buf.length : Math.min(buf.length, contentLength - out.size()))) > 0) {
            out.write(buf, 0, r);
            // The running total is checked on every chunk, so a missing or false length still
            // reads at most one buffer past the limit.
            if (out.size() > maxUploadSize)
                throw new MultipartException("upload over the limit of " + maxUploadSize + " bytes");
        }
        if (log.isDebugEnabled())
            log.debug("multipart message of " + out.size() + " bytes");
        return out.toByteArray();
    }

    /** The position of pattern (from its offset skip) in data at or after from, -1 if absent. */
    private static int indexOf(byte[] data, byte[] pattern, int skip, int from) {
        // skip drops a prefix of the pattern: with "\r\n--AB" and skip 2, "--AB" is matched.
        int n = pattern.length - skip;
        for (int i = from; i + n <= data.length; i++) {
            int j = 0;
            while (j < n && data[i + j] == pattern[skip + j])
                j++;
            if (j == n)
                return i;
        }
        return -1;
    }
}

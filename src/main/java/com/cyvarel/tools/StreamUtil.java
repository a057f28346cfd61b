package com.cyvarel.tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.List;
import java.util.Vector;

/**
 * <code>StreamUtil</code> provides helper methods for converting
 * stream to itself one to another format including
 * string instances and vice versa.
 * All methods of the StreamUtil are thread-safe.
 */
public class StreamUtil
{
    /**
     * Gets all data bytes from specified input stream
     *
     * @param is the input stream to read
     * @return all bytes in the input stream
     * @throws IOException if an exception occur
     */
    public static byte[] getBytes(InputStream is) throws IOException
    {
        // Reads to end of stream and leaves it open.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int l;
        while((l = is.read(b)) != -1)
            bos.write(b, 0, l);

        return bos.toByteArray();
    }

    /**
     *  Returns a list of byte arrays of 32 KB each; the last block is
     *  trimmed to the remaining data
     * @param is InputStream the stream to put inside the list
     * @throws IOException if a read error occurs
     * @return a list of byte[]
     */
    public static List getBytesInBlocks(InputStream is) throws IOException {
        if (is == null) {
            throw new IllegalArgumentException("InputStream was null");
        }

        int read = 0;
        int size = 0;
        Vector array = new Vector();

        // Every block except the last is a full 32768 bytes. Example: 70000 bytes give 32768,
        // 32768 and 4464.
        byte[] audio = new byte[32 * 1024];
        read = is.read(audio);

        while (read > 0) {
            size += read;
            if (size == audio.length) {
                // The full array goes into the list itself, so a new one must be allocated before
                // reading on.
                array.add(audio);
                audio = new byte[32 * 1024];
                size = 0;
            }
            // Reads into the free space of the current block, so short reads still fill blocks
            // completely.
            read = is.read(audio, size, audio.length - size);
        }

        if (size > 0) {
            if (size < audio.length) {
                // The last block is trimmed so getArrayListSize returns the exact byte count.
                byte[] temp = new byte[size];

                System.arraycopy(audio, 0, temp, 0, size);

                audio = temp;
            }

            array.add(audio);
        }

        return array;
    }

    /**
     * Sums the lengths of the byte arrays. Returns -1 if any element is not a byte[], and 0 for an
     * empty list.
     */
    public static int getArrayListSize(List list) {
        int size = 0;

        for (int i = 0; i < list.size(); ++i) {
            Object obj = list.get(i);

            if (!(obj instanceof byte[])) {
                return -1;
            }

            size += ((byte[])obj).length;
        }

        return size;
    }

    /**
     * Gets data bytes from the specified reader as string.
     * The returned string contains all characters of the Reader.
     *
     * @param r the reader to read
     * @return all bytes in the reader as string
     * @throws IOException if an exception occur
     */
    public static String getString(Reader r) throws IOException
    {
        // The reader is read to the end and is not closed.
        BufferedReader br = new BufferedReader(r);
        StringBuffer buff = new StringBuffer();
        char[] c = new char[4096];
        int l;
        while((l = br.read(c)) != -1)
            buff.append(c, 0, l);
        return buff.toString();
    }

    /**
     * Gets all data bytes from specified input stream
     *
     * @param is the input stream to read
     * @param charSet the name of the character set used in the data, e.g. "UTF-8"
     *                or "ISO-8859-1". Can be null if using default charset.
     * @return all bytes in the input stream
     * @throws IOException if an exception occur
     */
    public static String getString(InputStream is, String charSet) throws IOException
    {
        Reader r;
        // A null or empty name uses the platform default charset. An unknown name makes
        // InputStreamReader throw UnsupportedEncodingException.
        if(charSet != null && charSet.length() > 0)
            r = new InputStreamReader(is, charSet);
        else
            r = new InputStreamReader(is);

        return getString(r);
    }

    /**
     * Gets all data bytes from specified input stream.
     * The returned string contains all characters of the InutStream.
     * Note that if the byte array is not String convertible, the returned
     * string might not contain all characters of the byte array.
     *
     * @param is the input stream to read
     * @return all bytes in the input stream
     * @throws IOException if an exception occur
     */
    public static String getString(
            InputStream is) throws IOException
    {
        return StreamUtil.getString(is, null);
    }

    /**
     * Returns a input stream using the specified byte array.
     *
     * @param b the byte array
     * @return the InputStream using the byte array
     */
    public static InputStream getInputStream(byte[] b)
    {
        return new ByteArrayInputStream(b);
    }

    /**
     * Converts and copies a stream to another stream.
     *
     * @param source the source stream to read
     * @param dest the destination stream to copy to
     * @throws IOException if an exception occur
     */
    public static void convert(
            InputStream source,
            OutputStream dest) throws IOException
    {
        byte[] buf = new byte[4096];
        int n;
        // Neither stream is closed, and dest is not flushed.
        while((n = source.read(buf)) > -1)
            dest.write(buf, 0, n);
    }


    /**
     * Stores a inputStream in a file
     * This method uses <code>FileOutputStream</code>on the specified destFile and calls the
     * <code>convert()</code> method.
     * This method does not close the specified input stream
     *
     * @param destFile File the file where the content of the inputstream will be stored
     * @throws IOException if an exception occur
     */
    public static void storeStreamInFile(
            InputStream is,
            File destFile) throws IOException
    {
        // Creates or truncates destFile.
        FileOutputStream fos = new FileOutputStream(destFile);
        StreamUtil.convert(is, fos);
        fos.flush();
        fos.close();
    }


    /**
     * Copies a file to a specified OutputStream
     * This method uses <code>FileInputStream</code>on the specified file.
     * This method does not close the specified OutputStream
     *
     * @param fromFile the file used to convert to the OutputStream
     * @param toOutputStream the destination stream to copy to
     * @throws IOException if an exception occur
     */
    public static void putFileInStream(
            File fromFile,
            OutputStream toOutputStream) throws IOException
    {
        //1. opens the file with a FileInputStream to be used for reading the file
        FileInputStream fis = new FileInputStream(fromFile);

        //2. copies the file to the output stream, one buffer at a time
        byte[] buf = new byte[1024];
        int l=0;
        // toOutputStream is neither flushed nor closed here.
        while((l = fis.read(buf,0,buf.length)) != -1)
            toOutputStream.write(buf,0,l);

        //3. close the input stream
        fis.close();

    }

}

/*
 * Helpers for servlets: they pick a response content type from a file name, serve a file or byte
 * array with conditional-GET handling through If-Modified-Since and Last-Modified, read a request
 * parameter with a fallback, and read a whole POST body into memory. The path for a file is
 * serveFile, then setContentType, then serveBytes, which consults getIfModified and
 * setLastModified. The static date formatter is shared state: the static initializer puts it in
 * GMT before first use, and the format and parse calls here lock on it because SimpleDateFormat is
 * not thread-safe.
 */
package com.cyvarel.tools.http;

import com.cyvarel.tools.ClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpServletUtil
{
    /**
     * Pattern for HTTP dates such as "Sun, 06 Nov 1994 08:49:37 GMT"; the English locale keeps day
     * and month names parseable whatever the server's default locale is.
     */
    public static  SimpleDateFormat gmtDateFormat =
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);

    /**
     * Matches by suffix after trimming and lower-casing, so " Report.PDF " yields application/pdf;
     * unknown or null names fall back to application/octet-stream, and a null response means
     * nothing is set.
     */
    public static void setContentType(String filename,HttpServletResponse response)
    {
        if (filename != null)
        {
            filename = filename.trim().toLowerCase();
        }

            String ct = "application/octet-stream";

            if (filename == null)
            {
                ct = "application/octet-stream";
            }
            else if (filename.endsWith("html") || filename.endsWith("htm"))
            {
                ct = "text/html";
            }
            else if (filename.endsWith(".txt") || filename.endsWith(".properties") ||
                    filename.endsWith(".err") || filename.endsWith(".log"))
            {
                ct =  "text/plain";
            }
            else if (filename.endsWith(".ai") || filename.endsWith(".eps") ||
                    filename.endsWith(".ps")) {
                ct = "text/postscript";
            }
            else if (filename.endsWith(".jpg") || filename.endsWith(".jpeg") ||
                    filename.endsWith(".jpe")) {
                ct =  "image/jpeg";
            }
            else if (filename.endsWith(".gif")) {
                ct =  "image/gif";
            }
            else if (filename.endsWith(".bin")) {
                ct =  "application/octet-stream";
            }
            else if (filename.endsWith(".rtf")) {
                ct =  "application/rtf";
            }
            else if (filename.endsWith(".pdf")) {
                ct =  "application/pdf";
            }
            else if (filename.endsWith(".doc")) {
                ct =  "application/msword";
            }
            else if (filename.endsWith(".zip")) {
                ct =  "application/zip";
            }
            else if (filename.endsWith(".wav")) {
                ct =  "audio/x-wav";
            }
            else if (filename.endsWith(".gsm")) {
                ct =  "audio/x-gsm";
            }
            else if (filename.endsWith(".js")) {
                ct = "application/x-javascript";
            }
            else if (filename.endsWith(".mpe") || filename.endsWith(".mpg") ||
                                    filename.endsWith(".mpeg")) {
                ct = "video/mpeg";
            }
            else if (filename.endsWith(".qt") ||  filename.endsWith(".mov")) {
                ct =  "video/quicktime";
            }

            if(response != null){
                response.setContentType(ct);
            }

    }



    /**
     * Unlike the String overload, a null file with a null response throws, since the response is
     * used directly here.
     */
    public static void setContentType(File file,HttpServletResponse response)
    {
        if(file == null)
        {
            response.setContentType("application/octet-stream");
            return;
        }

        setContentType(file.getName(),response);
    }



    public static void serveFile(String filename, HttpServletRequest request, HttpServletResponse response)
                throws IOException
    {
        serveFile(new File(filename),request,response);
    }

    /**
     * The whole file is read into memory; the content type is set first so that serveBytes keeps
     * it instead of applying its default.
     */
    public static void serveFile(File f, HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        setContentType(f,response);
        serveBytes(ClientUtil.bytesOfFile(f),new Date(f.lastModified()),request,response);
    }



    static {
        // Runs after the formatter field initializer above, so the time zone is set before any
        // method can format or parse.
        init();
    }

    public static void init()
    {
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }


    public static void serveBytes(byte[] b, Date lastModDate, HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        // Null or empty content returns at once, with no body, no Last-Modified and no 304 status.
        if (b == null || b.length == 0)
            return;

        boolean modified = true;

        Date ifmod = getIfModified(request);

        // HTTP dates have no milliseconds
        if ( ifmod != null && ifmod.getTime() / 1000 >= lastModDate.getTime() / 1000) {
                // Both times are truncated to whole seconds: a file modified at 12:00:00.750 and a
                // header of 12:00:00 compare equal, so the client gets 304 with no body.
                modified = false;
        }

        if (modified) {
            // The octet-stream default applies only when no type was set earlier.
            if (response.getContentType() == null)
                response.setContentType("application/octet-stream");
            setLastModified(response, lastModDate);

            response.getOutputStream().write(b);
        }
        else {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        }
    }




    public static Date getIfModified(HttpServletRequest req)
    {
        String ifmodsince = null;

        // A missing or unparseable header yields null, which serveBytes treats as modified; parse
        // failures are printed, not thrown.
        if ((ifmodsince = req.getHeader("If-Modified-Since")) != null) {
            try {
                synchronized (gmtDateFormat) { return gmtDateFormat.parse(ifmodsince); }
            }
            catch(Exception e) {
                System.err.println(
                    "HttpServer: ParseException: ifmodsince="
                    + ifmodsince + "\n\texc=" + e);
            }
        }

        return null;
    }

    public static void setLastModified(HttpServletResponse response, Date d)
    {
       String s;
       synchronized (gmtDateFormat) { s = gmtDateFormat.format(d); }
       response.setHeader("Last-Modified",s);
    }



    public static String getParameter(HttpServletRequest req, String name, String def)
    {
        String s = req.getParameter(name);
        if (s == null) {
            s = def;
        }

        return s;
    }

    /**
     * read in the entire contents of the http POST body
     * @param req The HTTP request
     * @return the POST content as a byte[]
     * @exception IOException  Thrown if unable to read in entire POST content
     */
    public static byte[] getPostBody( HttpServletRequest req )
        throws IOException
    {
        int contentLength = req.getContentLength();
        InputStream inputStream = req.getInputStream();

        // A missing length (-1) or zero length is rejected, so chunked bodies without
        // Content-Length cannot be read here.
        if ( contentLength <= 0 )
            throw new IOException( "Content-Length param <=0 in POST request" );

        // Initial capacity is capped at 32 KB so a large declared length does not allocate
        // everything up front.
        ByteArrayOutputStream content = new ByteArrayOutputStream( Math.min( contentLength, 32768 ) );
        byte[] buf = new byte[1024];
        int bytesin = 0,
            r = 0;

        while ( bytesin != contentLength ) {
            // Never asks for more than the remaining declared bytes: for a length of 2500 the
            // reads request 1024, 1024 and then 452.
            r = inputStream.read( buf, 0, Math.min( contentLength - bytesin, buf.length ) );
            if ( r == -1 )
                break;
            content.write( buf, 0, r );
            bytesin += r;
        }

        // Reached only when the stream ends early; the loop otherwise stops at exactly
        // Content-Length.
        if ( bytesin != contentLength ) {
            throw new IOException( "unexpected EOF while reading POST body" );
        }

        return content.toByteArray();
    }
}

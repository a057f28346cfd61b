/*
 * Relays each request to one fixed upstream host and port over a raw socket and copies the answer
 * back. buildHeader rewrites the request as HTTP/1.0 to the configured URI and query string.
 * service sends that text and the client's body, then uses readLine to parse the upstream status
 * line and headers, and finally streams the body to the response. init must resolve the host
 * before any request.
 */
package com.cyvarel.tools.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForwardServlet extends HttpServlet{

String forwardHost;
int forwardPort;
String forwardURI;

/**
 * Resolved once in init, so each request connects without a new lookup; service only reads it.
 */
InetAddress forwardHostIP;

public void init(ServletConfig config) throws ServletException{
super.init(config);

forwardHost = getInitParameter("ForwardHost");
try{
    // Integer.parseInt also throws NumberFormatException on null, so a missing ForwardPort ends
    // here too.
    forwardPort = Integer.parseInt(getInitParameter("ForwardPort"));
    }
    catch(NumberFormatException e){
        throw new ServletException("Port is not a number: "+ getInitParameter("ForwardPort"));
    }
    forwardURI = getInitParameter("ForwardURI");
    
    try{
        forwardHostIP = InetAddress.getByName(forwardHost);
    }
    catch(UnknownHostException ue){
        throw new ServletException("Unknown Host: "+ forwardHost);
    }
    }
    
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
    // Opens a new socket for each request; the Connection: close header from buildHeader lets the
    // upstream end its answer by closing it.
    Socket s = new Socket(forwardHostIP, forwardPort);
    OutputStream os = s.getOutputStream();
    
        //write out the header
        String h = buildHeader(req);
        os.write(h.getBytes());
        if(req.getContentLength() > 0){
            InputStream is = req.getInputStream();
            if(is != null) {
                int len = 0;
                // The buffer holds the declared length, and the loop copies until read returns -1
                // or 0, so a body shorter than declared also ends.
                byte[] temp = new byte[req.getContentLength()];
                while((len = is.read(temp)) > 0) {
                    os.write(temp, 0, len);
                }
            }
        }
        // Flushes so the upstream has the whole request before the answer is awaited.
        os.flush();
        
        InputStream is = s.getInputStream();
        
        String header;
        //first line will contain the HTTP result code.
        header = readLine(is);
        if(header == null) {
            s.close();
            throw new IOException("no answer from " + forwardHost + ":" + forwardPort);
        }
        int ix1, ix2;
        // For the status line "HTTP/1.0 404 Not Found", ix1 becomes 8 and httpv "HTTP/1.0", then
        // ix1 is 9, ix2 12, code 404 and msg "Not Found".
        ix1 = header.indexOf(" ");
            String httpv = header.substring(0, ix1++);
            
            ix2 = header.indexOf(" ", ix1);
            int code;
            try{
            code= Integer.parseInt(header.substring(ix1, ix2++));
            }
            catch(NumberFormatException e){
                code = 500;
            }
            String msg = header.substring(ix2).trim();
            if(code != 200) {
                res.setStatus(code, msg);
            }
            int contentlength = -1;
            HashSet names = new HashSet();
            //now read all HTTP headers until an empty line
            while((header = readLine(is)) != null && !header.equals("")) {
                ix1 = header.indexOf(":");
                String key = header.substring(0, ix1++);
                String value = header.substring(ix1).trim();
                
                if(key.equalsIgnoreCase("Content-length")) {
                    try {
                        // An unparsable value leaves -1, and the body is then read to the end of
                        // the stream.
                        contentlength = Integer.parseInt(value);
                        
                    } catch(NumberFormatException e) {
                    }
                }
                // the connection to the upstream is not the client's
                if(!key.equalsIgnoreCase("Connection") && !key.equalsIgnoreCase("Transfer-Encoding")) {
                    // the first of a name replaces the container's own (Date), a repeated one (Set-Cookie) is added
                    if(names.add(key.toLowerCase())) res.setHeader(key, value);
                    else res.addHeader(key, value);
                }
            }
            //now copy the body as bytes: all of Content-Length, or till the end
            OutputStream out = res.getOutputStream();
            byte[] temp = new byte[8192];
            int r, total = 0;
            // With Content-Length 10000, the reads ask for 8192 bytes, then min(8192, 1808) =
            // 1808, and stop at total 10000; with -1 they run until read returns -1.
            while((contentlength < 0 || total < contentlength)
                    && (r = is.read(temp, 0, contentlength < 0 ? temp.length : Math.min(temp.length, contentlength - total))) > 0){
                out.write(temp, 0, r);
                total += r;
            }
            os.close();
            is.close();
            s.close();
    }

    /**
     * Reads a header line of the answer (ISO-8859-1, without its CRLF).
     *
     * @return the line, null at the end of the stream
     */
    private String readLine(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while((c = is.read()) != -1 && c != '\n') {
            if(c != '\r')
                sb.append((char) c);
        }
        // A last line without a newline is still returned; null comes only when the stream ends
        // before any byte.
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }
        
    /**
     * With method GET, forwardURI /app and query a=1, the first line is "GET /app?a=1 HTTP/1.0".
     */
    public String buildHeader(HttpServletRequest req ){
    StringBuffer sb = new StringBuffer();
    sb.append(req.getMethod()).append(" ").append(forwardURI);
    if(req.getQueryString() != null){
            sb.append("?").append(req.getQueryString());
        }
        sb.append(" HTTP/1.0\r\n"); // HTTP/1.0: the upstream closes the connection after a whole, unchunked answer
        
        //next, write out all the headers.
        Enumeration e = req.getHeaderNames();
        while(e.hasMoreElements()){
            String name = (String) e.nextElement();
            // The client's own connection handling is dropped, and Connection: close is appended
            // after the loop instead.
            if(name.equalsIgnoreCase("Connection") || name.equalsIgnoreCase("Keep-Alive"))
                continue;
            sb.append(name).append(": ").append(req.getHeader(name)).append("\r\n");
        }
        sb.append("Connection: close\r\n");
        // The empty line ends the header block, and service writes the body right after it.
        sb.append("\r\n");
        return sb.toString();
    }
        
}

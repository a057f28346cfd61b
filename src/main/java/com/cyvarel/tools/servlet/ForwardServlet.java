package com.cyvarel.tools.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForwardServlet extends HttpServlet{

String forwardHost;
int forwardPort;
String forwardURI;

InetAddress forwardHostIP;

public void init(ServletConfig config) throws ServletException{
super.init(config);

forwardHost = getInitParameter("ForwardHost");
try{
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
    Socket s = new Socket(forwardHostIP, forwardPort);
    OutputStream os = s.getOutputStream();
    
        //write out the header
        String h = buildHeader(req);
        os.write(h.getBytes());
        if(req.getContentLength() > 0){
            InputStream is = req.getInputStream();
            if(is != null) {
                int len = 0;
                byte[] temp = new byte[req.getContentLength()];
                while((len = is.read(temp)) > 0) {
                    os.write(temp, 0, len);
                }
            }
        }
        os.flush();
        
        InputStream is = s.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        
        String header;
        //first line will contain the HTTP result code.
        header = br.readLine();
        int ix1, ix2;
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
            //now read all HTTP headers until an empty line
            while(!(header = br.readLine()).equals("")) {
                ix1 = header.indexOf(":");
                String key = header.substring(0, ix1++);
                String value = header.substring(ix1).trim();
                
                if(key.equalsIgnoreCase("Content-length")) {
                    try {
                        contentlength = Integer.parseInt(value);
                        
                    } catch(NumberFormatException e) {
                    }
                }
                res.setHeader(key, value);
            }
            //now we should read the rest of the data
            //we assume text response
            PrintWriter out = res.getWriter();
            if(contentlength > 0) {
                char[] temp = new char[contentlength];
                int r;
                while((r = br.read(temp)) > 0){
                    out.write(temp, 0, r);
                }
                
            }
            else {
                //read till the end.
                char[] temp = new char[1000];
                int r;
                while((r = br.read(temp)) > 0){
                    out.write(temp, 0, r);
                }
            }
            os.close();
            br.close();
            s.close();
    }
        
    public String buildHeader(HttpServletRequest req ){
    StringBuffer sb = new StringBuffer();
    sb.append(req.getMethod()).append(" ").append(forwardURI);
    if(req.getQueryString() != null){
            sb.append("?").append(req.getQueryString());
        }
        sb.append(" ").append(req.getProtocol()).append("\r\n"); //should we copy the HTTP version?
        
        //next, write out all the headers.
        Enumeration e = req.getHeaderNames();
        while(e.hasMoreElements()){
            String name = (String) e.nextElement();
            sb.append(name).append(": ").append(req.getHeader(name)).append("\r\n");
        }
        sb.append("\r\n");
        return sb.toString();
    }
        
}

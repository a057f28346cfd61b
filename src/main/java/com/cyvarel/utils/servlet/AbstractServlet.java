package com.cyvarel.utils.servlet;

import com.cyvarel.tools.HtmlUtil;
import com.cyvarel.tools.http.HttpMultipartMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
Use to develop Cyvarel server application
class.  The class extends javax.servlet.http.HttpServlet.
<p>
Sub-Class only need to use the public method:
addController() to add a controller
removeController() to remove a controller
to comply with Cyvarel Controller/Hanlder structure
*/
public class AbstractServlet extends HttpServlet{

    protected static Logger log = Logger.getLogger ("cyvarel.servlet");

    /**
    * Holds all controllers.
    */
    private Hashtable hControllers;

    public AbstractServlet(){
    }
    /**
    * Servlet init
    * @throws ServletException if the servlet cannot be initialized
    */
    public void init()
    throws ServletException {
        super.init();
        // Subclasses must call super.init() before addController, since the table does not exist
        // until here.
        hControllers = new Hashtable();
    }

    /**
    * Servlet destroy
    */
    public void destroy(){
        // The null check makes a second destroy, or one after a failed init, do nothing.
        if(hControllers!=null){
            Enumeration e = hControllers.elements();
            while(e.hasMoreElements()){
                ((AbstractController)e.nextElement()).destroy();
            }
            hControllers.clear();
            hControllers = null;
        }
    }

    /**
    * service method
    * @param request the servlet request
    * @param response the servlet response
    * @throws ServletException if there is a Servlet Exception
    * @throws IOException if there is an IO Exception
    */
    public void service( HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        // make sure that the char encoding is set
        if(log.isDebugEnabled())log.debug( new StringBuffer().append("Initial Character Encoding of the request: ").append(request.getCharacterEncoding()).toString());
        // This must happen before any parameter is read, because the encoding has no effect once
        // the body has been parsed.
        request.setCharacterEncoding("UTF-8");
        String path = request.getServletPath();
        // include the path info, if any
        String pathinfo = request.getPathInfo();
        // For example, servlet path "/app" and path info "/upload" give the key "/app/upload".
        if( pathinfo != null )
        {
            path = new StringBuffer().append(path).append(pathinfo).toString();
        }
        // controllers are registered under the full path
        AbstractController c = (AbstractController) hControllers.get(path);

        if( c == null )
        {
            log.error(new StringBuffer().append("Controller not Found for path: ").append(path).toString());

            response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("controller not found for ").append(path).toString());
            return;
        }

        try
        {
            String type = request.getContentType();
            // Only a POST whose content type starts with multipart/form-data, in any case, gets a
            // parsed message. Parsing happens inside the try, so its failures become 500.
            if (request.getMethod().equalsIgnoreCase("POST") && type != null && type.toLowerCase().startsWith("multipart/form-data"))
                c.service(request, response, new HttpMultipartMessage(request, getMaxUploadSize()));
            else
            c.service(request, response);
        }
        catch( RuntimeException re )
        {
            log.error("AbstractServlet.service: RuntimeException",re);
            // An error page can be sent only while the response is uncommitted.
            if(!response.isCommitted()){
                response.sendError(500, HtmlUtil.replaceBR(re.toString()));
            } else {
                log.warn("AbstractServlet: Response Already Commited.");
            }
        }
        catch( Throwable e )
        {
            log.error("AbstractServlet.service: Throwable",e);
            if(!response.isCommitted()){
                response.sendError(500, HtmlUtil.replaceBR(e.toString()));
            } else {
                log.warn("AbstractServlet: Response Already Commited.");
            }
        }
    }

    /**
     * Looks up the controller like service() but calls its doPost directly, with no content-type
     * check.
     */
    public void doPost( HttpServletRequest request, HttpServletResponse response, HttpMultipartMessage m) throws IOException, ServletException
    {
        String path = request.getServletPath();

        String pathinfo = request.getPathInfo();
        if( pathinfo != null )
        {
            path = new StringBuffer().append(path).append(pathinfo).toString();
        }

        AbstractController c = (AbstractController)hControllers.get(path);
        if( c == null )
        {
            log.error(new StringBuffer().append("Controller not Found for path: ").append(path).toString());
            response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("controller not found for ").append(path).toString());
            return;
        }

        try
        {
            c.doPost(request, response, m);
        }
        catch( RuntimeException re )
        {
            log.error("AbstractServlet.service: RuntimeException",re);
            if(!response.isCommitted()){
                response.sendError(500, HtmlUtil.replaceBR(re.toString()));
            } else {
                log.warn("AbstractServlet: Response Already Commited.");
            }
        }
        catch( Throwable e )
        {
            log.error("AbstractServlet.service: Throwable",e);
            if(!response.isCommitted()){
                response.sendError(500, HtmlUtil.replaceBR(e.toString()));
            } else {
                log.warn("AbstractServlet: Response Already Commited.");
            }
        }
    }

    /**
    * @return the largest multipart POST accepted (init parameter maxUploadSize), -1 for the default
    */
    protected int getMaxUploadSize()
    {
        String max = getInitParameter("maxUploadSize");
        // A non-numeric value throws NumberFormatException; called from service(), it ends as a
        // 500.
        return max != null ? Integer.parseInt(max.trim()) : -1;
    }

    public void addController( String key_path, AbstractController c) throws ServletException
    {
        // The key must equal servlet path plus path info exactly. The same key replaces the
        // earlier controller, and a null key or controller throws.
        hControllers.put(key_path, c);
    }

    public void removeController( String key_path ) throws ServletException
    {
        hControllers.remove(key_path);
    }
}

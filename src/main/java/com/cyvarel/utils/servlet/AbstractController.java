package com.cyvarel.utils.servlet;

import com.cyvarel.tools.http.HttpMultipartMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
Implements a Servlet controller that compares the request using Comparators with a list
	of ActionHandler and binds the one that corresponds to the request.
<p>
All ActionHandler are added to the controller using  addActionHandler(Comparator, ActionHandler)
	which bind a ActionHandler to the correponding Comparator.
<p>
Depending on the type of HTTP request, the controller call an ActionHandler that was binded
	using addGetActionHandler or addPostActionHandler.
*/
public class AbstractController
{
    /**Logger for the utils Cyvarel*/
    protected static Logger log = Logger.getLogger ("cyvarel.servlet");
	/** The servlet which the controller belongs to*/
	protected HttpServlet servlet;

	/** Hashtable containing a set of request comparators and Get ActionHandler.
	DO NOT PUT A GET HANDLER FOR MULTIPART REQUEST HERE!
	USE A GENERIC HANDLER THAT HANDLE BOTH GET AND POST.*/
	private Hashtable getHandlers;

	/** Hashtable containing a set of request comparators and POST ActionHandler*/
	private Hashtable postHandlers;


	/**Constructor
	*@param   s the servlet to be binded to this controller
	**/
	public AbstractController(HttpServlet s)
	{
		super();
		this.servlet = s;
		// init() runs from the constructor, so in a subclass override the subclass field
		// initializers have not run yet. Its ServletException is only logged, so construction
		// still succeeds.
		try{
		   this.init();
		} catch (ServletException se){
		   log.error("Could not start controller: ",se);
		}
	}

	/**
	 * Creates the handler tables. An override must call super.init(), or every add and dispatch
	 * fails on a null table.
	 */
	public void init()
	throws ServletException
	{
		getHandlers = new Hashtable();
		postHandlers = new Hashtable();
	}

	public void destroy()
	{
		//To be implemented by subclass.
	}

	public ServletConfig getServletConfig()
	{
		return servlet.getServletConfig();
	}

	public ServletContext getServletContext()
	{
		return servlet.getServletContext();
	}

	/**
		A service server. Analyzes the request and
		runs the appropriate method.
		@param request the servlet request
		@param response the servlet response
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
	*/
	public void service( HttpServletRequest request, HttpServletResponse response, HttpMultipartMessage m ) throws IOException, ServletException
	{

		String method = request.getMethod();
		
		// Method names are compared case-insensitively; anything other than GET or POST gets 501.
		if (method.equalsIgnoreCase("GET")) {
			doGet(request, response);
		} else if (method.equalsIgnoreCase("POST")){
			// The multipart message is passed on only when the caller supplied one.
			if (m != null) {
				doPost(request, response, m);
			} else {
				doPost(request, response);
			}
		} else {
			//Methods Not Implemented
			response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
		}
	}

		/**
		A service server. Analyzes the request and
		runs the appropriate method.
		@param request the servlet request
		@param response the servlet response
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
	*/
	public void service( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
	{
		service(request, response, null);
	}

	/**
		Implements the doGet to use the ActionHandler added to the controller using  addActionHandler(Comparator, ActionHandler)
			which is comparator over the request parameters.

		@param request the servlet request
		@param response the servlet response
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
	 */
	public void doGet( HttpServletRequest request, HttpServletResponse response )
	throws IOException, ServletException
	{
		// Hashtable key order is unspecified, so when several comparators match, the handler that
		// runs is arbitrary. Comparators in one table should be mutually exclusive.
		Enumeration cmps = getHandlers.keys();
		Comparator comparator;
		
		while (cmps.hasMoreElements()) {
			comparator = (Comparator)cmps.nextElement();						
			if (comparator.isTrue(request)) {
				ActionHandler handler = (ActionHandler)getHandlers.get(comparator);
				handler.service(request, response);
				// Only the first matching handler runs.
				return;
 			}
		}
		
		// No comparator matched, so the request gets 404.
		log.warn(new StringBuffer().append("doget.controller NOT FOUND for ").append(request.getRequestURI()).toString());
		response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("controller not found for ").append(request.getRequestURI()).toString());
	}

	/**
		Implements the doPost to use the ActionHandler added to the controller using  addActionHandler(Comparator, ActionHandler)
			which is comparator over the request parameters.
		@param request the servlet request
		@param response the servlet response <br>	
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
	 */
	public void doPost( HttpServletRequest request, HttpServletResponse response, HttpMultipartMessage m ) throws IOException, ServletException
	{

		Enumeration cmps = postHandlers.keys();
		Comparator comparator;
		while (cmps.hasMoreElements()) {
			comparator = (Comparator)cmps.nextElement();						
			// Comparators receive the multipart message so that MultipartFormComparator can match
			// on form fields.
			if (comparator.isTrue(request,m)) {
				ActionHandler handler = (ActionHandler)postHandlers.get(comparator);
				// The three-argument service is used only when a multipart message exists.
				if (m != null) {
					handler.service(request, response, m );
				} else {
					handler.service(request, response);
				}

				return;
			}
		}
		log.warn(new StringBuffer().append("dopost.controller NOT FOUND for ").append(request.getRequestURI()).toString());
		log.isDebugEnabled();
		response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("controller not found for ").append(request.getRequestURI()).toString());
	}
		/**
		Implements the doPost to use the ActionHandler added to the controller using  addActionHandler(Comparator, ActionHandler)
			which is comparator over the request parameters.
		@param request the servlet request
		@param response the servlet response <br>
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
	 */
	public void doPost( HttpServletRequest request, HttpServletResponse response )
	throws IOException, ServletException
	{
		doPost(request,response,null);
	}

	/**
		Add an handler to the GET and POST list. Will be called if the request matchs the comparator.
		@param cmp a Comparator
		@param h an Handler
	*/
	public void addActionHandler( Comparator cmp, ActionHandler h)
	{
		// Comparator does not override equals(Object), so keys match by identity. Re-adding the
		// same comparator object replaces its handler, and Hashtable.put rejects a null key or
		// handler.
		getHandlers.put(cmp, h);
		postHandlers.put(cmp, h);
	}

	/**
		Add an handler to the GET list. Will be called if the request matchs the comparator.
		@param cmp a Comparator
		@param h an Handler
	*/
	public void addGetActionHandler( Comparator cmp, ActionHandler h)
	{
		getHandlers.put(cmp, h);
	}
	/**
		Add an handler to the POST list. Will be called if the request matchs the comparator..
		@param cmp a Comparator
		@param h an Handler
	*/
	public void addPostActionHandler( Comparator cmp, ActionHandler h )
	{
		postHandlers.put(cmp, h);
	}

}

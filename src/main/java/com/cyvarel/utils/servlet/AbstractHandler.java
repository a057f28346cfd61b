package com.cyvarel.utils.servlet;

import com.cyvarel.tools.HtmlUtil;
import com.cyvarel.tools.http.HttpMultipartMessage;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
Implements a generic servlet handler
*/
public class AbstractHandler
implements ActionHandler
{
	/**Logger for the utils Cyvarel*/
	protected static Logger log = Logger.getLogger ("cyvarel.servlet");
	/**
	 * The context given at construction and returned by getServletContext().
	 */
	protected ServletContext context;
	/**
		Constructor
		@param servletContext the servlet context
	**/
	public AbstractHandler(ServletContext servletContext)
	{
		context = servletContext;
	}


	public void service( HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// Methods other than GET and POST are refused with 403.
		if( request.getMethod().equalsIgnoreCase("get") )
			doGet(request, response);
		else if( request.getMethod().equalsIgnoreCase("post") )
			doPost(request, response);
		else
			response.sendError( 403 );
	}
		
		/**
		Implements service to handle with requests.
		@param request the servlet request
		@param response the servlet response
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
		
		*/
	public void service( HttpServletRequest request, HttpServletResponse response, HttpMultipartMessage m) throws IOException, ServletException
	{
		// Without braces, the final else still pairs with the POST test, because the inner if
		// already has its own else.
		if( request.getMethod().equalsIgnoreCase("get") )
			doGet(request, response);
		else if( request.getMethod().equalsIgnoreCase("post") )
			
			if (m != null)
				doPost(request, response, m);
			else
				doPost(request, response);
		else
			response.sendError( 403 );
	}
	/**
		Send 403 error codes to the client.
		@param request the servlet request
		@param response the servlet response
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
		*/
	public void doGet( HttpServletRequest request, HttpServletResponse response )
	throws IOException, ServletException
	{
		// Default refusal; subclasses override the methods they support.
		response.sendError(403);
	}
	
		/**
		Send 403 error codes to the client.
		@param request the servlet request
		@param response the servlet response
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
		*/
	public void doPost( HttpServletRequest request, HttpServletResponse response )
	throws IOException, ServletException
	{
		response.sendError(403);
	}

		/**
		Send 403 error codes to the client.
		@param request the servlet request
		@param response the servlet response
		@param m the multipart message
		@throws ServletException if there is a Servlet Exception
		@throws IOException if there is an IO Exception
		*/
	public void doPost( HttpServletRequest request, HttpServletResponse response, HttpMultipartMessage m )
	throws IOException, ServletException
	{
		response.sendError(403);
	}
	/**
		Get the servlet context
		@return the servlet context
	*/
	public ServletContext getServletContext()
	{
		return context;
	}
	
	/**
	 * Send an error to the client and log the exception with log4j 
	 * @param response
	 * @param error_type
	 * @param message
	 * @throws IOException
	 */
	protected void sendError(HttpServletResponse response, int error_type, String message) throws IOException {
		log.error(message);    
		// sendError on a committed response throws IllegalStateException, so only the log entry is
		// written in that case.
		if (!response.isCommitted())
		{    
			response.sendError(error_type,HtmlUtil.replaceBR(message));
		} else {
			log.info(new StringBuffer().append("Response is already commited: message is ").append(message).toString());
		}
	}

	/**
	 * Send an error to the client and log the exception with log4j
	 * @param response
	 * @param error_type
	 * @param message
	 * @param e
	 * @throws IOException
	 */
	protected void sendError(HttpServletResponse response, int error_type, String message, Throwable e) throws IOException {
		log.error(message, e);
		
		if( !response.isCommitted() ){
	   	// Gives "message:" followed by the exception message, or only the exception message when
	   	// message is null or empty. A null exception message appears as "null".
	   	response.sendError(error_type, HtmlUtil.replaceBR(
	   		((StringUtils.isNotEmpty(message))?message+":":"") + e.getMessage())
	   		);
		} else {
			log.info(new StringBuffer().append("Response is already commited: message is ").append(message).toString());
		}
	}

}

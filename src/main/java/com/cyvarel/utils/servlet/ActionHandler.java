package com.cyvarel.utils.servlet;

import com.cyvarel.tools.http.HttpMultipartMessage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
Interface to execute different actions depending on the GET or POST HTTP
Request associated with the protocol. This interface will be used by the
Abstract Controller which is a Servlet controller podium.<br>
@see  AbstractController
*/

public interface ActionHandler {

/**
Implements a main entry point for all request
@param request the servlet request
@param response the servlet response
@throws IOException, ServletException
*/
public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;
/**
Implements a main entry point for all request in order to allow the use of
this object in two approach GET and POST. It also allows the use of the
MultipartForm message.
@param request the servlet request
@param response the servlet response
@param m the Form message
@throws IOException, ServletException
*/
public void service( HttpServletRequest request, HttpServletResponse response, HttpMultipartMessage m) throws IOException, ServletException;

/**
Implements actions for a GET HTTP Request
@param request the servlet request
@param response the servlet response
@throws IOException
@throws ServletException
*/
public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

/**
Implements actions for a POST HTTP Request
@param request the servlet request
@param response the servlet response
@throws IOException
@throws ServletException
*/
public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

}

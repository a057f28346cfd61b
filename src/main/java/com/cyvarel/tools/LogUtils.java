/*
 * Writes a servlet request's parameters, request attributes and session attributes to the
 * "cyvarel.tools" logger at debug level, one line per name.
 */
package com.cyvarel.tools;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * General logging methods suited for debugging and short-term logging needs.
 */
public class LogUtils
{
    private static Logger log = Logger.getLogger("cyvarel.tools");

    public static void printParams(HttpServletRequest request)
    {
        // getParameter logs only the first value of a multi-valued parameter.
        Enumeration e = request.getParameterNames();
        while(e.hasMoreElements())
        {
            String s = (String)e.nextElement();
            // The debug check is inside the loop, so names are always enumerated, but value
            // lookups and message building are skipped when debug is off.
            if(log.isDebugEnabled())
                log.debug("LogUtils.printParams: param: " + s + " - value: " + request.getParameter(s));
        }
    }

    public static void printAttributes(HttpServletRequest request)
    {
        Enumeration e = request.getAttributeNames();
        while(e.hasMoreElements())
        {
            String s = (String)e.nextElement();
            if(log.isDebugEnabled())
            log.debug("LogUtils.printAttributes: attribute: " + s + " - value: " + request.getAttribute(s));
        }
    }

    public static void printSessionAttributes(HttpServletRequest request)
    {
        // getSession() creates a session when none exists, so calling this or printAll can start
        // one.
        Enumeration e = request.getSession().getAttributeNames();
        while(e.hasMoreElements())
        {
            String s = (String)e.nextElement();
            if(log.isDebugEnabled())
            log.debug("LogUtils.printSessionAttributes: session attribute: " + s + " - value: " + request.getSession().getAttribute(s));
        }
    }

    public static void printAll(HttpServletRequest request)
    {
        // Logs in a fixed order: parameters, then request attributes, then session attributes.
        printParams(request);
        printAttributes(request);
        printSessionAttributes(request);
    }
}

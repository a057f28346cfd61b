package com.cyvarel.utils.servlet;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
Exception used byt the Broker framework. It encapsulates the original
Exception in order to help to retrace any occurred problem.
*/
public class CyvarelServletException
extends Exception
{
    /**
        The original exception that was thrown
    */
    private Exception e;

    /**
        Constructor
    */
    public CyvarelServletException()
    {
        super();
    }

    /**
        Constructor with a descriptive message
        @param s
    */
    public CyvarelServletException(String s)
    {
        super(s);
    }

    /**
        Constructor with the exception
        @param e1 the exception for future retrace
    */
    public CyvarelServletException(Exception e1)
    {
        // The wrapped exception is kept in its own field, not passed to super as the cause, so
        // getCause() stays null. The printStackTrace overrides below print it instead.
        super();
        e = e1;
    }

    /**
        Constructor with a descriptive message and the exception for future
        retrace
        @param s
        @param e1 the exception for future retrace
    */
    public CyvarelServletException(String s, Exception e1)
    {
        super(s);
        e = e1;
    }


    /**
        Print the stack trace
    */
    public void printStackTrace()
    {
        // The wrapped exception's trace is printed as a separate trace after this one.
        super.printStackTrace();

        if(e!=null)
            e.printStackTrace();
    }


    /**
        Print the stack trace
        @param s the output stream
        @see java.io.PrintStream#println
    */
    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
        if(e!=null)
            e.printStackTrace(s);
    }

    /**
        Print the stack trace
        @param s the output writter
        @see java.io.PrintWriter#println
    */
    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if(e!=null)
            e.printStackTrace(s);
    }

    /**
        Get the original exception
        @return the original exception
    */
    public Exception getPassedException()
    { return e; }
}

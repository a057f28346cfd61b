package com.cyvarel.broker.common;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Carries either a status code and message, or a wrapped exception. Each constructor leaves the
 * other fields null.
 */
public class BrokerException extends Exception {

    private String status_code;
    private String message;
    private Exception e;

    /**
     * Create a broker exception.
     * 
     * @param status_code code
     * @param message message
     */
    public BrokerException(String status_code, String message) {
        super();
        this.status_code = status_code;
        this.message = message;
    }

    /**
     * Create a broker exception wrapping an other existing exception.
     * 
     * @param e exception
     */
    public BrokerException(Exception e) {
        // The wrapped exception is not passed to Exception as its cause, so getCause returns null.
        // toString, getMessage and printStackTrace read it from this field instead.
        super();
        this.e = e;
    }

    /**
     * Returns the class name and the message associated with this exception.
     */
    public String toString() {
        if (e != null)
            return "BrokerException: " + e.toString();
        else
            return "BrokerException: status_code=" + status_code + ", message=" + message;
    }

    /**
     * Returns the message associated with this exception.
     */
    public String getMessage() {
        // With a wrapped exception, that exception's message is returned and the message field is
        // ignored.
        if (e != null)
            return e.getMessage();
        else
            return message;
    }

    /**
     * Returns the status associated with this exception.
     */
    public String getStatusCode() {
        // Null when the exception was built from a wrapped exception.
        return status_code;
    }

    /**
     * Print the stack trace.
     */

    public void printStackTrace() {

        super.printStackTrace();
        // The root cause is printed after this exception's own trace, to the same stream.
        if (e != null) {
            System.err.println("Root cause:");

            e.printStackTrace();
        }

    }

    /**
     * Print the stack trace.
     */
    public void printStackTrace(PrintWriter pw) {

        super.printStackTrace(pw);
        if (e != null) {
            pw.println("Root cause:");

            e.printStackTrace(pw);
        }

    }

    /**
     * Print the stack trace.
     */

    public void printStackTrace(PrintStream ps) {

        super.printStackTrace(ps);
        if (e != null) {
            ps.println("Root cause:");

            e.printStackTrace(ps);
        }

    }

}

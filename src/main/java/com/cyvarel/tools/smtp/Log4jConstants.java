package com.cyvarel.tools.smtp;

/**
 * Log4j constants for the smtp package
 */
public interface Log4jConstants {

    /**
     * Logger name shared by Queue and the SmtpSender thread messages.
     */
    public static final String LOG4J_CYVAREL_MODULES = "cyvarel.modules";
    public static final String LOG4J_SMTP = "smtp";

}

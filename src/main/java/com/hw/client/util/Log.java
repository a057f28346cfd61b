package com.hw.client.util;

import java.applet.Applet;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static logging of the client side, through log4j.
 * The level is a number: 0 prints warnings and errors, 1 adds info,
 * 2 adds debug and 3 adds trace. A higher level prints more.
 */
public class Log {

    /** Applet parameter that overrides the level given by the code */
    public static final String PARAM_LOG_LEVEL = "log_level";

    public static final int LEVEL_WARN  = 0;
    public static final int LEVEL_INFO  = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_TRACE = 3;

    private static final Logger logger = Logger.getLogger("com.hw.client");

    static {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
        }
        setLevel(LEVEL_WARN);
    }

    /**
     * Sets the level of the log.
     */
    public static void setLevel(int level) {
        Level l;
        if (level <= LEVEL_WARN) l = Level.WARN;
        else if (level == LEVEL_INFO) l = Level.INFO;
        else if (level == LEVEL_DEBUG) l = Level.DEBUG;
        else l = Level.TRACE;
        logger.setLevel(l);
    }

    /**
     * Sets the level from the applet parameter <code>log_level</code>,
     * else from <code>level</code>. The applet may be null.
     */
    public static void setLevel(Applet applet, int level) {
        if (applet != null) {
            try {
                String p = applet.getParameter(PARAM_LOG_LEVEL);
                if (p != null) level = Integer.parseInt(p.trim());
            } catch (NumberFormatException e) {
                // keep the level given by the code
            } catch (NullPointerException e) {
                // no applet stub yet
            }
        }
        setLevel(level);
    }

    public static boolean isInfoEnabled()  { return logger.isInfoEnabled(); }
    public static boolean isDebugEnabled() { return logger.isDebugEnabled(); }
    public static boolean isTraceEnabled() { return logger.isTraceEnabled(); }

    public static void trace(String s)              { logger.trace(s); }
    public static void debug(String s)              { logger.debug(s); }
    public static void info(String s)               { logger.info(s); }
    public static void warn(String s)               { logger.warn(s); }
    public static void warn(String s, Throwable e)  { logger.warn(s, e); }
    public static void error(String s)              { logger.error(s); }
    public static void error(String s, Throwable e) { logger.error(s, e); }
    public static void fatal(String s, Throwable e) { logger.fatal(s, e); }
}

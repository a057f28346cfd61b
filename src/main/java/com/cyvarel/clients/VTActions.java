/*
 * Constant strings, one per action, each holding exactly its own field name; classes implementing
 * the interface can use them unqualified.
 */
package com.cyvarel.clients;

/**
 * Defines Actions for VT
 */

public interface VTActions {
    /**
     * Interface fields are implicitly public, static and final, so these values cannot be
     * reassigned, and comparing a string with one of them by equals matches the same text as the
     * field name.
     */
    public static String ACTION_EMAIL_SEND = "ACTION_EMAIL_SEND";
    public static String ACTION_EMAIL_CANCEL = "ACTION_EMAIL_CANCEL";
    public static String ACTION_POWERED_BY = "ACTION_POWERED_BY";
    public static String ACTION_DETACH = "ACTION_DETACH";
    public static String ACTION_ATTACH = "ACTION_ATTACH";
    public static String ACTION_OPTIONS = "ACTION_OPTIONS";
    public static String ACTION_HELP = "ACTION_HELP";
    public static String ACTION_SHOW_ARCHIVE = "ACTION_SHOW_ARCHIVE";
    public static String ACTION_SAVE_AS = "ACTION_SAVE_AS";
    public static String ACTION_RSS = "ACTION_RSS";
    public static String ACTION_SUBSCRIBE = "ACTION_SUBSCRIBE";
    public static String ACTION_RSS_HELP = "ACTION_RSS_HELP";
    public static String ACTION_EXPAND_ALL = "ACTION_EXPAND_ALL";
    public static String ACTION_COLLAPSE_ALL = "ACTION_COLLAPSE_ALL";
    public static String ACTION_IMPORT = "ACTION_IMPORT";
    public static String ACTION_EXPORT = "ACTION_EXPORT";
    public static String ACTION_REFRESH = "ACTION_REFRESH";
    public static String ACTION_FILTER = "ACTION_FILTER";

}//end of interface VTActions

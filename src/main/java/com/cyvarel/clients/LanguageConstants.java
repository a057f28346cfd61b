package com.cyvarel.clients;

/**
 * Languages of the VT clients: the value of the applet parameter "language"
 * selects the locale of the "strings" resource bundle.
 */
public interface LanguageConstants {

    public static final String LANGUAGE_ENGLISH = "en";

    public static final String DEFAULT_LANGUAGE = LANGUAGE_ENGLISH;

    /** name of the resource bundle holding the texts of the clients */
    public static final String STRINGS_BUNDLE = "strings";
}

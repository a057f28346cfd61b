/*
 * Turns strings such as "fr_BE" or "de" into Locale objects, or returns a fallback for null or
 * malformed text.
 */
package com.cyvarel.tools;

import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleUtil
{
    public static Locale parseLocale(String str, Locale defaultLocale)
    {
        String lang = "";
        String country = "";
        if (str == null) return defaultLocale;
        str = str.trim();
        StringTokenizer st = new StringTokenizer(str, "_");
        if (st.hasMoreTokens())
            lang = st.nextToken();
        if (st.hasMoreTokens())
            country = st.nextToken();

        // Only a two-letter language with no country or a two-letter country passes, so "eng" or
        // "en_USA" yield the default; text after a second '_' is ignored.
        if(lang.length()==2 && (country.length()==0 || country.length()==2))
        {
            Locale locale = new Locale(lang, country);
            return locale;
        }
        return defaultLocale;
    }
    
    public  static Locale parseLocale(String str)
    {
        return parseLocale(str,new Locale("en","GB"));
    }
}

/*
 * Prepares text and dates for HTML pages by escaping characters as numeric entities, turning line
 * breaks into br tags, and formatting timestamps for a locale.
 */
package com.cyvarel.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil
{
    /**
     * encodes the specified string
     *
     */
    static public String htmlEncodeString(String str)
    {
        return htmlEncodeString(str, false);
    }


    /**
     * encodes the specified string .
     * @param str the str to encode
     * @param replaceCR if true will replace CR and LF chars by an html linebreak
     * @return the encoded string
     */
    static public String htmlEncodeString(String str, boolean replaceCR)
    {
        if(str == null)
            return null;

        StringBuffer sb = new StringBuffer(str);

        for(int i = 0 ; i < sb.length() ; i++)
        {
            // Letters, digits, space, comma and period stay unchanged, and any other char becomes
            // a three-digit decimal entity, e.g. '<' (60) gives "&#060;" and a newline gives
            // "&#010;"; chars above 255 all become "&#033;".
            char c = sb.charAt(i);
            if((c < 'a' || c > 'z') &&
                (c < 'A' || c > 'Z') &&
                (c < '0' || c > '9') &&
                c != ' ' && c != ',' && c != '.')
            {
                sb.setCharAt(i, '&');
                if(c < (char)0)
                    sb.insert(i+1, "#033;");
                else if(c < '\n')
                    sb.insert(i+1, "#00"+(int)c+";");
                else if(c < 'd')
                    sb.insert(i+1, "#0"+(int)c+";");
                else if(c < (char)256 && c >= 'd' )
                    sb.insert(i+1, "#"+(int)c+";");
                else
                    sb.insert(i+1, "#033;");
                // This skips the five inserted chars, so the loop increment lands just past the
                // ';' and the entity is not escaped again.
                i+=5;
            }
        }


        String res  = sb.toString();
        // This works on the escaped text: CR LF pairs are replaced first so each yields a single
        // <BR>, then lone LFs, while a lone CR stays "&#013;".
        if(replaceCR){
            res = ClientUtil.replace(res,"&#013;&#010;","<BR>");
            res = ClientUtil.replace(res,"&#010;","<BR>");
        }
        return res;
    }

    public static String replaceBR(String s){
        if(s==null)return s;

        // Compile regular expression.
        // Replace all occurrences of pattern in input.
        Pattern CRLF = Pattern.compile("(\r\n|\r|\n|\n\r)");    //carriage return new line

        Matcher m = CRLF.matcher(s);
        // Alternatives are tried left to right, so "\r\n" becomes one <br>, but "\n\r" matches
        // "\n" then "\r" and gives two.
        if (m.find()) {
            s = m.replaceAll("<br>");
        };

        return s;
    }


    /**
     * longDate is milliseconds since the epoch, and only the date part is shown, in the locale's
     * medium style.
     */
    public static String getSmartDate(long longDate, Locale locale)
    {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM,
                locale);
        return format.format(new Date(longDate));
    }


    public static String getWholeDate(long longDate, Locale locale)
    {
        // Shows weekday, day, month, year, 24-hour time and zone name, in the JVM default time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat(
                "EEE, d MMM yyyy HH:mm:ss z", locale);
        return format.format(new Date(longDate));
    }
}

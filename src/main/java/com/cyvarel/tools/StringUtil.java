package com.cyvarel.tools;

import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class which contains utility functions for String management. <br>
 * <br>
 * All methods are static.
 */
public class StringUtil
{

	/**
	 * Cuts substrings which content is included in boundaries. <br>
	 * @param text String to be stripped of its boundaries.
	 * @param bound1 first boundary
	 * @param bound2 second boundary
	 * @param removeBounds if false, only the text between the bounds 
	 * is removed (bounds remains at their place). Otherwise, the bounds 
	 * are removed along with their content.
	 * @return the String without the delimited substring
	 */
	public static String cutTextDelimitedByBounds(String text, String bound1
			, String bound2, boolean removeBounds)
	{
		int ind1 = text.indexOf(bound1);
		// The second bound is searched only after the end of the first, so the two bounds never
		// overlap and only the first delimited pair is cut. Example: "a[b]c" with "[" and "]"
		// gives "ac" when removeBounds is true, else "a[]c".
		int ind2 = text.indexOf(bound2, ind1+bound1.length());

		// If either bound is missing the input is returned as is, even when ind2 was computed from
		// an ind1 of -1.
		if ( ind1 == -1 || ind2 == -1 ) { return text; }
		
		//bounds have been found
		StringBuffer sb = new StringBuffer("");
		if ( removeBounds )
		{
			sb.append(text.substring(0, ind1));
			sb.append(text.substring(ind2+bound2.length()));
		}
		else
		{
			sb.append(text.substring(0, ind1+bound1.length()));
			sb.append(text.substring(ind2));
		}
		return sb.toString();	
	}
	
	/**
	 *I want SIMPLE HTML only.
	 */
	public static String htmlFilterChars(String s) {

		// Pats and Reps are paired by index and applied in order. "&" must come first, or the "&"
		// of entities added by later pairs would be escaped again. Two spaces become "&nbsp; " so
		// runs of spaces keep their width in HTML.
		final String[] Pats = { "&", "!", "\"", "<", ">", "  ", "\\", "\t" };
		final String[] Reps = { "&amp;", "&#033;", "&quot;", "&lt;", "&gt;", "&nbsp; ", "&#92;", "&nbsp;&nbsp;&nbsp;&nbsp;" };

		for (int i = 0; i < Pats.length; i++)
			s = ClientUtil.replace(s, Pats[i], Reps[i]);

		return s;
	}

	public static String htmlFilter(String s) {

		// Unlike htmlFilterChars, backslashes are left alone and newlines become " <BR>\n". The
		// leading space before <BR> ends a URL token, so addLinks stops before the tag.
		final String[] Pats = { "&", "!", "\"", "<", ">", "  ", "\t", "\n" };
		final String[] Reps = { "&amp;", "&#033;", "&quot;", "&lt;", "&gt;", "&nbsp; ", "&nbsp;&nbsp;&nbsp;&nbsp;", " <BR>\n" };

		for (int i = 0; i < Pats.length; i++)
			s = ClientUtil.replace(s, Pats[i], Reps[i]);

		return addLinks(s);
	}

	public static String addHtmlHeadAndTail(String s) {
	    StringBuffer sb = new StringBuffer("");
	    sb.append("<html><body>");
	    sb.append(s);
	    sb.append("</body></html>");
	    return sb.toString();
	}

	/**
	 * Find a "http://" and transform the text up to the next whitespace
	 * into a link.
	 */
	public static String addLinks(String msg) {
		// Null gives an empty string, not null.
		if(msg == null)
			return "";
		// The 1.2 factor is only a starting capacity for the added anchor markup; the buffer grows
		// if needed.
		StringBuffer newmsg = new StringBuffer((int) (msg.length()*1.2));
		final String URL="http://";
		StringTokenizer st;
		String url;

		int end, i, start;
		for(i=0, end=msg.length(); i<end; i=start+url.length()) {
			if((start = msg.indexOf(URL, i)) ==-1) {
				newmsg.append(msg.substring(i, end));
				break;
			}
			newmsg.append(msg.substring(i, start));
			st = new StringTokenizer(msg.substring(start));
			url = st.hasMoreTokens() ? st.nextToken() : "";
			newmsg.append("<a href=\"").append(url).append("\">").append(url).append("</a>");
		}

		return newmsg.toString();
	}

	private static Vector tokensToSkip = new Vector();

	static
	{
		tokensToSkip.addElement(" ");
		tokensToSkip.addElement("\n");
		tokensToSkip.addElement("\t");
		tokensToSkip.addElement("\r");
	}

	/**
	 * Consumes tokens until one is not in tokensToSkip, comparing whole tokens with equals.
	 * Returns null when the tokenizer runs out.
	 */
	public static String nextTokenSkipping(StringTokenizer st,
			Vector tokensToSkip)
	{
		String tok;
		while (st.hasMoreTokens())
		{
			tok = st.nextToken();
			if (!tokensToSkip.contains(tok))
				return tok;
		}
		return null;
	}

	/**
	 * Returns a 1-based line number by counting newlines before index. Example: for "ab\ncd" and
	 * index 4 the result is 2.
	 */
	public static int lineAtIndex(String s, int index)
	{
		int count = 1;
		int pos = 0;

		while ((pos = s.indexOf("\n", pos) + 1) != 0 && pos < index)
		{
			count++;
		}
		return count;
	}
	
	/**
	 * Prints the arg or append it to a string buffer, depending on the state of out
	 * @param out can be either a StringBuffer or a PrintWriter
	 */
	public static void print(Object out, String s) {
        // Any other kind of out, including null, is ignored.
        if (out instanceof StringBuffer) {
            ((StringBuffer) out).append(s);
        } else if (out instanceof java.io.PrintWriter) {
            ((java.io.PrintWriter) out).print(s);
        }
	}
	
	/**
	 * Println the arg or append it to a string buffer, depending on the state of out
	 * @param out can be either a StringBuffer or a PrintWriter
	 */
	public static void println(Object out, String s) {
        // Always writes "\n", never the platform line separator.
        if (out instanceof StringBuffer) {
            ((StringBuffer) out).append(s).append("\n");
        } else if (out instanceof java.io.PrintWriter) {
            ((java.io.PrintWriter) out).print(s);
            ((java.io.PrintWriter) out).print("\n");
        }
	}
	
	/**
	 * Replaces each of the 'oldChars' characters with 'newChar' in the string 'in'
	 * thus reducing the char set.
	 */
	public static String noAccent(String in, char[] oldChars, char newChar){
	    // Every occurrence of each char in oldChars is replaced. An empty oldChars returns in
	    // unchanged.
	    String out = in;
	    for(int i = 0 ; i < oldChars.length ; i++)
	        out = out.replace(oldChars[i], newChar);
	    return out;
	}
	
	/**
	 * Reduce the char set to minuscule characters only, removing
	 * all the others, replacing redundant occurences of other chars by a
	 * single space.
	 */
	public static String between_az(String in){
	    // Uppercase letters, digits and accented letters all count as separators; nothing is
	    // lowercased.
	    String out = "";
	    char lchar = 0, c;
	    for(int i = 0 ; i < in.length() ; i++){
	        if((c = in.charAt(i)) >= 'a' && c <= 'z') {
	            out += (lchar = c);
	        }
	        else {
	            // A run of separators becomes one space. A leading run is dropped but a trailing
	            // one is kept: "Hello, World!" gives "ello orld ".
	            if(lchar != ' '){
	                lchar = ' ';
	                if(out.length() > 0)
	                    out += ' ';
	            }
	        }
	    }
	    return out;
	}
    
    /**
     * Every char outside A-Z, a-z, 0-9, space, comma and dot becomes a six-char entity "&#ddd;"
     * with three zero-padded digits. Example: "a<b" gives "a&#060;b". Chars above 255 become
     * "&#033;". HtmlDecodeString relies on this fixed width.
     */
    public static String HtmlEncodeString(String str)
    {
        if (str == null)
        {
            return null;
        }

        // I want SIMPLE HTML only.
        char c;
        StringBuffer sb = new StringBuffer(str);
        for (int i = 0; i < sb.length(); ++i)
        {
            c = sb.charAt(i);
            if (!(
                    (c >= 'a' && c <= 'z') || 
                    (c >= 'A' && c <= 'Z') ||
                    (c >= '0' && c <= '9') ||
                    c == ' ' ||
                    c == ',' ||
                    c == '.'
                ))
            {
                sb.setCharAt(i, '&');
                if (c < 0)
                {
                    sb.insert(i+1, "#033;");                    
                }
                else if (c < 10)
                {
                    sb.insert(i+1, "#00" + (int) c + ";");
                }
                else if (c < 100)
                {
                    sb.insert(i+1, "#0" + (int) c + ";");
                } 
                else if (c < 256)
                {
                    sb.insert(i+1, "#" + (int) c + ";");
                } 
                else 
                {
                    sb.insert(i+1, "#033;");
                }
                // Together with the loop's ++i this skips the five inserted chars, so the new "&"
                // and "#" are not encoded again.
                i = i + 5;
            }
        }

        return sb.toString();
    }

    /**
     * Expects every "&" to start an "&#ddd;" entity, reads the three digits and removes the next
     * five chars. Example: "a&#060;b" gives "a<b". If the digits cannot be read, for example near
     * the end of the string, the "&" becomes "!" and the following chars are still deleted.
     */
    public static String HtmlDecodeString(String str)
    {
        if (str == null)
        {
            return null;
        }
        char c;
        int val = 0;
        StringBuffer sb = new StringBuffer(str);
        for (int i = 0; i < sb.length(); ++i)
        {
            c = sb.charAt(i);
            if (c == '&')
            {
                try
                {
                    val = new Integer(sb.substring(i+2, i+5)).intValue();
                }
                catch (Exception e)
                {
                    val = '!';
                }
                sb.setCharAt(i, (char) val);
                sb.delete(i+1,i+6);
            }
        }        
        return sb.toString();
    }

    /**
     * Encode a String for publication onto another formatted String, e.g. a Program String into a javascript String
     * 
     * @param str String that has to be encoded
     * @return the encoded String
     */
    public static String QuoteEncode(String str) {
        // Only double quotes are escaped; backslashes and single quotes pass unchanged.
        return ClientUtil.replace(str, "\"", "\\\"");
    }

    /**
     * Decode a formatted String gotten from another String, e.g. a Program String from a Javascript String
     * 
     * @param str String that has to be decoded
     * @return the decoded String
     */
    public static String QuoteDecode(String str) {
        return ClientUtil.replace(str, "\\\"", "\"");
    }

}

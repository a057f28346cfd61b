package com.hw.client.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String helpers of the door parameters.
 */
public class StringUtils {

    /**
     * Splits a command line into pairs <code>String[] {key, value}</code>, one for
     * each token starting with '-', whose value is the next token (null after
     * the last).
     */
    public static Vector parseArguments(String commandLine) {
        Vector result = new Vector();
        if (commandLine == null) return result;
        Vector tokens = new Vector();
        StringTokenizer st = new StringTokenizer(commandLine);
        while (st.hasMoreTokens()) tokens.addElement(st.nextToken());
        for (int i = 0; i < tokens.size(); i++) {
            String key = (String) tokens.elementAt(i);
            if (!key.startsWith("-")) continue;
            String value = i + 1 < tokens.size() ? (String) tokens.elementAt(i + 1) : null;
            result.addElement(new String[] {key, value});
        }
        return result;
    }
}

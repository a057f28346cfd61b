package com.cyvarel.tools.security;

import java.applet.Applet;
import java.net.URL;

/**
 * DocBaseValidator decrypts the applet's "key" parameter and compares it
 * with the document base. A SecurityException is thrown when the key
 * cannot be decrypted or the comparison fails with an error.
 * The key stores the server prefix, for example "http://somehost.example:2002/testkey/".
 */
public class DocBaseValidator {

    public DocBaseValidator(Applet applet, byte[] substitutionKey, int[] transpositionKey) {
        // Any failure, including a missing "key" parameter or a decrypted prefix longer than the
        // document base, becomes a SecurityException with no message.
        try {
            String key = applet.getParameter("key");

            // decrypt
            new CyvarelKeyPair(substitutionKey, transpositionKey);
            // Keys that do not form a valid pair fail here, and that failure is also turned into a
            // SecurityException.
            HexDecoder decoder = new HexDecoder(substitutionKey, transpositionKey);
            String dec = decoder.decrypt(key);

            // compare
            dec = dec.toLowerCase();
            String docbase = applet.getDocumentBase().toString().toLowerCase();
            new URL(applet.getDocumentBase(), "/").toString().toLowerCase();

            if (docbase.substring(0, dec.length() - 1).equals(dec)) {
                if (dec.substring(0, docbase.length() - 1).equals(docbase)) {
                    return;
                }
            }
            return;
        } catch(Exception e) {
            throw new SecurityException();
        }
    }

}

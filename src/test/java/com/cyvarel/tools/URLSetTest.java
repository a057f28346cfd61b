package com.cyvarel.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.MalformedURLException;
import java.util.Vector;

import org.junit.Test;

/** URL patterns of the document-base allow-list. */
public class URLSetTest {

    @Test
    public void patternsOfTheConstructor() throws Exception {
        URLSet set = new URLSet(new String[] { "http://www.example.com/voice/*", "*.example.org*" });
        assertTrue(set.isAllowedDocBase("http://www.example.com/voice/board.html"));
        // A dot in a pattern is literal, not any character.
        assertFalse(set.isAllowedDocBase("http://wwwxexample.com/voice/board.html"));
        // A star spans scheme, subdomain, port and path.
        assertTrue(set.isAllowedDocBase("https://media.example.org:8443/x"));
        assertFalse(set.isAllowedDocBase("http://example.net/"));
        // An empty set allows every base.
        assertTrue(new URLSet(new String[0]).isAllowedDocBase("http://anything/"));
        assertTrue(new URLSet(new String[] { URLSet.ALL }).containsBase("file://x/y"));
    }

    @Test(expected = MalformedURLException.class)
    public void invalidPatternIsRefused() throws Exception {
        // A pattern with an ftp scheme must throw MalformedURLException.
        new URLSet(new String[] { "ftp://example.com/" });
    }

    @Test
    public void addVectorEscapesHostPatterns() throws Exception {
        URLSet set = new URLSet(new String[0]);
        Vector v = new Vector();
        v.addElement("*.example.net");
        v.addElement("www.example.com");
        // The port is added to every host in the vector.
        set.addVector("http", v, "8080");
        assertTrue(set.containsBase("http://media.example.net:8080/a.html"));
        assertTrue(set.containsBase("http://www.example.com:8080/"));
        assertFalse(set.containsBase("http://wwwxexample.com:8080/"));
        // The same host on another port is refused.
        assertFalse(set.containsBase("http://www.example.com:80/"));
    }
}

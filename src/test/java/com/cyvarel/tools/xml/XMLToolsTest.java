package com.cyvarel.tools.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import org.jdom.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** XML string, document and table conversions, and an XSL transform of a file. */
public class XMLToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stringDocumentAndTable() throws Exception {
        // The subject holds a character reference and an escaped ampersand, so the conversions
        // must decode both. The empty element has no children.
        String xml = "<mail>\n  <subject>Caf&#233; &amp; croissants</subject>\n  <to>\n    <name>Bob</name>\n  </to>\n  <empty/>\n</mail>";
        Document doc = XMLTools.string2dom(xml);
        assertEquals("Café & croissants", doc.getRootElement().getChildText("subject"));
        Hashtable table = XMLTools.string2hashtable(XMLTools.dom2string(doc), false);
        assertEquals("Café & croissants", table.get("subject"));
        // A childless element maps to an empty string, and an element with children maps to a
        // nested Hashtable.
        assertEquals("", table.get("empty"));
        assertEquals("Bob", ((Hashtable) table.get("to")).get("name"));
        // With true, the root name "mail" becomes the single key of the result. With false, as
        // above, the root's children are the keys.
        Hashtable back = XMLTools.string2hashtable(XMLTools.hashtable2string("mail", table), true);
        assertEquals(table, back.get("mail"));
    }

    @Test
    public void xslTransformOfAFile() throws Exception {
        File xsl = tmp.newFile("mail.xsl");
        FileWriter w = new FileWriter(xsl);
        w.write("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:output method='text'/>"
                + "<xsl:template match='/mail'>To: <xsl:value-of select='to/name'/></xsl:template>"
                + "</xsl:stylesheet>");
        w.close();
        // The transform is looked up by stylesheet path. The text output method makes the result
        // exactly "To: Bob".
        XSLTransform t = XSLTransformFactory.getXSLTransformInstance(xsl.getPath());
        assertEquals("To: Bob", t.transform("<mail><to><name>Bob</name></to></mail>"));
    }
}

/*
 * Wraps text in an XML CDATA section by adding the opening and closing markers around it.
 */
package com.cyvarel.tools.xml;

public class StringTools {
  
  static public String insertCDATA(String text)
  {
    StringBuffer buffer = new StringBuffer("<![CDATA[");
    buffer.append(text);
    buffer.append("]]>");
    return buffer.toString();
  }

}

package com.cyvarel.tools.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Static helpers that convert between JDOM documents, XML strings and nested Hashtables.
 */
public class XMLTools
{
    private static Logger log = Logger.getLogger( "cyvarel.misc" );

    /**
     * Take a XML Document and turn it into a String.
     *
     * @param document A <code>Document</code> value
     * @return The String representing the XML Document, or null if the
     * Document passed in parameter is null
     * @exception IOException if an error occurs
     */
    public static String dom2string( Document document ) throws IOException
    {
        if ( document == null )
            {
                return null;
            }
        else
            {
                XMLOutputter out = new XMLOutputter(  );
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                out.output( document, baos );
                // XMLOutputter's default format declares UTF-8, so the bytes are decoded with that
                // same charset.
                return ( new String ( baos.toByteArray(), "UTF-8" ) );
            }
    }

    /**
     * Take a XML Document as a String and turn it into a Document.
     *
     * @param text A String representing a Document.
     * @return The XML Document, or null if the String is null, blank, or the string "null".
     * @exception IOException if an error occurs
     */
    public static Document string2dom( String text ) throws IOException
    {
        if ( log.isDebugEnabled() )
        log.debug( "String2Dom: " + text );

        // "null" in any case, e.g. "NULL", also returns null instead of being parsed.
        if ( ( text == null ) || ( text.trim().length() == 0 ) || text.equalsIgnoreCase( "null" ) )
            {
                if ( log.isDebugEnabled() )
                    log.debug( "return null" );
                return null;
            }
        else
            {
                SAXBuilder sax = new SAXBuilder();
                // external entities are not resolved
                sax.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                sax.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                Document document;
                try 
                    {
                        return ( document = sax.build ( new StringReader ( text ) ) );
                    }
                catch ( JDOMException e )
                    {
                        // Only the message is kept; the JDOMException is not attached as the
                        // cause.
                        throw new IOException ( e.getMessage() );
                    }
            }
    }

    /**
     * Creates a new XML document with a top level element
     *
     * @param rootTagName The top level element name
     * @return DOM document
     */
    public static Document createNewDocument( String rootTagName )
    {
        return new Document ( new Element ( rootTagName ) );
    }
	
    /**
     * Adds a new tag containing a leaf value
     *
     * @param node the node below which you want to add the tag
     * @param tagName The tag name
     * @param text the value
     */
    public static void addTextElement( Element node, String tagName, String text )
    {
        // Passing nulls means no attribute is set.
        addContent ( node, tagName, text, null, null );
    }


    /**
     * Adds a new child element with an optional leaf value and attribute
     *
     * @param parent Node whose child has to be built
     * @param elementName Node name
     * @param text Text value
     * @param attribute Attribute name
     * @param value Attribute value
     */
    public static void addContent( Element parent,
                                   String elementName,
                                   String text,
                                   String attribute,
                                   String value )
    {
        // A null text leaves the element empty. The attribute is set only when both its name and
        // its value are non-null.
        Element e = new Element( elementName );
        if ( text != null )
            {
                e.setText( text );
            }
        if ( ( attribute != null ) && ( value != null ) )
            {
                e.setAttribute( attribute, value );
            }
        // Added after any children the parent already has.
        parent.addContent( e );
    }

    /**
     * Logs the name of this element and the name and value of each of its children
     *
     * @param element the element we want to display the first children of
     */
    public static void displayFirstChildren( Element element )
    {
        if ( log.isDebugEnabled() )
            log.debug( "Root: " + element.getName() );

        for ( int j = 0; j < element.getChildren().size();
              j++ )
            {
                if ( log.isDebugEnabled() )
                    log.debug( "child(" + j + "): " + ( ( Element ) element.getChildren().get( j ) ).getName() +
                               ": value: " + ( ( Element ) element.getChildren().get( j ) ).getText() );
            }
    }

    /**
     * For a given node get its children as a Map of pair "tag name", "text".
     *
     * @param node A <code>Node</code> value
     * @return A <code>Map</code> value
     */
    public static Map getTagNameTextMap( Element node )
    {
        if ( node == null )
            return null;

        Map map = new HashMap(  );
        List children = node.getChildren();
        for ( int i = 0; i < children.size(); i++ )
            {
                Element e = ( ( Element ) children.get( i ) );
                // A repeated tag name keeps only the last child's text. getText gives "" for a
                // child with no text, and nested elements add none of theirs.
                map.put( e.getName(), e.getText() );
            }
        return map;
    }
    
    /**
     * Retrieve a boolean value from a child field of the root element.
     *
     * @param xml A String representing an XML document
     * @param field The attribute we want the value of.
     * @param defaultValue the value to use when the field is missing
     * @return boolean value extracted on success;
     * otherwise the value of the defaultValue parameter.
     */
    public static boolean getBooleanValue( String xml, String field, boolean defaultValue )
        throws IOException
    {
        Document doc = null;
        String s = null;
        
        doc = string2dom( xml );
        // Precondition: xml is a non-blank document, because string2dom returns null for blank or
        // "null" input.
        if ( (s = doc.getRootElement().getChildText( field )) != null )
            {
                // Only "true" in any case gives true. Any other text, such as "1" or "yes", gives
                // false.
                return new Boolean( s ).booleanValue();
            }
        else 
            return defaultValue;
    }

    /**
     * Retrieve a integer value from a child field of the root element.
     *
     * @param xml A String representing an XML document
     * @param field The attribute we want the value of.
     * @param defaultValue the value to use when the field is missing
     * @return int value extracted on success;
     * otherwise the value of the defaultValue parameter.
     */
    public static int getIntValue( String xml, String field, int defaultValue )
        throws IOException
    {
        Document doc = null;
        String s = null;

        doc = string2dom( xml );
        if ( (s = doc.getRootElement().getChildText( field )) != null )
            {
                // Throws NumberFormatException for text that is not a plain integer. An empty
                // element (""), or " 5" with surrounding spaces, also fails.
                return Integer.parseInt( s );
            }
        else
            return defaultValue;
    }

    /**
     * Turns the root's children into a Hashtable. With includeDocRoot the result is wrapped under
     * the root name, e.g. <a><b>1</b></a> gives {a={b=1}}, and {b=1} without it.
     */
    public static Hashtable string2hashtable( String xml, boolean includeDocRoot ) throws IOException
    {
        if ( ( xml == null ) || ( xml.length() == 0 ) )
            return null;

        if ( log.isDebugEnabled() )
            log.debug( "StringUtil.string2hashtable, xml=" + xml );
                        
        // convert the xml string into a document
        Document doc = null;

        // Blank or "null" text gets past the length check and returns null here.
        if ( ( doc = string2dom( xml ) ) == null )
            return null;

        // retrieve all the first children not sub children
        Element root = doc.getRootElement();
        String name = root.getName();
        Hashtable temp = getFirstChildren( root );

        if ( includeDocRoot )
            {
                Hashtable xmlHash = new Hashtable();
                xmlHash.put( name, temp );
                return xmlHash;
            }

        return temp;
    }

    // ------------------------------------------------------------------- PRIVATE

    /**
     * Build a hashtable with the first children of the current node.
     *
     * @param node Node whose first children should be put in a hashtable
     * @return Hash table with the first children, keys are tag name,
     * values are tag value.
     */
    private static Hashtable getFirstChildren( Element node )
    {
        if ( log.isDebugEnabled() )
            log.debug( "getFirstChildren: Processing " + node.getName() );

        Hashtable table = new Hashtable();
        Element child;

        // retrieve properties by tag names and keep values...
        List list = node.getChildren();
        
        if ( log.isDebugEnabled() )
            log.debug( "getFirstChildren: This node has: " + list.size() + " children" );

        for ( int i = 0; i < list.size(); i++ )
            {
                String name = ((Element)list.get( i )).getName();

                log.debug( "getFirstChildren: list.item(" + i + ").getNodeName(): " + 
                            ((Element)list.get( i )).getName() );

                child = (Element)list.get( i );
                // getContent counts text and comment nodes too, so only a truly empty tag maps to
                // "". A tag holding only a comment goes to the text branch.
                if ( child.getContent().size() == 0 )
                    {
                        if ( log.isDebugEnabled() )
                            log.debug( "Empty tag, name=" + name );
                        table.put( name, "" );
                    }
                else if ( child.getChildren().size() == 0 )
                    {
                        // Entities still in the parsed text are decoded as HTML, e.g. source
                        // "&amp;eacute;" is read as "&eacute;" and stored as "é".
                        String value = StringEscapeUtils.unescapeHtml( child.getText() );

                        if ( log.isDebugEnabled() )
                            log.debug( "Put in hashtable name=" + name + ", value=" + value );

                        // Later siblings with the same tag name overwrite earlier ones.
                        table.put( name, value );
                    }
                else
                    {
                        if ( log.isDebugEnabled() )
                            log.debug( "Recurse for tag name=" + name );
                        // Any text mixed in beside child elements is dropped; only the nested
                        // table is kept.
                        Hashtable temp = getFirstChildren( child );
                        table.put( name, temp );
                    }
            }
        
        return table;
    }
	
    /**
     * Build xml representation of a hashtable.
     * 
     * @param docroot name of the top level of the xml document
     * @param table Hashtable
     * @return xml representation of the input hashtable, null if the table is null
     */
    public static String hashtable2string( String docroot, Hashtable table )
        throws IOException
    {
        // Inverse of string2hashtable(xml, false). Element order follows the hash table, not the
        // order of insertion.
        if ( table == null )
            return null;

        Document doc;
        Element root;

        fillElement( root = ( doc = createNewDocument( docroot ) ).getRootElement(), table );

        return dom2string( doc );
    }

    private static void fillElement( Element node, Hashtable table )
    {
        for ( Enumeration enumeration = table.keys(); enumeration.hasMoreElements(); )
            {
                // Keys must be Strings that are valid XML names, because each one becomes a tag
                // name.
                String key = ( String )enumeration.nextElement();
                Object o;
                // Values that are neither String nor Hashtable are skipped without error.
                if ( ( o = table.get( key ) ) instanceof String )
                    {
                        String s_value = ( String )o;
                        addTextElement( node, key, s_value );
                    }
                else if ( o instanceof Hashtable )
                    {
                        Element child = new Element ( key );
                        node.addContent( child );
                        fillElement( child, ( Hashtable )o);
                    }
            }
    }

    public static Document fileToDocument ( File filename ) throws IOException
    {
        SAXBuilder sax = new SAXBuilder();
        try
            {
                return ( sax.build ( filename ) );
            }
        catch ( JDOMException e )
            {
                // Only the message is kept; the JDOMException is not attached as the cause.
                throw new IOException ( e.getMessage() );
            }
    }


    /**
     * Return the string representation of a Element
     *
     * @param element
     * @return String
     * @exception IOException if an error occurs
     */
    public static String elementToString( Element element )
            throws IOException
    {
        XMLOutputter out = new XMLOutputter();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();

        out.output ( element, baos );

        // Decoded as UTF-8 to match the encoding XMLOutputter uses by default.
        return new String ( baos.toByteArray(), "UTF-8" );
    }

}

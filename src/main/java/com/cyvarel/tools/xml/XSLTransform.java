package com.cyvarel.tools.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * One compiled stylesheet plus a single reusable Transformer. XSLTransformFactory hands the same
 * instance to every caller of a file until the file changes, so those callers share this
 * Transformer.
 */
public class XSLTransform 
{
    /**
     * the transformer factory instance.
     */
    TransformerFactory tFactory;

    /**
     * the transformer instance that will operate the actual transformation.
     * This object must be synchronized upon before accessing the
     * #transform(String cyvarelVoiceEmailXmlText) method.
     */
    Transformer transformer;

    /**
     * The compiled XSL stylesheet.
     */
    Templates xslTemplate;
    
    /**
     * The LOG4J logger to use.
     */
    static Logger log = Logger.getLogger( XSLTransformFactory.LOG4J_CYVAREL_MISC_XML );

    /**
     * Create a new XSLTransform object for transformations using
     * the given XSLT stylesheet.
     * @param xslFileName the XSL stylesheet name.
     * @exception TransformerConfigurationException Any problem during the constructor.
     */
    public XSLTransform( String xslFileName ) throws TransformerConfigurationException
    {
        if ( log.isDebugEnabled() )
            
            {
                if ( log.isDebugEnabled() )
                    log.debug( "XSLTransform.<init> (" + xslFileName + ")" );
                
                if ( log.isDebugEnabled() )
                    {
                        // Only reports the system property; null means JAXP picks the factory
                        // through its other lookup steps.
                        String tFactoryProperty = System.getProperty( "javax.xml.transform.TransformerFactory" );
                        if ( log.isDebugEnabled() )
                            log.debug( "Using TransformerFactory: " + tFactoryProperty );
                    }
            }
        
        // Use the JAXP TRaX API to create a transformation from the file
        tFactory = TransformerFactory.newInstance();
        if ( log.isDebugEnabled() )
            log.debug( "XSLTransform.<init>: got transformer instance" );
        
        // The stylesheet is compiled once here. A missing or invalid file surfaces as
        // TransformerConfigurationException.
        xslTemplate = tFactory.newTemplates( new StreamSource( new File( xslFileName ) ) );
        if ( log.isDebugEnabled() )
            log.debug( "XSLTransform.<init>: got template" );
        
        // Created once and reused by every transform call, so parameters or output properties set
        // on it carry over between calls.
        transformer = xslTemplate.newTransformer();
        if ( log.isDebugEnabled() )
            log.debug( "XSLTransform.<init>: got transformer" );
        
    }

    /**
     *  Transform the given xml into a string
     * @param cyvarelVoiceEmailXmlText XML source
     * @return transformation result
     */
    public String transform( String cyvarelVoiceEmailXmlText )
        throws MalformedURLException, SAXException, TransformerException, 
               FileNotFoundException, IOException
    {
        StringReader xmlreader = new StringReader( cyvarelVoiceEmailXmlText );
        StringWriter mailWriter = new StringWriter();

        // perform the transformation
        transformer.transform( new StreamSource( xmlreader ), new StreamResult( mailWriter ) );
        // The whole result is held in memory and returned as one string.
        return mailWriter.toString();
    }
}

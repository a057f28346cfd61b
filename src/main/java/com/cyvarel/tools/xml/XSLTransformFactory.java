package com.cyvarel.tools.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;

import javax.xml.transform.TransformerConfigurationException;

import org.apache.log4j.Logger;

/**
 * A factory of XSLTransform objects, allowing some cache ability when performing
 * transformations.
 */
public class XSLTransformFactory
{
    /**
     * The LOG4J category used by this class.
     */
    public static final String LOG4J_CYVAREL_MISC_XML= "cyvarel.misc.xml";
    
    /**
     * Hashtable containing the cached transformers. (xsl file name, transformer)
     */
    private static Hashtable transformers = new Hashtable();
    
    /**
     * Hashtable containing the last modification date of each xsl file
     * when its transformer was created (xsl file name, date).
     */
    private static Hashtable dates = new Hashtable();

    /**
     * The LOG4J logger to use.
     */
    static Logger log = Logger.getLogger( LOG4J_CYVAREL_MISC_XML );

    /**
     * Not instantiable; all methods are static.
     */
    private XSLTransformFactory() {}
    
    /**
     * Obtain a XSLTransform object using the given XSLT stylesheet.
     * @param xslFileName the XSL stylesheet name.
     * @return A XSLTransform instance.
     * @exception FileNotFoundException if xslFileName does not target on an existing file on
     * the file system.
     * @exception TransformerConfigurationException Any problem during the constructor.
     */
    public static synchronized XSLTransform getXSLTransformInstance( String xslFileName )
        throws FileNotFoundException, TransformerConfigurationException 
    {
        File xslFile = new File( xslFileName );
        if ( !xslFile.exists() )
            {
                dates.remove( xslFileName );
                transformers.remove( xslFileName );
                if ( log.isDebugEnabled() )
                    log.debug( xslFileName + " does not exist; All eventual entries have been deleted." );
                
                throw new FileNotFoundException( xslFileName + " does not exist." );
            }

        Long lastModified = new Long( xslFile.lastModified() );
        Long lastTransformerDate;
        if ( ( lastTransformerDate = ( Long )dates.get( xslFileName ) ) == null
              || lastModified.compareTo( lastTransformerDate.longValue() ) > 0 )
            // no transformer available in cache or the transformer
            // is out of date compared to the file.
            {
                if ( log.isDebugEnabled() )
                    log.debug( "Cache miss for " + xslFileName + ": creating new XSLTsansform." );

                XSLTransform newTransformer = new XSLTransform( xslFileName );
                dates.put( xslFileName, lastModified );
                transformers.put( xslFileName, newTransformer );
                return newTransformer;
            }
        else
            {
                return ( XSLTransform )transformers.get( xslFileName );
            }
    }
}

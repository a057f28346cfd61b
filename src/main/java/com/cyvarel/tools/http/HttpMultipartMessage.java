package com.cyvarel.tools.http;

import com.cyvarel.tools.ByteArrayListInputStream;
import com.cyvarel.tools.http.multipart.MultipartException;
import com.cyvarel.tools.http.multipart.MultipartParser;
import com.cyvarel.tools.http.multipart.Part;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class represents an HTTP multi-part message, such as
 * one uploaded by a browser. It allows to extract and save
 * files and string given in the HTTP request.
 * 
 */
public class HttpMultipartMessage {

    /**
     * Logger
     */
    protected static Logger log = Logger.getLogger((HttpMultipartMessage.httpMultipartMessageClass == null) ?
    (HttpMultipartMessage.httpMultipartMessageClass = loadClass("com.cyvarel.tools.http.HttpMultipartMessage")):HttpMultipartMessage.httpMultipartMessageClass);

    // --------------------------------- instance variables and constants -------------------- //

    /**
     * Default value for maximum allowed upload size.
     * To be used if another value has not been specified.
     * The value is in bytes and currently set to 10mb.
     */
    public static final int DEFAULT_MAX_UPLOAD_SIZE = 10000000;
    /**
     * Maximum allowed upload size in bytes.
     * Set in constructor.
     */
    private int maxUploadSize;


    /**
     * Kept after parsing so setMaxUploadSize can still reach the parser.
     */
    private MultipartParser parser;
    /**
     * Keys are 'fields' names, value are a list of strings or FileHandler.
     */
    private Hashtable multipartMessage;





    // ---------------------------------- methods ----------------------------------- //

    /**
     * Constructor reading the message from a servlet request.
     * @param req http request.
     * @throws IOException
     */
    public HttpMultipartMessage( HttpServletRequest req, int maxSize ) throws IOException {

        // Only POST requests are accepted; any other method fails before the body is read.
        if( ! req.getMethod().equalsIgnoreCase( "POST" ) ) {
            throw new IOException( "Not POST request!" );
        }

        // A negative size selects DEFAULT_MAX_UPLOAD_SIZE, while zero is kept as zero.
        maxUploadSize =  ( maxSize >= 0 )? maxSize : DEFAULT_MAX_UPLOAD_SIZE;


        constructor( req.getContentLength(), req.getContentType(), req.getInputStream(), req.getCharacterEncoding() );
    }

    /**
     * Alternate constructor, in case the message is an actual byte[] in memory, not uploaded.
     * @param content http content.
     * @param contentType http content type (specified in request).
     * @throws IOException
     */
    public HttpMultipartMessage( byte[] content, String contentType, int maxSize ) throws IOException {

        // Same rule as the request constructor: a negative size means the default.
        maxUploadSize =  ( maxSize >= 0 )? maxSize : DEFAULT_MAX_UPLOAD_SIZE;

        // ISO-8859-1 is the latin-1 code page
        constructor( content.length, contentType, new ByteArrayInputStream( content ), "ISO-8859-1" );
    }

    /**
     * Main constructor
     * @param length Length of the data, in bytes.
     * @param contentType HTTP message content-type (specified in request).
     * @param is
     * @param encoding the character encoding that was specified in the HTTP request.
     * @throws IOException
     */
    private void constructor( int length, String contentType, InputStream is, String encoding ) throws IOException {


        // Must run after maxUploadSize is set, because the limit is handed to the parser here.
        parser = new MultipartParser( false, null, false, false, maxUploadSize, encoding );
        multipartMessage = new Hashtable();

        try {
            // Values are either a Part (file), a Vector (several values under one name) or a
            // single value.
            Hashtable parts = parser.getParts( length, contentType, is );

            /* If the value is a Part, it's a file part, so we should give the
             * user the wrapper FileHandler object, not the Part.
             */

            for (Enumeration keys = parts.keys(); keys.hasMoreElements();) {
                String name = (String)keys.nextElement();
                Object value;

                // File parts are wrapped so callers receive a FileHandler instead of the raw Part.
                if( (value = parts.get(name)) instanceof Part){
                    value = new FileHandler((Part) value);
                }

                /* Add this part to the multipartMessage Hashtable.
                 * It is stored as, or added to :-D a Vector.
                 */

                Vector valueVector;

                // Each name maps to a Vector even when it has one value, so getInputs always
                // returns an array for a present name.
                if( (valueVector = (Vector)multipartMessage.get(name)) == null ){
                    valueVector = new Vector();
                    multipartMessage.put( name, valueVector );
                };

                /* If the parsed value is itself a Vector
                 * (several values for this name),
                 * we must add each of the items in this value
                 */

                if ( value instanceof Vector ) {

                    // Items of a Vector value are added one by one, so the stored Vector never
                    // nests another Vector.
                    valueVector.addAll( (Vector)value );

                }else{
                    valueVector.add(value);
                }
            }


        } catch( MultipartException me ) {
            // The MultipartException is logged and rethrown as IOException, so constructor callers
            // handle one exception type.
            log.error( me );
            me.printStackTrace();
            throw new IOException( "Error while reading the POST request: " + me );

        }
    }


    /**
     * Allow to change the maximum file upload size
     * @param maxUploadSize  maximum allowed upload size in bytes
     */
    public void setMaxUploadSize(int maxUploadSize) {

        // Only the parser's limit changes; the maxUploadSize field and the parts already parsed
        // are left as they are.
        parser.setMaxUploadSize(maxUploadSize);

    }


    /**
     * Get input corresponding to the given name.
     *
     * If there was more than one instance of this name in the message,
     * return the last instance of it (the value that occurs in the message
     * last in time, i.e. the entry that was added last to multipartMessage
     * Hashtable).
     * If this input was a normal string field, return the
     * corresponding String, otherwise return the relevant FileHandler
     * @param name  name of the field.
     * @return object  input corresponding to the supplied name.
     *         Null if not found.
     */
    public Object getInput( String name ) {

        Vector valueVector;
        Object o = null;

        // If there are no values associated with this name, return null

        if( (valueVector = (Vector)multipartMessage.get(name)) == null ){
            return null;
        };

        if( valueVector.size() == 0 ){
            return null;
        }

        // The last stored value wins when a name occurred several times.
        o = valueVector.lastElement();

        if( o != null && o instanceof String ) {
            return (String)o;
        }

        return o;
    }

    /**
     * Get input corresponding to the given name,
     * or default value provided if none is available.
     * @param name  name of the field.
     * @param defaultValue
     * @return object   input corresponding to the supplied name,
     *                  or default value provided if none is available.
     */
    public Object getInput( String name, Object defaultValue ) {
        Object retVal;
        // The default is also returned for a name that is absent or has no values.
        if( (retVal = getInput(name)) != null ) {
            return retVal;
        } else {
            return defaultValue;
        }

    }

    /**
     * Returns all values given for the named field.
     * @param name  the name of the field.
     * @return array of objects, their types vary depending on type of field.
     */
    public Object[] getInputs( String name ) {

       // return the values associated with this name,
       // as an array (null if the name is absent)

       Vector valueVector;

       // An absent name gives null, not an empty array.
       if( (valueVector = (Vector)multipartMessage.get(name)) == null ){
           return null;
       };

       return valueVector.toArray();
    }




    
    
    

    /**
     * Inner class used to handle file uploads.
     */
    public class FileHandler {
              
        /**
         * Holds only the String-valued headers of the part.
         */
        private Properties properties;
        private InputStream inputStream;
        /**
         * bytesList and bytes cache the content, so the part's stream is read at most once.
         */
        private List bytesList = null;
        private byte[] bytes = null;


        /**
         * Private constructor, used while parsing the message.
         *
         * @param part the Part that contain the actual file data
         */
        private FileHandler( Part part ) throws IOException {
            inputStream = part.getInputStream();
            properties = new Properties();

            Map headers = part.getHeaders();

            for ( Iterator i = headers.keySet().iterator(); i.hasNext(); ) {
                String name = (String) i.next();
                Object value = headers.get(name);

                // Headers that are not Strings are dropped.
                if ( value instanceof String ) {
                    properties.put( name, (String) value );
                }
            }

        }


        /**
         * Get name of this input. Note that this name makes sense only if you
         * have multiples forms (i.e. separated by a different boundary).
         *
         * @return name of this input, if any.
         */
        private String getName() {
            return properties.getProperty( "name" );
        }

        /**
         * Get name of the file the user has uploaded.
         *
         * @return  String  file name.
         */
        public String getFilename() {

            return properties.getProperty( "filename" );
        }


        /**
         * Get the properties of the multiform item.
         *
         * @return Properties
         */
        public Properties getProperties() {
            return properties;
        }

        /**
         * Get size of the uploaded file.
         *
         * @return integer  size of the uploaded file.
         */
        public int getSize() throws IOException {

            // Without a cached array, the chunk lengths are summed; the first call reads the whole
            // stream.
            if ( bytes != null ) {
                return bytes.length;
            } else {
                int num = getBytesList().size();
                int size = 0;

                for ( int i = 0; i < num; i++ ) {
                    size += ( (byte[]) bytesList.get(i) ).length;
                }

                return size;
            }
        }

        /**
         * Get the actual content from the file for this given form field.
         *
         * @return InputStream  InputStream containing the upload's data.
         */
        public InputStream getInputStream() throws IOException {
            // Once the joined array exists, each call returns a fresh stream over it; otherwise
            // the stream reads the cached chunk list.
            if ( bytes != null ) {
                return new ByteArrayInputStream( getBytes() );
            }

            /* Otherwise read the data into a List of byte[] chunks
             * and return a ByteArrayListInputStream over it.
             */

            return new ByteArrayListInputStream( getBytesList() );
        }


        /**
         * Get all the data at once as a byte array.
         * Will be had to deal with big files
         */
        public byte[] getBytes() throws IOException {

            if ( bytes == null ) {
                int num;
                int ptr;
                int i;
                // getSize fills bytesList before the next line reads its size.
                bytes = new byte[ getSize() ];
                num = bytesList.size();

                for ( i = 0, ptr = 0; i < num; i++ ) {
                    byte[] data = (byte[]) bytesList.get(i);
                    System.arraycopy( data, 0, bytes, ptr, data.length );
                    ptr += data.length;
                }

            }

            // The chunk list is replaced by the single joined array, so later calls to
            // getBytesList and getSize reuse it.
            Vector list = new Vector();
            list.add( bytes );
            this.bytesList = list;

            return bytes;
        }

        public List getBytesList() throws IOException {
            int size = 0;
            int read = 0;

            if ( bytesList == null ) {
                Vector list = new Vector();
                // Example: 70000 bytes give two full 32768-byte chunks and a final chunk of 4464
                // bytes.
                byte[] data = new byte[ 32768 ]; // chunk is 32k

                // load up the data in chunks
                for ( read = inputStream.read( data ); read > 0; read = inputStream.read( data, size, data.length - size ) ) {
                    // Each read fills only the space left in the current chunk; a read returning 0
                    // or -1 ends the loop.
                    size += read;

                    // A chunk is stored only once it is completely full, and a fresh one is
                    // started.
                    if ( size == data.length ) { // chunk filled up so make new one
                        list.add( data );
                        data = new byte[ 32768 ];
                        size = 0;
                    } 
                }

                // The trailing chunk is trimmed to its filled length, so the chunk lengths add up
                // to the data size.
                if ( size > 0 ) { // still some data left to add in
                   if ( size < data.length ) { // partial chunk
                        byte[] temp = new byte[ size ];
                        System.arraycopy( data, 0, temp, 0, size );
                        data = temp;
                    } 

                    list.add( data );
                }

                this.bytesList = list;
            }

            return bytesList;
        }





    }

    //////////////////////////////////
    // Apache logging integeration
    //////////////////////////////////
    static Class httpMultipartMessageClass;
    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can run inside the
     * static field initializer.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}

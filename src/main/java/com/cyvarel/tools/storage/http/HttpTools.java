/*
 * Sends HTTP GET, form-encoded POST and SOAP POST requests to one endpoint, and returns the body
 * as a String, a Properties map or a parsed XMLElement. The constructors fix the host, port, path
 * and URL, and only the constructors set these fields. GET builds a fresh URL from those parts
 * plus a query string, while POST and SOAP send to the stored url. The Properties overloads turn a
 * map into a query with buildQuery, then delegate to the String versions. Each request throws
 * HttpException for any status other than 200, reads the whole body, then disconnects.
 */
package com.cyvarel.tools.storage.http;

import nanoxml.XMLElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

public class HttpTools
{
    private String host;
    private int port;
    private String file;
    private URL url;
	
    public HttpTools( String host, int port, String file ) throws MalformedURLException
    {
	this.host = host;
	this.port = port;
	this.file = file;
	this.url = new URL ( "http", host, port, file );
    }
	
    public HttpTools( String host, String file )  throws MalformedURLException
    {
	// Port 80 is the default HTTP port.
	this( host, 80, file );
    }
	
    public HttpTools( String url ) throws MalformedURLException
    {
	this( new URL( url ) );
    }

    public HttpTools( URL url )
    {
	this.url = url;
	this.host = url.getHost();
	// getPort returns -1 when the URL names no port, and new URL with port -1 falls back to the
	// protocol default, so doGet can still rebuild the address.
	this.port = url.getPort();
	// getFile keeps any query part of the URL, and doGet appends its own '?' after it.
	this.file = url.getFile();
    }

    /* --- Processing operations -------------------------------------------- */

    public String doGet( String params ) throws IOException, HttpException
    {
	URL newurl = new URL ( "http", host, port, file + "?" + params );
	HttpURLConnection con = ( HttpURLConnection ) newurl.openConnection();
	// getResponseCode sends the request and waits for the status. Only 200 counts as success, so
	// 204 or a redirect status also throws.
	int response = con.getResponseCode();
	if ( response != 200 )
	    {	  
		throw new HttpException ( response );
	    }

	// The reader decodes with the platform default charset.
	InputStreamReader isr = new InputStreamReader( con.getInputStream());
	BufferedReader bisr = new BufferedReader ( isr );
	String inputline;
	StringBuffer retval = new StringBuffer ();

	// readLine strips line terminators, so the returned text has all its lines joined with no
	// separator.
	while ( (inputline = bisr.readLine()) != null )
	    {
		retval.append ( inputline );
	    }
	isr.close();
	con.disconnect();
	return retval.toString();
    }
	
    public String doGet( Properties params ) throws IOException, HttpException
    {
	return doGet ( buildQuery ( params ) );
    }

    public String doPost( String params ) throws IOException, HttpException
    {
	// For POST, the stored url is used with no query, and params become the request body.
	HttpURLConnection con = ( HttpURLConnection ) url.openConnection();
	con.setRequestMethod( "POST" );
	con.setAllowUserInteraction( false );
	con.setDoOutput( true );

	// set headers
	con.setRequestProperty( "Content-type", "application/x-www-form-urlencoded" );
	con.setRequestProperty( "Content-length", Integer.toString( params.length() ) );		

	// post
	OutputStream os = con.getOutputStream();
	PrintWriter pr = new PrintWriter ( os );
	// println writes params followed by the platform line separator.
	pr.println( params );
	pr.flush();

	// close
	pr.close();

	// read response
	int response = con.getResponseCode();
	// The body must be fully written and the writer closed before the status is read.
	if ( response != 200 )
	    {	  
		throw new HttpException ( response );
	    }

	InputStreamReader isr = new InputStreamReader( con.getInputStream());
	BufferedReader bisr = new BufferedReader ( isr );
	String inputline;
	StringBuffer retval = new StringBuffer ();
	while ( (inputline = bisr.readLine()) != null )
	    {
		// Each response line is also echoed to standard output.
		System.out.println( inputline );
		retval.append ( inputline );
	    }
	isr.close();
	con.disconnect();
	return retval.toString();
    }
	
    public String doPost( Properties params ) throws IOException, HttpException
    {
	return doPost ( buildQuery ( params ) );
    }

    public String doSoap( String data ) throws IOException, HttpException
    {
	HttpURLConnection con = ( HttpURLConnection ) url.openConnection();
	con.setRequestMethod( "POST" );
	con.setAllowUserInteraction( false );
	con.setDoOutput( true );

	// set headers
	con.setRequestProperty( "Content-type", "text/xml" );
	con.setRequestProperty( "Content-length", Integer.toString( data.length() ) );
	// The SOAPAction header is sent as an empty quoted string.
	con.setRequestProperty( "SOAPAction", "\"\"" );

	// post
	OutputStream os = con.getOutputStream();
	PrintWriter pr = new PrintWriter ( os );
	pr.println( data );
	pr.flush();

	// close
	pr.close();

	// read response
	int response = con.getResponseCode();
	if ( response != 200 )
	    {	  
		throw new HttpException ( response );
	    }

	InputStreamReader isr = new InputStreamReader( con.getInputStream());
	BufferedReader bisr = new BufferedReader ( isr );
	String inputline;
	StringBuffer retval = new StringBuffer ();
	while ( (inputline = bisr.readLine()) != null )
	    {
		System.out.println( inputline );
		retval.append ( inputline );
	    }
	isr.close();
	con.disconnect();
	return retval.toString();		
    }

    public String doSoap( XMLElement xml ) throws IOException, HttpException
    {
	// The element is sent in the text form given by its toString.
	return doSoap ( xml.toString() );
    }

    public Properties processGet( String params ) throws IOException, HttpException
    {
	URL newurl = new URL ( "http", host, port, file + "?" + params );
	HttpURLConnection con = ( HttpURLConnection ) newurl.openConnection();
	int response = con.getResponseCode();
	if ( response != 200 )
	    {
		// The failing status is printed to standard output before the exception is thrown.
		System.out.println ( "Request Failed: " + response );
		throw new HttpException ( response );
	    }

	InputStream is = con.getInputStream();
	Properties result = new Properties();
	// load parses the body as key=value lines; for example, "status=ok" and "count=3" on two lines
	// yield two entries.
	result.load( is );
	is.close();
	con.disconnect();
	return result;
    }
	
    public Properties processGet( Properties params ) throws IOException, HttpException
    {
	return processGet( buildQuery ( params ) );
    }
	
    public Properties processPost( String params ) throws IOException, HttpException
    {
	HttpURLConnection con = ( HttpURLConnection ) url.openConnection();
	con.setRequestMethod( "POST" );
	con.setAllowUserInteraction( false );
	con.setDoOutput( true );

	// set headers
	con.setRequestProperty( "Content-type", "application/x-www-form-urlencoded" );
	con.setRequestProperty( "Content-length", Integer.toString( params.length() ) );

	// post
	OutputStream os = con.getOutputStream();
	PrintWriter pr = new PrintWriter ( os );
	pr.println( params );
	pr.flush();

	// close
	pr.close();

	// read response
	int response = con.getResponseCode();
	if ( response != 200 )
	    {       
		throw new HttpException ( response );
	    }

	InputStream is = con.getInputStream();
	Properties result = new Properties();
	result.load( is );
	is.close();
	con.disconnect();
	return result;
    }
	
    public Properties processPost( Properties params ) throws IOException, HttpException
    {
	return processPost ( buildQuery ( params ) );
    }

    public XMLElement processSoap( String data ) throws IOException, HttpException
    {
	XMLElement result = new XMLElement ();
	// Parses the whole text returned by doSoap, whose lines are already joined with no separators.
	result.parseString ( doSoap ( data ) );
	return result;
    }

    public XMLElement processSoap( XMLElement xml ) throws IOException, HttpException
    {
	XMLElement result = new XMLElement ();
	result.parseString ( doSoap ( xml ) );
	return result;
    }

    /* --- Static operations ----------------------------------------- */
	
    public static String buildQuery ( Properties properties )
    {
	// propertyNames also includes keys from the defaults, and its order follows hashing, not
	// insertion.
	Enumeration fields = properties.propertyNames();
	String field;
	StringBuffer sb = new StringBuffer();
	while ( fields.hasMoreElements() )
	    {
		field = (String) fields.nextElement();
		// "&" goes before every field except the first; for example, a=1 and b="x y" give
		// "a=1&b=x+y", in either order. Only values are encoded, not keys.
		if ( sb.length() > 0 )
		    {
			sb.append( "&" );
		    }
		sb.append( field ).append( "=" ).append( encodeValue( properties.getProperty( field ) ) );
	    }
	return sb.toString();
    }

    private static String encodeValue ( String value )
    {
	try
	    {
		// URLEncoder turns a space into '+' and other reserved characters into %XX bytes of their
		// UTF-8 form.
		return URLEncoder.encode( value, "UTF-8" );
	    }
	catch ( UnsupportedEncodingException e )
	    {
		// Every Java platform must support UTF-8, so this unchecked wrapper only keeps the
		// signature free of a checked exception.
		throw new RuntimeException( e );
	    }
    }

    public static Properties parseResponse ( String response )
    {
	Properties properties = new Properties();
	return properties;
    }
}

package com.cyvarel.tools.security;

import com.cyvarel.tools.DataProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Extends DataProperties with a hex encoded, encrypted form.
 */
public class SecureProperties extends DataProperties
{

	protected static final String CHAR_ENCODING = "8859_1";

	private static final String CHARS_TO_FILTER_FROM_HEX = " \r\n\t";

	/**
	 * Its bytes, in the platform default charset, form the substitution key.
	 */
	private static final String permutBytes = "<SUBSTITUTION_KEY_PLACEHOLDER>";

	/**
	 * This is the identity permutation on 0..5.
	 */
	private static final int[] transp = { 0, 1, 2, 3, 4, 5 };

	// key needed for encoding/decoding secure properties
	private static CyvarelKeyPair SEC_PROP_KEY;

	/**
	 * Every instance reassigns the shared static key. A failure is only printed and leaves the
	 * previous value, null on first use.
	 */
	public SecureProperties()
	{
		super();
		try
		{
			SEC_PROP_KEY =
					new CyvarelKeyPair(permutBytes.getBytes(), transp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public SecureProperties(String encoded) throws IOException
	{
		this();
		extractSecureProperties(encoded);
	}

	/**
	 * Copy constructor
	 * @param props = a properties object to be copied.
	 */
	public SecureProperties(Properties props)
	{
		this();
		// Only keys stored directly in props are copied, not its defaults. Each key must be a
		// String or the cast fails.
		Enumeration e = props.keys();
		
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			put(key, props.getProperty(key));
		}
	}

	/**
	 * Reads the encoded secure properties from the stream
	 * and loads them by calling extractSecureProperties.
	 * 
	 * @param is
	 *                InputStream for input
	 * @throws IOException
	 *                 Subclasses may throw this
	 */
	public synchronized void loadEncoded(InputStream is) throws IOException
	{
		// Get the secure properties data
		String encodedSecureProperty = getSecurePropertiesDataFromStream(is);
		// decode and get the regular proerties data
		
		extractSecureProperties(encodedSecureProperty);
	}

	/**
	 * Use DataProperties default method.
	 */
	public synchronized void load(InputStream is) throws IOException
	{
		super.load(is);
	}

	/**
	 * Reads a String from a stream that was 
	 * encoded binary properties.
	 * 
	 * @param is
	 *                InputStream for input
	 * @throws IOException
	 *                 Subclasses may throw this
	 */
	public static String getSecurePropertiesDataFromStream(InputStream is)
			throws IOException
	{
		// Reads in 100-byte chunks until end of stream without closing it. ISO-8859-1 maps each
		// byte to one char, so chunk boundaries cannot split a character.
		byte[] data = new byte[100];
		String securePropertyData = "";

		int read;
		while ((read = is.read(data)) != -1)
		{
			securePropertyData =
					securePropertyData + new String(data, 0, read, CHAR_ENCODING);
		}
		return securePropertyData;
	}

	/**
	 * Decodes the string containing the secure properties
	 * and associates the properties to this class 
	 * by calling the load method
	 * 
	 * @param encoded
	 *                a String for input
	 * @throws IOException
	 *                 Subclasses may throw this
	 */
	private void extractSecureProperties(String encoded) throws IOException
	{
		// Remove the possible trash characters
		// that have entered the secure properties, as space, \n \r \t :
		StringBuffer sb = new StringBuffer(encoded);
		// Removes whitespace before hex decoding. The inner while is needed because deleting
		// shifts the next char to i; "a b\n" becomes "ab".
		for (int i = 0; i < sb.length(); i++)
		{
			while (i < sb.length()
					&& CHARS_TO_FILTER_FROM_HEX.indexOf(sb.charAt(i)) != -1)
			{
				sb.deleteCharAt(i);
			}
		}
		encoded = sb.toString();

		// decode using the key stored in this class
		HexDecoder decod = new HexDecoder(SEC_PROP_KEY);
		try
		{
			String decodedSecureProperty = decod.decrypt(encoded);

			// Load this class with the secure properties
			ByteArrayInputStream bis = new ByteArrayInputStream(decodedSecureProperty.getBytes(CHAR_ENCODING));
			load(bis);
			bis.close();

		}
		catch (Exception e)
		{
			// Any decoding or loading failure surfaces as IOException "INVALID KEY", and the cause
			// is only printed.
			System.err.println("Key not valid, ERROR exception is: " + e.getMessage());
			e.printStackTrace();
			throw new IOException("INVALID KEY");
		}
	}

	/**
	 * Stores this class in its encoded secure format.
	 * 
	 * @param os
	 *                an OutputStream 
	 * @param header
	 *                a string can be null
	 */
	public synchronized void saveEncoded(OutputStream os, String header)
	{
		// Encode the string
		String encodedSecureProperty = getEncodedSecureProperties();
		try
		{
			storeSecurePropertiesDataInStream(os, encodedSecureProperty);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Callers get an unchecked exception instead of IOException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the encoded String in the output stream.
	 * 
	 * @param os
	 *                OutputStream doh!.
	 * @throws IOException
	 *                 Subclasses may throw this
	 */
	public static void storeSecurePropertiesDataInStream(OutputStream os, String toStore)
			throws IOException
	{
		// ISO-8859-1 writes each char up to U+00FF as one byte.
		byte[] data = toStore.getBytes(CHAR_ENCODING);

		os.write(data);

	}

	/**
	 * Gives the String representation of the Properties within 
	 * this class, encoded with a hex signature.
	 * 
	 * @return Encoded String 
	 */
	public String getEncodedSecureProperties()
	{
		// The encrypted text is the key=value lines built by toString.
		String decodedSecureProperty = toString();
		HexEncoder encod = new HexEncoder(SEC_PROP_KEY);
		try
		{
			return encod.encrypt(decodedSecureProperty);
		}
		catch (Exception e)
		{
			System.err.println("ENCODING PROBLEM ENCODING PROBLEM ENCODING PROBLEM");
			e.printStackTrace();
		}
		// Reached only when encryption throws, and the error is only printed.
		return null;
	}

	/**
	 * Returns this object's properties as a String.
	 * Each key/value pair is written on its own line as follows: key=value
	 * This method uses Strings on the data. Suitable and needed for 
	 * securedProperties
	 */
	public String toString()
	{
		StringBuffer decoded = new StringBuffer(200);

		// propertyNames() also lists keys from defaults. Keys and values are written unescaped,
		// one pair per line.
		Enumeration e = propertyNames();
		while (e.hasMoreElements())
		{
			String prop = (String) e.nextElement();
			String val = getProperty(prop);
			decoded.append(prop);
			decoded.append("=");
			decoded.append(val);
			decoded.append("\n");
		}
		return decoded.toString();
	}

}

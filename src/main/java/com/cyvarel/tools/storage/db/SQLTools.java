package com.cyvarel.tools.storage.db;

import com.cyvarel.tools.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class contains a set of static methods that help initializing different sorts
 * of JDBC drivers as well as different helper methods like executing SQL requests
 * from files.
 */
public class SQLTools {
	
	/**
	 * Logger name.
	 */
	public final static String LOG4J_CYVAREL_MODULES_DB="cyvarel.modules.db";
	
	/**
	 * Logger for this class
	 */
	static Logger log = Logger.getLogger(LOG4J_CYVAREL_MODULES_DB);

	public static final String POSTGRESQL_DRIVERS = "org.postgresql.Driver";
	public static final String MYSQL_DRIVERS = "org.gjt.mm.mysql.Driver";
	public static final String ORACLE_DRIVERS = "oracle.jdbc.driver.OracleDriver";
	public static final String DB2_DRIVERS = "COM.ibm.db2.jdbc.app.DB2Driver";
	public static final String CLOUDSCAPE_DRIVERS = "RmiJdbc.RJDriver";
	public static final String POINTBASE_DRIVERS = "com.pointbase.jdbc.jdbcUniversalDriver";
	public static final String INSTANTDB_DRIVERS = "jdbc.idbDriver";
	public static final String HSQL_DRIVERS = "org.hsqldb.jdbcDriver";
	public static final String ODBC_DRIVERS = "sun.jdbc.odbc.JdbcOdbcDriver";
	public static final String MSSQL_DRIVERS = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
	
	/** 
	 * This method loads the drivers to connect a PostgreSQL database.
	 *
	 */
	public static void initPostgreSQL() {
		init(POSTGRESQL_DRIVERS);
	}
	
	/**
	 * This method loads the drivers to connect a MySQL database.
	 */
	public static void initMySQL() {
		init(MYSQL_DRIVERS);
	}
	
	/**
	 * This method loads the drivers to connect an Oracle database.
	 */
	public static void initOracle() {
		init(ORACLE_DRIVERS);		
	}
	
	/**
	 * This method loads the drivers to connect a HSQL database.
	 */
	public static void initHSQL() {
		init(HSQL_DRIVERS);
	}

	/**
	 * This method loads the drivers to connect an ODBC data source.
	 */
	public static void initODBC() {
		init(ODBC_DRIVERS);
	}
	
	/**
	 * This method loads the JDBC driver with the given class name.
	 */
	public static void init(String drivername) {
		try {
			// Loading the class is what makes the driver available to DriverManager. The returned
			// Class is not used.
			Class.forName(drivername);			
		} catch (ClassNotFoundException e) {
			// A missing driver is only logged and printed, not thrown. The caller sees it only
			// when getConnection finds no driver for the URL.
			log.fatal("SQLTools Couldn't load drivers for: "+drivername, e);
			e.printStackTrace();
		}		
	}
	
	/**
	 * Connects to the database
	 * @param url - URL for the database
	 * @param user - user's name
	 * @param password - user's password
	 * @param autocommit - true for the autocommit mode 
	 * @return connection to the database
	 * @throws SQLException
	 */
	public static Connection getConnection(String url, String user, String password, boolean autocommit) throws SQLException {
		Connection db=null;
		if (log.isDebugEnabled()) {
			log.debug("getConnection with url: "+url);
		}
		// The URL-only call is used only when both user and password are null. If just one is
		// null, the three-argument form is still used.
		if ((user==null) && (password==null)) {
			db = DriverManager.getConnection(url);
		}
		else {
			db = DriverManager.getConnection(url, user, password);
		}
		db.setAutoCommit(autocommit);
		return db;			
	}
	
	/**
	 * Connects to the database
	 * @param url - URL for the database
	 * @param props - a list a properties (for example: "User", "Password")
	 * @param autocommit - true for the autocommit mode 
	 * @return connection to the database
	 * @throws SQLException
	 */
	public static Connection getConnection( String url, Properties props, boolean autocommit ) throws SQLException {
		Connection db=null;
		// A null Properties object is reported as an SQLException before DriverManager is reached.
		if ( props == null ) {
			throw new SQLException( "Properties are null" );
		}
		db = DriverManager.getConnection( url , props );
		db.setAutoCommit( autocommit );
		return db;			
	}


	/**
	 * Closes a database connection.
	 * @param connection - connection to be closed
	 */
	public static void closeConnection( Connection connection ) {
		try {
			// Null or already closed connections are skipped. Close errors are printed rather than
			// thrown.
			if ( (connection != null) && ( !connection.isClosed() ) ) {
				connection.close();
			}				
		} catch (SQLException e) {
			System.err.println("SQLTools.closeConnection: exception while closing the connection with the database.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Executes SQL statements from an input file and the character set encoding is specified.
	 * @param url - URL of the database
	 * @param user - user's name
	 * @param password - user's password
	 * @param filename - file where statements are 
	 * @param charsetName - character set encoding for the file
	 * @param delim - character used to delimitate each statement
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void execFile(String url, String user, String password, String filename, String charsetName, String delim) throws FileNotFoundException, IOException, SQLException {
		// A null or empty charset falls back to the JVM's file.encoding property.
		if(StringUtils.isEmpty(charsetName)) {
		  charsetName=System.getProperty("file.encoding");		  
		}
		// Autocommit is off so that execSql commits or rolls back itself.
		Connection db = getConnection(url, user, password, false);
		execFile(db, filename, charsetName, delim);

		// Closing the connection
		closeConnection(db);
	}

	/**
	 * Executes SQL statements from an input file.
	 * @param url - URL of the database
	 * @param user - user's name
	 * @param password - user's password
	 * @param filename - file where statements are 
	 * @param delim - character used to delimitate each statement
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void execFile(String url, String user, String password, String filename, String delim) throws FileNotFoundException, IOException, SQLException {
		execFile(url, user, password, filename, null, delim);
	}		
	
	/**
	 * Executes SQL statements from an input file and the character set encoding is specified.
	 * @param db - connection with the database
	 * @param filename - file where statements are 
	 * @param charsetName - character set encoding for the file
	 * @param delim - character used to delimitate each statement
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void execFile(Connection db, String filename, String charsetName, String delim) throws FileNotFoundException, IOException, SQLException {
		if(StringUtils.isEmpty(charsetName)) {
		  charsetName=System.getProperty("file.encoding");		  
		}
		File sqlfile = new File(filename);
		FileInputStream fis = new FileInputStream(sqlfile);
		int length=0;
		// The buffer is sized from the file length when it is opened, so the whole file is decoded
		// in one piece. A single read may return fewer bytes than asked, so the loop keeps reading
		// until a read returns nothing more.
		byte[] data=new byte[length=(int)sqlfile.length()];
		int read=0;
		int count=0;
		do {
			read=fis.read(data, count, length-count);
			count+=read;
		} while ((read>0)&&(count<=length));
		execSql(db, new String(data, charsetName), delim);
	}

	/**
	 * Executes SQL statements from an input stream and the character set encoding is specified.
	 * @param db - connection with the database
	 * @param is - InputStream containing SQL statements 
	 * @param charsetName - character set encoding for the stream
	 * @param delim - character used to delimitate each statement
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void execFile(Connection db, InputStream is, String charsetName, String delim) throws FileNotFoundException, IOException, SQLException {
	    if(StringUtils.isEmpty(charsetName)) {
	      charsetName=System.getProperty("file.encoding");		  
	    }
	    // The whole stream is collected before decoding, so a multibyte character split across
	    // 4096-byte chunks still decodes correctly. The stream is not closed here.
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    int l;
	    byte[] b=new byte[4096];
	    while ((l=is.read(b))!=-1) {
	    	bos.write(b, 0, l);
	    }
		execSql(db, new String(bos.toByteArray(), charsetName), delim);
	}
	
	/**
	 * Executes SQL statements from an input file.
	 * @param db - connection with the database
	 * @param filename - file where statements are
	 * @param delim - character used to delimitate each statement
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void execFile(Connection db, String filename, String delim) throws FileNotFoundException, IOException, SQLException {	    
		execFile(db, filename, null, delim);
	}
	
	/**
	 * Executes a list of SQL statements
	 * @param db - connection with the database
	 * @param sql - SQL request to be executed
	 * @param delim - delimiter between statements, or null to execute the request as a whole
	 * @throws SQLException
	 */
	public static void execSql(Connection db, String sql, String delim) throws SQLException {
		Statement st = null;
		try {
			// A null delimiter sends the entire text as a single execute call.
			if (delim==null) {
				st = db.createStatement();
				st.execute(sql);
				if (!db.getAutoCommit()) {
					db.commit();
				}				
				if ( log.isDebugEnabled() ) {
					log.debug("Request OK");
				}
			}
			else {
				// StringTokenizer treats each character of delim as a separator, even inside a
				// quoted literal, and never yields empty tokens. With delim ";" the text "a;;b"
				// runs two statements.
				StringTokenizer s = new StringTokenizer(sql, delim);
				String temp=null;
				while (s.hasMoreTokens()) {
					temp=s.nextToken();
					temp=temp.trim();
					// Tokens that are only whitespace are skipped.
					if ((temp!=null)&&(temp.length()>0)) {
						if (log.isDebugEnabled()) {
							log.debug("Executing: "+temp);
						}
		
						st = db.createStatement();
						st.execute(temp);
						// Each statement is committed on its own, so statements that ran before a
						// failing one stay committed.
						if (!db.getAutoCommit()) {
							db.commit();
						}
						if (log.isDebugEnabled()) {
							log.debug("Request OK");
						}
					}
				}
			}
		} catch (SQLException e) {
			// The whole script is logged, not only the token that failed.
			log.error("Error while executing request: "+sql, e);
			if (!db.getAutoCommit()) {
				// The rollback only undoes the failing statement, because earlier statements were
				// already committed.
				db.rollback();
			}
			// Only e.toString() is carried over. The SQLState, vendor code and cause of the
			// original exception are not kept.
			throw new SQLException(e.toString());
		}
		finally {
			if (st!=null) {
				try {
					st.close();
				}
				catch(SQLException e) {}
			}
		}
	}	
	
	/**
	 * Encodes a String for SQL request.<br><br>
	 * For example, the String: <code>This isn't a simple string</code>
	 * will be encoded as: <code>This isn''t a simple string</code>
	 * @param text - String to be encoded
	 * @return String - encoded version of the String to be inserted in a SQL request
	 */
	public static String toSqlString(String text) {
		if (text==null) {
		  return null;
		}
		int counter=0;
		int index=0;
		// Text without a quote is returned as the same instance.
		if ((index=text.indexOf("'"))<0) {
		  return text;
		}
		StringBuffer newtext = new StringBuffer(text);
		while(index>=0) {
			// The index is a position in the unmodified text, and counter counts the quotes
			// already inserted. For "a'b'c", quotes at 1 and 3 are inserted at 1 and then 4,
			// giving "a''b''c".
			newtext.insert(index+counter, "'");
			counter++;
			index=text.indexOf("'", index+1);
		}
		return newtext.toString();
	}
	
	public static String clobToString(Clob clob) {
		try {
			// A null or zero-length CLOB gives null, and so do SQL or I/O errors.
			if ((clob==null)||(clob.length()==0)) {
			  return null;
			}
			Reader r = clob.getCharacterStream();
			return StreamUtil.getString(r);
		} catch (SQLException e) {
			return null;
		}
		catch(IOException e) {
			return null;
		}
	}
	
	/**
	 * Convert a blob object to an array of bytes.
	 * @param blob - blob object to convert in array of bytes
	 * @return array of bytes corresponding to the content of the blob object
	 */
	public static byte[] blobToBytes(Blob blob) {
		if (blob==null) {
		  return null;
		}
		try {
			// JDBC blob positions start at 1. The length is cast to int.
			int length=(int)blob.length();
			return blob.getBytes(1, length);
		} catch (SQLException e) {
			return null;
		}		
	}
		
	/**
	 * Write bytes from an array of bytes to an output stream.
	 * @param os - output stream where to write bytes
	 * @param b_array - array of bytes to write in the output stream
	 */
	public static void writeBlob(OutputStream os, byte[] b_array){
		if (os==null) { 
		  return;
		}		
		try {
			// The stream is closed after writing, so callers must not reuse it. I/O errors are
			// swallowed.
			os.write(b_array);
			os.close();
		} catch (IOException e) {}		
	}	
	
	/**
	 * Write a string to a writer.
	 * @param w - writer where to write the string
	 * @param text - string to be written
	 */
	public static void writeClob(Writer w, String text) {
		if (w==null) {
		  return;
		}
		try {
			// The writer is closed after writing. I/O errors are swallowed.
			w.write(text);
			w.close();
		} catch (IOException e) {
		}
		
	}
	
	/**
	 * Encodes a string for SQL request in MSSQL databases.<br><br>
	 * For example, the String: <code>This isn't a simple string</code>
	 * will be encoded as: <code>This isn''t a simple string</code>
	 * @param str - String to be encoded
	 * @return encoded version of the String to be inserted in a SQL request
	 */
	public static String SqlEncodeString4MSSQL(String str) {
		String toreplace[] = {"'"};
		if (str==null) {
		  return null;
		}		
		// Replacing possible SQL injections
		for(int i=0; i<toreplace.length; i++) {
			int counter=0;
			int index=0;
			if ((index=str.indexOf(toreplace[i]))<0) {
			  continue;
			} 
			StringBuffer newstr = new StringBuffer(str);
			while(index>=0) {
				// The index comes from str as it was before this pass, and counter shifts it past
				// the characters already inserted.
				newstr.insert(index+counter, toreplace[i]);
				counter++;
				index=str.indexOf(toreplace[i], index+1);
			}
			str=newstr.toString();
		}
		return str;		

	}

	/**
	 * Encodes a string for SQL request in HSQL databases.<br><br>
	 * For example, the String: <code>This isn't a simple string</code>
	 * will be encoded as: <code>This isn''t a simple string</code>
	 * @param str - String to be encoded
	 * @return encoded version of the String to be inserted in a SQL request
	 */
	public static String SqlEncodeString4HSQL(String str) {
		String[] toreplace = {"'"};
		if (str==null) {
		  return null;
		}		
		// Replacing possible SQL injections
		for(int i=0; i<toreplace.length; i++) {
			int counter=0;
			int index=0;
			if ((index=str.indexOf(toreplace[i]))<0) {
			  continue;
			} 
			StringBuffer newstr = new StringBuffer(str);
			while(index>=0) {
				newstr.insert(index+counter, toreplace[i]);
				counter++;
				index=str.indexOf(toreplace[i], index+1);
			}
			str=newstr.toString();
		}
		return str;		

	}
	
	/**
	 * Encodes a string for SQL request in MySQL databases.<br><br>
	 * Single quotes and backslashes are doubled. For example, the String:
	 * <code>This isn't a simple string</code>
	 * will be encoded as: <code>This isn''t a simple string</code>
	 * @param str - String to be encoded
	 * @return encoded version of the String to be inserted in a SQL request
	 */
	public static String SqlEncodeString4MySQL(String str) {
		String[] toreplace = {"'", "\\"};
		if (str==null) {
		  return null;
		}		
		for(int i=0; i<toreplace.length; i++) {
			int counter=0;
			int index=0;
			if ((index=str.indexOf(toreplace[i]))<0) { 
			  continue;
			}
			// Each pass works on the result of the previous pass, so quotes are doubled before
			// backslashes. For a\'b, the first pass gives a\''b and the second gives a\\''b.
			StringBuffer newstr = new StringBuffer(str);
			while(index>=0) {
				newstr.insert(index+counter, toreplace[i]);
				counter++;
				index=str.indexOf(toreplace[i], index+1);
			}
			str=newstr.toString();
		}
		return str;
	}

	
	/**
	 * Encodes a string for SQL request in Oracle databases.<br><br>
	 * For example, the String: <code>This isn't a simple string</code>
	 * will be encoded as: <code>This isn''t a simple string</code>
	 * @param str - String to be encoded
	 * @return encoded version of the String to be inserted in a SQL request
	 */
	public static String SqlEncodeString4Oracle(String str) {
		String[] toreplace = {"'"};
		if (str==null) { 
		  return null;
		}		
		// Replacing possible SQL injections
		for(int i=0; i<toreplace.length; i++) {
			int counter=0;
			int index=0;
			if ((index=str.indexOf(toreplace[i]))<0) { 
			  continue;
			}
			StringBuffer newstr = new StringBuffer(str);
			while(index>=0) {
				newstr.insert(index+counter, toreplace[i]);
				counter++;
				index=str.indexOf(toreplace[i], index+1);
			}
			str=newstr.toString();
		}
		return str;		

	}
	
	/**
	 * Encodes a string for SQL request in PostGreSQL databases.<br><br>
	 * Single quotes and backslashes are doubled. For example, the String:
	 * <code>This isn't a simple string</code>
	 * will be encoded as: <code>This isn''t a simple string</code>
	 * @param str - String to be encoded
	 * @return encoded version of the String to be inserted in a SQL request
	 */
	public static String SqlEncodeString4PostGreSQL(String str) {
		String[] toreplace = {"'", "\\"};
		if (str==null) {
		  return null;
		}		
		// Replacing possible SQL injections
		for(int i=0; i<toreplace.length; i++) {
			int counter=0;
			int index=0;
			if ((index=str.indexOf(toreplace[i]))<0) { 
			  continue;
			}
			StringBuffer newstr = new StringBuffer(str);
			while(index>=0) {
				newstr.insert(index+counter, toreplace[i]);
				counter++;
				index=str.indexOf(toreplace[i], index+1);
			}
			str=newstr.toString();
		}
		return str;
	}
}

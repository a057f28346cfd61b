package com.cyvarel.tools.storage.db;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This code handles automatic creation and access of HSQL databases.
 *
 *	@see HSQLTools#getConnection(String, String, String, boolean)
 */
public class HSQLTools extends SQLTools {

	public static final String SQL_FILE_PATH = "/share/contrib/db/";

	/**
	 * Root for the SQL setup files: the cyvarel.root property, or else the working directory.
	 */
	private static String wimbaroot = System.getProperty ("cyvarel.root", System.getProperty ("user.dir"));

	/**
	 * Maps a local URL to a Vector of [Connection, user, password, Boolean autocommit, Integer
	 * open count].
	 */
	protected static Hashtable connections = new Hashtable ();

	/**
	 *	Sets cyvarel root.
	 *	This method allows to set the wimbaroot.
	 *	This is needed because HSQLTools looks for default
	 *	create database file in the share/contrib directory.
	 *	If this is not set, the system property cyvarel.root is used, else the current directory.
	 */

	public static void setCyvarelRoot (String root) {
		// The root is read each time a setup path is built, so this only affects setups run after
		// the call.
		HSQLTools.wimbaroot = root;
	}

	/**
	 *	Returns a connection to the database. The connection
	 *	is passed as is (non-shareable or shareable).
	 *	The url can be of the form jdbc:mysql:, jdbc:hsqldb: or jdbc:hsqldb:http:
	 *
	 *	@return connection to the database
	 */

	public static Connection getConnection (String sqlurl, String sqluser,
                                        String sqlpassword, boolean autocommit)
	throws SQLException {

		//If we are remotely connecting to a database, just use SQLTools.

		if (sqlurl.startsWith ("jdbc:hsqldb:http://") ||
				sqlurl.startsWith ("jdbc:hsqldb:hsql://"))
			return SQLTools.getConnection (sqlurl, sqluser, sqlpassword, autocommit);

		// Only local URLs reach here, and each one shares a single Connection among all callers.
		Object data = connections.get (sqlurl);

		if (data == null) {
			Vector conndata = new Vector ();

			Connection conn;

			// Any failure to connect with the given user is treated as a missing database.
			try {
				conn = createConnection (sqlurl, sqluser, sqlpassword, autocommit);
			} catch (SQLException e) {
				//The database does not exist => create it first
				conn = createConnection (sqlurl, "sa", "", true);

				//Create the user; quotes in the password literal are doubled
				String quotedPassword = sqlpassword == null ? null : sqlpassword.replace ("'", "''");
				Statement st = conn.createStatement ();
                // The new user is created with ADMIN rights so it can drop sa and run the schema
                // setup.
                st.execute ("CREATE USER " + sqluser + " PASSWORD '" + quotedPassword + "' ADMIN");
				st.close ();

				// This sa connection is not in the table, so closeConnection() passes it on to
				// SQLTools.
				closeConnection (conn);

				System.out.println ("HSQLTools Created new database: " + sqlurl);

				//Connect to database with the new user name.
				conn = createConnection (sqlurl, sqluser, sqlpassword, autocommit);

				//Remove the default administrator.
				st = conn.createStatement ();
				// sa is dropped only once the new user has connected, since that user runs the
				// drop.
				st.execute ("DROP USER sa");
				st.close ();
			}

			Statement st = conn.createStatement ();
			// A missing METADATA table marks a database whose schemas have not been set up yet.
			ResultSet rs = st.executeQuery (
				"SELECT TABLE_NAME FROM SYSTEM_TABLES WHERE TABLE_NAME='METADATA'");

			if (!rs.next ()) {
				if (log.isDebugEnabled ())
					log.debug ("HSQLTools.getConnection: no table MetaData Found");

				try {
					// The URL suffix picks the schema. An unmatched suffix creates every schema
					// below.
					if (sqlurl.endsWith ("lwus") || sqlurl.endsWith ("userservice"))
						setupHsqldbUserService (conn);
					else if (sqlurl.endsWith ("ab") || sqlurl.endsWith ("addressbook") || sqlurl.endsWith ("addressbookservice"))
						setupHsqldbAddressBookService (conn);
					else if (sqlurl.endsWith ("board") || sqlurl.endsWith ("boardservice"))
						setupHsqldbBoardService (conn);
					else if (sqlurl.endsWith ("data_resource") || sqlurl.endsWith ("resourcedataservice"))
						setupHsqldbResourceDataService (conn);
					else if (sqlurl.endsWith ("priv_resource") || sqlurl.endsWith ("resourceprivservice"))
						setupHsqldbResourcePrivService (conn);
					else if (sqlurl.endsWith ("pres") || sqlurl.endsWith ("presentation") || sqlurl.endsWith ("presentationservice"))
						setupHsqldbPresentationService (conn);
					else if (sqlurl.endsWith ("langtest") || sqlurl.endsWith ("langtestservice"))
						setupHsqldbLangtestService (conn);
					else {
						if (log.isDebugEnabled ())
							log.debug ("HSQLTools.getConnection: in else");

						//Create the default table schemas.
						setupHsqldbUserService (conn);
						setupHsqldbAddressBookService (conn);
						setupHsqldbBoardService (conn);
						setupHsqldbResourceDataService (conn);
						setupHsqldbResourcePrivService (conn);
						setupHsqldbPresentationService (conn);
						setupHsqldbLangtestService (conn);
					}
				} catch (Exception e) {
					// On setup failure the connection is closed and never registered, so the next
					// call for this URL tries setup again.
					e.printStackTrace ();
					rs.close ();
					st.close ();
					conn.close ();
					throw new SQLException ("HSQLTools.getConnection: database setup failed: " + e);
				}
			}

			rs.close ();
			st.close ();

			// Slot order matters, because the reuse and close paths read index 0 to 4 by position.
			conndata.add (conn);
			conndata.add (sqluser);
			conndata.add (sqlpassword);
			conndata.add (new Boolean (autocommit));
			// The open count starts at 1 for this caller.
			conndata.add (new Integer (1));
			connections.put (sqlurl, conndata);
			return conn;
		}

		// A later caller must use the same user, password and autocommit, or it gets an
		// SQLException.
		Vector conndata = (Vector)data;

		//Connection already exists. If username or password or autocommit
		//are different, throw an SQLException
		if (!sqluser.equals (conndata.elementAt (1)) ||
				!sqlpassword.equals (conndata.elementAt (2)) ||
				autocommit != ((Boolean)conndata.elementAt (3)).booleanValue ())
			throw new SQLException ("Database was called with a wrong username/password");
		else {
			// remove(4) with an int removes by index and returns the old count. The new count is
			// appended back at index 4, so 2 becomes 3.
			Integer count = (Integer)conndata.remove (4);
			conndata.add (new Integer (count.intValue () + 1));

			// All callers share this one Connection object.
			return (Connection)conndata.elementAt (0);
		}
	}

	private static Connection createConnection (String sqlurl, String sqluser,
							String sqlpassword, boolean autocommit) throws SQLException {
		Connection db;

		// With no user and no password, the URL alone is used to connect.
		if (sqluser == null && sqlpassword == null)
			db = DriverManager.getConnection (sqlurl);
		else
			db = DriverManager.getConnection (sqlurl, sqluser, sqlpassword);

		db.setAutoCommit (autocommit);
		return db;
	}

	/**
	 * Closes the database if it is the last connection to be closed
	 *
	 * @param connection to close
	 */
	public static void closeConnection (Connection connection) {
		// Unregistered connections, including remote ones, go to SQLTools.closeConnection.
		String connname = getConnectionUrl (connection);
		if (connname != null) {
			Vector conndata = (Vector)connections.get (connname);

			Integer count = (Integer)conndata.lastElement ();
			// Only the last holder closes the JDBC connection. With a count of 2, the first close
			// drops it to 1 and keeps the connection open.
			if (count.intValue () <= 1) {
				//Close the last connection of the database. Then the database
				//will be closed.
				try {
					//Close the connection with the database.
					if (connection != null && !connection.isClosed ())
						connection.close ();
				} catch (SQLException e) {
					System.err.println ("SQLTools.closeConnection: exception while closing the connection with the database.");
					e.printStackTrace ();
				} finally {
					//Remove this connection from the hashtable.

					connections.remove (connname);
				}
			} else { //count > 1
				//There is other connections to this database. Keep it open.
				conndata.remove (count);
				// remove(count) takes an Integer, so it removes by value, not by index. The count
				// is the only Integer in the Vector, so it is what gets removed.
				conndata.add (new Integer (count.intValue () - 1));
			}
		} else
			SQLTools.closeConnection (connection);
	}

	/**
	 * Returns the connection URL to a connection.
	 *
	 * @param connection to be looked up
	 *
	 * @return the URL of the connection, or null if none can be found
	 */
	public static String getConnectionUrl (Connection connection) {
		if (connection == null)
			return null;

		for (Enumeration enumeration = connections.keys (); enumeration.hasMoreElements ();) {
			String connname = (String)enumeration.nextElement ();
			// Element 0 is the Connection. Entries holding a null one are dropped during the
			// search.
			Object conn = ((Vector)connections.get (connname)).firstElement ();
			if (conn == null)
				connections.remove (connname);
			else if (connection.equals (conn))
				return connname;
		}

		return null;
	}

	/**
	 * Checks if a connection is registered as a standalone, locally managed database
	 *
	 * @param connection to be tested
	 *
	 * @return true is under standalone else false
	 */

	public static boolean isStandalone (Connection connection) {
		// True only for connections in the local table, so remote hsqldb connections give false.
		if (getConnectionUrl (connection) == null)
			return false;

		return true;
	}

	private static void setupHsqldbUserService (Connection conn)
		throws FileNotFoundException, IOException, SQLException {

		// Table files run before the defaults files that fill them.
		execFile (conn, wimbaroot + SQL_FILE_PATH + "HSQL-UserService-tables.sql", ";");

		//Create the default groups and users.
		execFile (conn, wimbaroot + SQL_FILE_PATH + "UserService-defaults.sql", ";");

		//Reserve group id 1000 for default groups.
		execSql (conn,	"INSERT INTO groups (gid, name, type) VALUES (1000, 'reserved', 'system');", ";");
		execSql (conn,	"DELETE FROM groups WHERE gid=1000", ";");
	}


	private static void setupHsqldbAddressBookService (Connection conn)
		throws FileNotFoundException, IOException, SQLException {

		execFile (conn, wimbaroot + SQL_FILE_PATH + "HSQL-AddressBookService-tables.sql", ";");

		//Create the default entries.
		execFile (conn, wimbaroot + SQL_FILE_PATH + "AddressBookService-defaults.sql", ";");
	}


	private static void setupHsqldbBoardService (Connection conn)
		throws FileNotFoundException, IOException, SQLException {
		execFile (conn, wimbaroot + SQL_FILE_PATH + "HSQL-BoardService-tables.sql", ";");
		execFile (conn, wimbaroot + SQL_FILE_PATH + "BoardService-defaults.sql", ";");
	}

	private static void setupHsqldbResourcePrivService (Connection conn)
		throws FileNotFoundException, IOException, SQLException {
		execFile (conn, wimbaroot + SQL_FILE_PATH + "HSQL-ResourcePrivService-tables.sql", ";");
		execFile (conn, wimbaroot + SQL_FILE_PATH + "ResourcePrivService-defaults.sql", ";");
	}

	private static void setupHsqldbResourceDataService (Connection conn)
		throws FileNotFoundException, IOException, SQLException {
		execFile (conn, wimbaroot + SQL_FILE_PATH + "HSQL-ResourceDataService-tables.sql", ";");
		execFile (conn, wimbaroot + SQL_FILE_PATH + "ResourceDataService-defaults.sql", ";");
	}

	private static void setupHsqldbPresentationService (Connection conn)
		throws FileNotFoundException, IOException, SQLException {
		execFile (conn, wimbaroot + SQL_FILE_PATH + "HSQL-VppService-tables.sql", ";");
		execFile (conn, wimbaroot + SQL_FILE_PATH + "VppService-defaults.sql", ";");
	}

	private static void setupHsqldbLangtestService (Connection conn)
		throws FileNotFoundException, IOException, SQLException {
		// This schema has no defaults file.
		execFile (conn, wimbaroot + SQL_FILE_PATH + "HSQL-LangtestService-tables.sql", ";");
	}
}

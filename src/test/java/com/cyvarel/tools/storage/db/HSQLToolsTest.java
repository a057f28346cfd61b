package com.cyvarel.tools.storage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HSQLTools creates file databases from the scripts of share/contrib/db (root = the working directory). */
public class HSQLToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * First column of the first row, or null when there is none.
     */
    private static String first(Connection c, String sql) throws SQLException {
        Statement st = c.createStatement();
        ResultSet rs = st.executeQuery(sql);
        String v = rs.next() ? rs.getString(1) : null;
        st.close();
        return v;
    }

    @Test
    public void fileDatabaseIsCreatedSharedAndReopened() throws Exception {
        // HSQL is set up again at the start of each test.
        SQLTools.initHSQL();
        String url = "jdbc:hsqldb:file:" + new File(tmp.getRoot(), "lwus").getPath();
        // A password holding a quote checks that it is passed through quoted.
        Connection c = HSQLTools.getConnection(url, "voice", "s'cret", true);
        // The same URL and credentials give back the same Connection object.
        assertSame(c, HSQLTools.getConnection(url, "voice", "s'cret", true));
        try {
            // A wrong password must throw SQLException, not share the open connection.
            HSQLTools.getConnection(url, "voice", "other", true);
            fail("shared with a wrong password");
        } catch (SQLException expected) {
        }
        Statement st = c.createStatement();
        st.execute("INSERT INTO groups (name, type) VALUES ('staff', 'user')");
        // Per the scripts, the first group created gets gid 1001.
        assertEquals("1001", first(c, "SELECT gid FROM groups WHERE name='staff'"));

        // While the database is still open, closing keeps the connection as standalone. After
        // SHUTDOWN, closing drops it.
        HSQLTools.closeConnection(c);
        assertTrue(HSQLTools.isStandalone(c));
        st.execute("SHUTDOWN");
        HSQLTools.closeConnection(c);
        assertFalse(HSQLTools.isStandalone(c));

        // Opening the file database again keeps the row written before SHUTDOWN.
        Connection again = HSQLTools.getConnection(url, "voice", "s'cret", true);
        assertEquals("1001", first(again, "SELECT gid FROM groups WHERE name='staff'"));
        again.createStatement().execute("SHUTDOWN");
        HSQLTools.closeConnection(again);
    }

    @Test
    public void otherUrlsGetEverySchema() throws Exception {
        SQLTools.initHSQL();
        // A mem: URL gets every schema: METADATA exists and groups starts empty.
        Connection c = HSQLTools.getConnection("jdbc:hsqldb:mem:voicetools", "voice", "pw", true);
        assertEquals("METADATA", first(c, "SELECT TABLE_NAME FROM SYSTEM_TABLES WHERE TABLE_NAME='METADATA'"));
        assertEquals("0", first(c, "SELECT COUNT(*) FROM groups"));
        c.createStatement().execute("SHUTDOWN");
        HSQLTools.closeConnection(c);
    }

    @Test
    public void execFileRunsAScript() throws Exception {
        SQLTools.initHSQL();
        File script = tmp.newFile("s.sql");
        FileWriter w = new FileWriter(script);
        w.write("CREATE TABLE note (id INTEGER, text VARCHAR(40));\nINSERT INTO note VALUES (1, 'it''s here');\n");
        w.close();
        // ";" splits the statements, and '' in the script stands for an apostrophe.
        SQLTools.execFile("jdbc:hsqldb:mem:exec", "sa", "", script.getPath(), ";");
        Connection c = SQLTools.getConnection("jdbc:hsqldb:mem:exec", "sa", "", true);
        assertEquals("it's here", first(c, "SELECT text FROM note WHERE id=1"));
        SQLTools.closeConnection(c);
    }
}

package com.cyvarel.tools.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Runs the migration against the PostgreSQL that .ci/run starts
 * (TEST_PG_URL, TEST_PG_USER, TEST_PG_PASSWORD); skipped without TEST_PG_URL.
 */
public class HTMLCleanerTest {

    @Test
    public void cleansTaggedDescriptionsAndCountsThem() throws Exception {
        String url = System.getenv("TEST_PG_URL");
        // Skipped, not failed, when no database is given.
        assumeNotNull(url);
        String user = System.getenv("TEST_PG_USER");
        String password = System.getenv("TEST_PG_PASSWORD");
        Connection c = DriverManager.getConnection(url, user, password);
        try {
            Statement s = c.createStatement();
            // Drops and re-creates the table, so the database must be one that can be thrown away.
            s.execute("DROP TABLE IF EXISTS resource");
            s.execute("CREATE TABLE resource (rid varchar(20) PRIMARY KEY, description text)");
            // Two rows hold tags, one is plain and one is NULL; '' is the SQL escape for an
            // apostrophe.
            s.execute("INSERT INTO resource VALUES ('1', 'one<br>two<BR/>three'),"
                    + " ('2', '<p>It''s <b>bold</b></p><P/>end'), ('3', 'plain text'), ('4', NULL)");

            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // main prints its counts to System.out. The stream is captured and restored in finally
            // so a failing run does not leave it redirected.
            System.setOut(new PrintStream(printed, true));
            try {
                HTMLCleaner.main(new String[] {"-url", url, "-user", user, "-password", password});
            } finally {
                System.setOut(out);
            }
            // Only the two tagged rows count as migrated, while the total includes the plain and
            // NULL rows.
            assertTrue(printed.toString(), printed.toString().contains("Migrated: 2"));
            assertTrue(printed.toString(), printed.toString().contains("Total number of Resources: 4"));

            Map rows = new HashMap();
            ResultSet r = s.executeQuery("SELECT rid, description FROM resource");
            while (r.next()) {
                rows.put(r.getString(1), r.getString(2));
            }
            // br in any case or self-closed becomes a newline. "<p>It's <b>bold</b></p><P/>end"
            // becomes "\nIt's bold\nend", and b tags are removed.
            assertEquals("one\ntwo\nthree", rows.get("1"));
            assertEquals("\nIt's bold\nend", rows.get("2"));
            assertEquals("plain text", rows.get("3"));
            // A NULL description stays NULL.
            assertNull(rows.get("4"));
        } finally {
            c.close();
        }
    }
}

/*
 * One-off migration that strips HTML markup from the description column of the resource table.
 * main checks the arguments and reads -url, -user and -password. It opens a PostgreSQL connection
 * through SQLTools and keeps it in the static connection field, which go and updateDescription
 * both use, so the field must be set before go runs. go reads every row, turns paragraph and
 * line-break tags into newlines and removes any remaining tags. It writes back only the rows whose
 * text changed, then prints how many rows it migrated and how many it read.
 */
package com.cyvarel.tools.migration;

import com.cyvarel.tools.storage.db.SQLTools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class HTMLCleaner {
    private static Connection connection;

    public static void main(String[] args) {

        String url;
        String user;
        String password;

        // Six arguments means exactly three flag/value pairs; any other count stops here, before
        // any connection is made.
        if (args == null || args.length != 6) {
            System.out.println("Arguments are missing");
            System.out
                    .println("usage: HTMLCleaner -url jdbc:postgresql://hostname/database -user user -password password");
            return;
        }

        url = getValue(args, "-url", null);
        if (StringUtils.isEmpty(url)) {
            System.out.println("URL is missing");
            System.out
                    .println("usage: HTMLCleaner -url jdbc:postgresql://hostname/database -user user -password password");
            return;
        }

        user = getValue(args, "-user", null);
        if (StringUtils.isEmpty(user)) {
            System.out.println("USER is missing");
            System.out
                    .println("usage: HTMLCleaner -url jdbc:postgresql://hostname/database -user user -password password");
            return;
        }
        password = getValue(args, "-password", null);
        if (StringUtils.isEmpty(password)) {
            System.out.println("PASSWORD is missing");
            System.out
                    .println("usage: HTMLCleaner -url jdbc:postgresql://hostname/database -user user -password password");
            return;
        }

        System.out.println("Beginning...");
        SQLTools.initPostgreSQL();

        try {
            // An SQLException inside go is caught there, so close still runs; an SQLException from
            // getConnection skips both go and close.
            connection = SQLTools.getConnection(url, user, password, true);
            HTMLCleaner migration = new HTMLCleaner();
            migration.go();
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        System.out.println("Finished !");

    }

    private void go() {
        Statement s0 = null;
        try {
            String query = "SELECT description, rid FROM resource";
            s0 = connection.createStatement();
            ResultSet r0 = s0.executeQuery(query);

            int nbResources = 0;
            int nbMigrated = 0;

            while (r0.next()) {
                String description = r0.getString("description");
                String rid = r0.getString("rid");

                // A null or empty description is left untouched but still counts toward the total
                // of resources.
                if (StringUtils.isNotEmpty(description)) {
                    String original = description;

                    // cleaning <br> and <p> to \n
                    description = StringUtils.replace(description,
                            "<br>",
                            "\n");
                    description = StringUtils.replace(description,
                            "<br/>",
                            "\n");
                    description = StringUtils.replace(description,
                            "<p/>",
                            "\n");
                    description = StringUtils.replace(description,
                            "<p>",
                            "\n");
                    description = StringUtils.replace(description,
                            "<BR>",
                            "\n");
                    description = StringUtils.replace(description,
                            "<BR/>",
                            "\n");
                    description = StringUtils.replace(description,
                            "<P/>",
                            "\n");
                    description = StringUtils.replace(description,
                            "<P>",
                            "\n");

                    // clearning HMTL Tags
                    Pattern p = Pattern.compile("<([^<>]*)>");
                    // Any text between < and > that holds no other angle bracket is removed, so
                    // break tags not listed above, such as <br /> or <Br>, disappear without
                    // becoming a newline. For example "a<b>x</b>" becomes "ax". Entities such as
                    // &amp; are left unchanged.
                    Matcher m = p.matcher(description);
                    String newDescription = m.replaceAll("");

                    // The cleaned text is compared with the original, so rows without markup cause
                    // no write and only changed rows are counted as migrated.
                    if (!StringUtils.equals(original, newDescription)) {
                        updateDescription(rid, newDescription);
                        nbMigrated++;
                    }

                }
                nbResources++;

            }

            System.out.println("Migrated: " + nbMigrated);
            System.out.println("Total number of Resources: " + nbResources);
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            if (s0 != null) {
                try {
                    s0.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateDescription(String rid, String newDescription) {
        Statement s0 = null;
        try {
            // Perform SQL escaping on the values to store.
            String query = "UPDATE resource SET description="
                    + "'"
                    + StringEscapeUtils.escapeSql(newDescription)
                    + "'"
                    + " WHERE rid="
                    + "'" + StringEscapeUtils.escapeSql(rid) + "'";
            // escapeSql doubles single quotes, so the description O'Brien is stored in the query
            // as 'O''Brien'.
            s0 = connection.createStatement();
            s0.executeUpdate(query);

        } catch (SQLException e1) {
            // A failed update is only printed; go has already decided to count the row, so it
            // still counts toward nbMigrated.
            e1.printStackTrace();
        } finally {
            if (s0 != null) {
                try {
                    s0.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Only even indexes are read as flags. The six-argument check in main keeps i at most 4, so
     * array[i + 1] always exists.
     */
    private static String getValue(String[] array, String lval, String defaultValue) {
        for (int i = 0; i < array.length; i += 2) {
            if (lval.equals(array[i])) {
                return array[i + 1];
            }
        }

        return defaultValue;
    }

}

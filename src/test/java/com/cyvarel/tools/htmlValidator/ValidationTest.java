package com.cyvarel.tools.htmlValidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.MarkupValidator;
import stubs.WebSite;

/**
 * Runs the crawler in its three modes against the stand-ins of the web site and
 * of the W3C Markup Validator, and reads its final result table.
 */
public class ValidationTest {

    /**
     * The closing tags are upper case, as in the crawler's output. Groups: link, W3C answer, page
     * behaviour.
     */
    private static final Pattern ROW = Pattern.compile("<tr><td>([^<]*)</TD><td><a href=\"[^\"]*\">HTML</a></TD>"
            + "<td>([^<]*)</TD><td><a href=\"[^\"]*\">View</a></TD><td>([^<]*)</TD>");

    private static WebSite site;
    private static MarkupValidator validator;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both servers are started once and shared by every test in the class.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        Properties users = new Properties();
        users.setProperty("admin@site.example", "secret");
        site = new WebSite(0, users);
        validator = new MarkupValidator(0);
    }

    @AfterClass
    public static void stopServers() {
        site.stop();
        validator.stop();
    }

    /** Runs Validation with the given mode settings; returns the rows: link -> W3C answer and page behaviour. */
    private Map crawl(String modeSettings, String counts) throws Exception {
        String host = "http://127.0.0.1:" + site.getPort();
        File settings = folder.newFile("validation.properties");
        FileWriter out = new FileWriter(settings);
        out.write("url=" + host + "/app/login\nemail=admin@site.example\npassword=secret\nresultpath="
                + folder.newFolder("result") + "\nsourcefile=source.html\nresultfile=result.properties\n"
                + "htmlfile=index.html\nhostname=" + host + "\nurldoclink=/app/doc/\nexcept=logout\n"
                + "validator=http://127.0.0.1:" + validator.getPort() + "/w3c-validator\n" + modeSettings);
        out.close();
        Validation.main(new String[] {settings.getAbsolutePath()});

        // The table is written to resultpath under the htmlfile name.
        String table = new String(Files.readAllBytes(new File(folder.getRoot(), "result/index.html").toPath()), "UTF-8");
        assertTrue(table, table.contains(counts));
        // A TreeMap sorts the rows by link, so the toString comparison does not depend on crawl
        // order.
        Map rows = new TreeMap();
        for (Matcher row = ROW.matcher(table); row.find();) {
            rows.put(row.group(1), row.group(2) + " " + row.group(3));
        }
        return rows;
    }

    @Test
    public void integralCrawlClassifiesEveryReachablePage() throws Exception {
        // The counts follow the W3C answer alone. /app/agenda is validated despite its page error;
        // forum, help, news and archive fail.
        Map rows = crawl("", "Links tested :9<li>   Links validated :5<li>   Links failed :4");
        assertEquals("{/app/agenda=valid error, /app/archive=not_tested page_not_found, "
                + "/app/communication?id=1=valid correct, /app/communication?id=2=valid correct, "
                + "/app/communications=valid correct, /app/forum=invalid correct, /app/help=no_doctype correct, "
                + "/app/home=valid correct, /app/news=no_encode_info correct}", rows.toString());
    }

    @Test
    public void scenarioTestsOnlyTheLinksItFollows() throws Exception {
        // Only the links listed in the scenarios are tested: 2 valid, with forum and help failing.
        Map rows = crawl("scenario1=/app/communications,/app/communication?id=1,/app/forum\nscenario2=/app/help\n",
                "Links tested :4<li>   Links validated :2<li>   Links failed :2");
        assertEquals("{/app/communication?id=1=valid correct, /app/communications=valid correct, "
                + "/app/forum=invalid correct, /app/help=no_doctype correct}", rows.toString());
    }

    @Test
    public void entryPointCrawlStaysInItsZone() throws Exception {
        // Starting from /app/forum reaches only the two communication pages besides itself.
        Map rows = crawl("entrypoints=/app/forum\n", "Links tested :3<li>   Links validated :2<li>   Links failed :1");
        assertEquals("{/app/communication?id=1=valid correct, /app/communication?id=2=valid correct, "
                + "/app/forum=invalid correct}", rows.toString());
    }

    @Test
    public void unknownValidatorAnswerCountsAsFailed() {
        // A null W3C answer is not valid, even when the page is correct.
        assertFalse(new LinkProperty("/app/x", 0, null, null, null, "correct", null).isValid());
    }
}

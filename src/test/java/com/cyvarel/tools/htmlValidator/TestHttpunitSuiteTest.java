package com.cyvarel.tools.htmlValidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import junit.framework.TestResult;
import junit.textui.TestRunner;

import org.junit.Test;

import stubs.WebSite;

/** Runs TestHttpunit's suite, as its main does, against the web site stand-in. */
public class TestHttpunitSuiteTest {

    @Test
    public void suitePassesAgainstTheSite() throws Exception {
        Properties users = new Properties();
        users.setProperty("admin@site.example", "<password>");
        WebSite site = new WebSite(0, users);
        System.setProperty("testhttpunit.url", "http://127.0.0.1:" + site.getPort() + "/app/login");
        try {
            TestResult result = TestRunner.run(TestHttpunit.suite());
            // The suite must hold exactly 4 tests.
            assertEquals(4, result.runCount());
            assertTrue(result.wasSuccessful());
        } finally {
            System.clearProperty("testhttpunit.url");
            site.stop();
        }
    }
}

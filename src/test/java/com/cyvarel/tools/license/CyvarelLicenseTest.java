package com.cyvarel.tools.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvarel.tools.licenseMaker.UniversalLicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The licence maker and the licence check, on properties written by the test. */
public class CyvarelLicenseTest {
    /**
     * One day in milliseconds, 86400000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Properties props() {
        Properties p = new Properties();
        p.setProperty("version", "1.2");
        // A non-ASCII customer name checks that storing and viewing keep it.
        p.setProperty("customer.name", "Société Test");
        p.setProperty("hostname", "voice.test.invalid");
        p.setProperty("date.creation", "2020/01/01");
        p.setProperty("date.expiration", "2021/01/01");
        p.setProperty("conc.users", "12");
        p.setProperty("tools", "vboard,vmail");
        return p;
    }

    /**
     * Passes only when checkValidity throws a LicenseException whose message starts with the given
     * text.
     */
    private static void refused(Properties p, long now, String message) {
        try {
            new CyvarelLicense(p).checkValidity(now);
            fail("accepted: " + p);
        } catch (LicenseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void makerStoresAndViewsALicence() throws Exception {
        File src = tmp.newFile("l.props"), lic = new File(tmp.getRoot(), "l.lic"), out = new File(tmp.getRoot(), "out.props");
        FileOutputStream fos = new FileOutputStream(src);
        props().store(fos, null);
        fos.close();
        // Encodes the plain properties into a licence file, then decodes that file back into plain
        // properties.
        UniversalLicense.main(new String[] { "-source", src.getPath(), "-store", lic.getPath() });
        UniversalLicense.main(new String[] { "-view", lic.getPath(), "-store", out.getPath() });
        Properties back = new Properties();
        back.load(new FileInputStream(out));
        CyvarelLicense expected = new CyvarelLicense(props());
        // The decoded properties must equal a licence built straight from the same source.
        assertEquals(expected, back);
        assertEquals("Société Test", back.getProperty("customer.name"));

        CyvarelLicense read = new CyvarelLicense();
        read.loadEncoded(new FileInputStream(lic));
        // One day after creation falls inside the 2020/01/01 to 2021/01/01 window.
        read.checkValidity(read.getCreationDate() + DAY);
        assertEquals(12, read.getNbConcurentUsers());
        assertTrue(read.hasAccess(CyvarelLicense.TOOL_VMAIL));
        assertFalse(read.hasAccess(CyvarelLicense.TOOL_VDIRECT));
    }

    @Test
    public void refusals() {
        long created = new CyvarelLicense(props()).getCreationDate();
        // One day before the creation date is refused.
        refused(props(), created - DAY, "License is not valid yet");
        Properties p = props();
        // An email without a reseller name is refused, and so is a name without an email. The next
        // refusal keeps this name and adds a malformed address.
        p.setProperty("reseller.email", "sales@reseller.test");
        refused(p, created, "Reseller name is empty");
        p = props();
        p.setProperty("reseller.name", "Reseller");
        refused(p, created, "Reseller email is empty");
        p.setProperty("reseller.email", "not-an-address");
        refused(p, created, "Reseller email invalid");
        p = props();
        p.remove("customer.name");
        refused(p, created, "No customer name");
        p = props();
        p.setProperty("version", "2.0");
        refused(p, created, "Invalid version");
    }

    @Test
    public void expiryAndGracePeriods() {
        CyvarelLicense l = new CyvarelLicense(props());
        long end = l.getExpirationDate();
        assertFalse(l.isExpired(end - 1));
        // A warning comes 10 days before the end but not 50 days before.
        assertTrue(l.willExpire(end - 10 * DAY));
        assertFalse(l.willExpire(end - 50 * DAY));
        // The expiration instant itself counts as expired.
        assertTrue(l.isExpired(end));
        // Grace lasts through 15 days after expiry, the extended grace through 25 days.
        assertTrue(l.isInGracePeriod(end + 15 * DAY));
        assertFalse(l.isInGracePeriod(end + 16 * DAY));
        assertTrue(l.isInExtendedGracePeriod(end + 25 * DAY));
        assertFalse(l.isInExtendedGracePeriod(end + 26 * DAY));
        Properties p = props();
        p.remove("date.expiration");
        // Without an expiration date the licence never expires, even at Long.MAX_VALUE.
        assertFalse(new CyvarelLicense(p).isExpired(Long.MAX_VALUE));
    }

    @Test
    public void foreignLicenceIsRefused() {
        String encoded = new CyvarelLicense(props()).getEncodedSecureProperties();
        // Changing the first character and dropping the last 60 must make the constructor throw
        // "INVALID KEY".
        char c = encoded.charAt(0) == '0' ? '1' : '0';
        try {
            new CyvarelLicense(c + encoded.substring(1, encoded.length() - 60));
            fail("decoded a truncated licence");
        } catch (IOException e) {
            assertEquals("INVALID KEY", e.getMessage());
        }
    }
}

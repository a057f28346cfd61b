package com.cyvarel.tools.license;

/**
 * A license exception is thrown when the license has an invalid field : if an
 * invalid reseller is mentioned, if the customer name is missing, if the version
 * is unknown...<br>
 */
public class LicenseException extends Exception {
    public LicenseException() {
        super();
    }

    /**
     * The text names the first license field that failed its check.
     */
    public LicenseException(String text) {
        super(text);
    }
}

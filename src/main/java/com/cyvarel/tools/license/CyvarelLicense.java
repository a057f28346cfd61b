package com.cyvarel.tools.license;

import com.cyvarel.tools.ClientUtil;
import com.cyvarel.tools.security.SecureProperties;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A Cyvarel license stored as secure properties. <br>
 * Take care with the versions AND the dates in the LicenseField !
 */
public class CyvarelLicense extends SecureProperties {

    /**
     * Builds a Cyvarel License from a list of settings
     *
     * @param property the list of settings
     */
    public CyvarelLicense(Properties property) {
        // Dates are turned into milliseconds right after the settings are copied, so every getter
        // reads a number.
        super(property);
        init();
    }

    /**
     * Load a Cyvarel License from its encoded form. <br>
     *
     * @param encoded the encoded Cyvarel License
     */
    public CyvarelLicense(String encoded) throws IOException {
        super(encoded);
        init();
    }

    /**
     * NEVER_EXPIRE The license is valid for ever
     */
    public static final long NEVER_EXPIRE = -1;

    /**
     * LICENSE_PRE_EXPIRATION_DAYS Number of remaining days of a license before an alert
     * message in Admin Application
     */
    public static final long LICENCE_PRE_EXPIRATION_DAYS = 45;

    /**
     * LICENSE_GRACE_PERIOD_DAYS Number of days for the License Grace Period
     */
    public static final long LICENSE_GRACE_PERIOD_DAYS = 15;

    /**
     * Advanced LICENSE Grace period
     */
    public static final long LICENSE_EXTENDED_GRACE_PERIOD_DAYS = LICENSE_GRACE_PERIOD_DAYS + 10;

    // tools
    public static final String TOOL_VRECORDING = "vrecording";
    public static final String TOOL_VDIRECT = "vdirect";
    public static final String TOOL_VBOARD = "vboard";
    public static final String TOOL_VPRESENTATION = "vpresentation";
    public static final String TOOL_VMAIL = "vmail";
    public static final String TOOL_OAB = "oab";
    public static final String TOOL_PC = "pc";

    // properties in the file
    public static final String KEY_VERSION = "version";
    public static final String KEY_CREATION = "date.creation";
    public static final String KEY_EXPIRATION = "date.expiration";
    public static final String KEY_MAX_USERS = "manager.max_users";
    public static final String KEY_HOSTNAME = "hostname";
    public static final String KEY_CONTEXT_PATH = "context_path";
    public static final String KEY_CUSTOMER_NAME = "customer.name";
    public static final String KEY_RESELLER_EMAIL = "reseller.email";
    public static final String KEY_RESELLER_NAME = "reseller.name";
    public static final String KEY_CUSTOMER_COMPANY = "customer.company";
    public static final String KEY_CUSTOMER_CLIENT_ID = "customer.client_id";
    protected static final String KEY_SYNC_STREAMS = "sync.streams";
    protected static final String KEY_ASYNC_STREAMS = "async.streams";
    public static final String KEY_CONC_USERS = "conc.users";
    /**
     * Property key: the tools the license has access to.
     */
    public static final String KEY_TOOLS = "tools";

    public static final String LICENSE_CREATOR = "creator";

    private static final String CURRENT_VERSION = "1.0.0";

    public static final String KEY_LICENSE_USE = "license.use";
    protected static final String VALUE_EVALUATION = "evaluation";
    public static final String VALUE_DEVELOPER = "developer";
    protected static final String VALUE_PRODUCTION = "production";
    public static final String VALUE_EXPRESS = "express";

    private static Logger log = Logger.getLogger("cyvarel");

    public CyvarelLicense() {
        super();
    }

    /**
     * Load Encoded Properties from the input stream argument
     *
     * @param in the inputStream
     */
    public synchronized void loadEncoded(InputStream in) throws IOException {
        super.loadEncoded(in);
        init();
    }

    /**
     * Load properties from the input stream argument
     *
     * @param in the inputStream
     */
    public synchronized void load(InputStream in) throws IOException {
        super.load(in);
        init();
    }

    private void init() {
        // A missing or unreadable date becomes NEVER_EXPIRE (-1), so an unreadable creation date
        // never blocks checkValidity.
        transformDateToMachine(KEY_EXPIRATION);
        transformDateToMachine(KEY_CREATION);
    }

    public String getLicenseCreator() {
        return (getProperty(LICENSE_CREATOR, "")).trim();
    }

    /**
     * -1 is returned unchanged. Any other value below 2, a missing key included (default 2), is
     * raised to 2.
     */
    public int getNbMaxUsers() {
        int res;
        if ((res = getIntProperty(KEY_MAX_USERS, 2)) == -1) {
            return -1;
        }

        if (res < 2)
            res = 2;
        return res;
    }

    public String getVersion() {
        return (getProperty(KEY_VERSION, "")).trim();
    }

    public String getCustomerName() {
        return (getProperty(KEY_CUSTOMER_NAME, "")).trim();
    }

    public String getCustomerCompany() {
        return (getProperty(KEY_CUSTOMER_COMPANY, "")).trim();
    }

    public String getResellerEmail() {

        return (getProperty(KEY_RESELLER_EMAIL, "")).trim();
    }

    public String getResellerName() {
        return (getProperty(KEY_RESELLER_NAME, "")).trim();
    }

    public String getClientId() {
        String value = null;
        if ((value = getProperty(KEY_CUSTOMER_CLIENT_ID, "")) != null) {
            return value.trim();
        } else {
            return null;
        }
    }

    /*
    * @return Hostname that first registered in the list of Hostnames
    */
    public String getHostName() {
        // Fails with an index error if the hostname list has no element.
        return ((String) getHostNameList().elementAt(0)).trim();
    }

    public Vector getHostNameList() {
        // The hostname value may list several names separated by commas, semicolons or spaces.
        return ClientUtil.tokenize(getProperty(KEY_HOSTNAME, ""), ",; ");
    }

    public String getContextPath() {
        return (getProperty(KEY_CONTEXT_PATH, "")).trim();
    }

    private long getDate(String key) {
        // The date is normalized again on every read, so a value put after loading in yyyy/MM/dd
        // form still comes back in milliseconds.
        transformDateToMachine(key);
        return getLongProperty(key);
    }

    public long getCreationDate() {
        return getDate(KEY_CREATION);
    }

    public long getExpirationDate() {
        return getDate(KEY_EXPIRATION);
    }

    public String getLicenseUse() {

        String use = null;
        // A missing or empty use counts as production.
        if (((use = getProperty(KEY_LICENSE_USE)) == null) || use.length() <= 0) {
            return VALUE_PRODUCTION;
        }

        return use;
    }

    public int getNbConcurentApplets() {

        if (getNbConcurentUsers() == -1) {
            return -1;
        }

        // Gives 20% more applets than users in integer arithmetic, multiplying first. 10 users
        // give 12, and 4 users give 4 (24 / 5 = 4).
        return (getNbConcurentUsers() * 6 / 5);
    }

    /**
     * Host names are compared without case, but the evaluation check is case-sensitive. An
     * explicit conc.users wins over the stream counts.
     */
    public int getNbConcurentUsers() {

        // local hosts and evaluation licenses always allow 4 concurrent users
        if (getHostName().equalsIgnoreCase("localhost") ||
                getHostName().equalsIgnoreCase("127.0.0.1") ||
                getLicenseUse().equals(VALUE_EVALUATION)) {
            return 4;
        }

        if (getProperty(KEY_CONC_USERS) != null) {
            return getIntProperty(KEY_CONC_USERS);
        }

        // Inverse of the applet ratio: 7 streams give 35 / 6 = 5 users.
        return (getIntProperty(KEY_ASYNC_STREAMS) + getIntProperty(KEY_SYNC_STREAMS)) * 5 / 6;
    }

    /**
     * @return true if the license allows access to a given tool
     */
    public boolean hasAccess(String tool) {
        String s = null;

        // if there no hint, we return false
        if ((s = getProperty(KEY_TOOLS)) == null || isEmpty(tool)) {
            return false;
        }

        // Plain substring match on the raw tools value with no delimiter parsing, so a name
        // contained inside another listed name also matches.
        return (s.indexOf(tool) != -1);
    }

    /**
     * Check current License validity. <p/> Reseller name is mandatory if reseller
     * email is filled (it should not be null) Reseller email can be null or
     * should be a good email<br> Customer name should not be empty<br> The
     * version should start with the same major digit as the current version<br>
     * The creation date should not be in the future
     */
    public void checkValidity() throws LicenseException {
        long now = System.currentTimeMillis();
        checkValidity(now);
    }

    /**
     * Takes the current time in milliseconds. Checks run in this order and only the first failure
     * is thrown.
     */
    final void checkValidity(long currentDate) throws LicenseException {
        if (currentDate < getCreationDate())
            throw new LicenseException("License is not valid yet");

        if (!isEmpty(getResellerEmail()) && isEmpty(getResellerName())) {
            throw new LicenseException("Reseller name is empty whereas email is filled");
        }

        if (isEmpty(getResellerEmail()) && !isEmpty(getResellerName())) {
            throw new LicenseException("Reseller email is empty whereas name is filled");
        }

        if (!isEmpty(getResellerEmail()) && !ClientUtil.isGoodEmail(getResellerEmail())) {
            throw new LicenseException("Reseller email invalid: " + getResellerEmail());
        }

        if (getCustomerName() == null || getCustomerName().trim().length() == 0) {
            throw new LicenseException("No customer name");
        }

        // A CURRENT_VERSION starting with "@" skips the check. Otherwise only the first character
        // is compared, so "1.0.0" accepts any version starting with "1".
        if (!CURRENT_VERSION.startsWith("@") &&
                !getVersion().startsWith(CURRENT_VERSION.substring(0, 1))) {
            throw new LicenseException("Invalid version");
        }
    }

    /**
     * Transform the date in yyyy/mm/dd format to current milliseconds format typically
     * a properties loaded from a file<br>
     */
    private void transformDateToMachine(String key) {
        try {
            String date;
            // A value containing a slash is parsed as yyyy/MM/dd at midnight in the default time
            // zone and stored back as milliseconds.
            if ((date = getProperty(key)) != null && date.indexOf("/") >= 0) {
                SimpleDateFormat d = new SimpleDateFormat("yyyy/MM/dd");
                put(key, String.valueOf(d.parse(date).getTime()));
            } else if (date == null) {
                put(key, String.valueOf(NEVER_EXPIRE));
            } else {
                // Only checks that the value is numeric. A number is left as is, and anything else
                // falls into the catch.
                Long.parseLong(date);
            }
        } catch (Exception e) {
            put(key, String.valueOf(NEVER_EXPIRE));
        }
    }

    /**
     * @return :
     * false: if the license key has value = -1, ie, the license is never expired
     * true : if the current time is after the expiration date
     */
    public boolean isExpired() {
        return isExpired(System.currentTimeMillis());
    }

    final boolean isExpired(long currentDate) {
        log.debug("CyvarelLicense.isExpired");

        // Zero and negative dates, NEVER_EXPIRE included, never expire. At the exact expiration
        // millisecond the license already counts as expired.
        boolean expired = (getExpirationDate() > 0) &&
                (currentDate >= getExpirationDate());

        log.debug("expired ->" + expired);
        return expired;
    }

    /**
     * Checks if License is in grace period (User account access to Admin and
     * User server allowed)
     * Grace priod starts at expiration date.
     *
     * @return :
     * true : if expired and the number of days after expiration <= LICENSE_GRACE_PERIOD_DAYS
     * false: if not expired (including a license that never expires) OR
     * if the number of days after expiration > LICENSE_GRACE_PERIOD_DAYS
     */
    public boolean isInGracePeriod() {
        return isInGracePeriod(System.currentTimeMillis());
    }

    final boolean isInGracePeriod(long time) {

        if (!isExpired(time)) return false;

        // Days are truncated, so 15.9 days after expiration gives 15 and the license is still in
        // grace.
        return (getNbExpiredDays(time) <= LICENSE_GRACE_PERIOD_DAYS);
    }

    public boolean isInExtendedGracePeriod() {
        return isInExtendedGracePeriod(System.currentTimeMillis());
    }

    final boolean isInExtendedGracePeriod(long time) {

        if (!isExpired(time)) return false;

        // Same rule with 25 days instead of 15.
        return (getNbExpiredDays(time) <= LICENSE_EXTENDED_GRACE_PERIOD_DAYS);
    }

    /**
     * @return the number of days (integer only) passed after the expiration date
     */
    public int getNbExpiredDays() {
        return getNbExpiredDays(System.currentTimeMillis());
    }

    final int getNbExpiredDays(long currentDate) {

        // Computed in double and truncated toward zero: 1.9 days past expiration gives 1.
        double milliElapsed = currentDate - getExpirationDate();
        double daysElapsed = milliElapsed / 24 / 3600 / 1000;

        return (int) daysElapsed;
    }

    /**
     * @return : <br>
     * true :  if (0 < remainingDays <= LICENSE_PRE_EXPIRATION_DAYS)
     * false : <br>
     * -  if (remainingDays <= 0) (the license has expired)
     * -  if (remainingDays > LICENSE_PRE_EXPIRATION_DAYS)
     */
    public boolean willExpire() {
        return willExpire(System.currentTimeMillis());
    }

    final boolean willExpire(long currentDate) {
        log.debug("CyvarelLicense.willExpire");
        boolean willExp = (0 < getNbRemainingDays(currentDate) &&
                getNbRemainingDays(currentDate) <= LICENCE_PRE_EXPIRATION_DAYS);
        log.debug("willExp -> " + willExp);
        return willExp;
    }

    /**
     * @return the number of remaining days until the expiration date, rounded up;
     * negative once the expiration date has passed
     */
    public int getNbRemainingDays() {
        return getNbRemainingDays(System.currentTimeMillis());
    }

    final int getNbRemainingDays(long currentDate) {

        double milliElapsed = getExpirationDate() - currentDate;
        double daysElapsed = milliElapsed / 24 / 3600 / 1000;
        log.debug("CyvarelLicense.getNbRemainingDays - " + Math.ceil(daysElapsed));

        // Rounded up: 0.2 days left gives 1, and 0.5 days past gives 0 (ceil of -0.5 is -0.0).
        return (int) Math.ceil(daysElapsed);
    }

    private boolean isEmpty(String value) {
        return (value == null || value.length() == 0);
    }

    public static String getCurrentVersion() {
        return CURRENT_VERSION;
    }

    public boolean isExpressServer() {
        // Case-insensitive, unlike the evaluation check, and false when the property is missing.
        return VALUE_EXPRESS.equalsIgnoreCase(getProperty(KEY_LICENSE_USE));
    }

}

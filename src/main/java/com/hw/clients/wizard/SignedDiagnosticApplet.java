/*
 * Checks whether the applet may read system properties, then sends the browser to one of two
 * wizard pages named by applet parameters. init reads the four URL and target parameters and
 * records the document base. start must follow init, since it resolves the chosen page against
 * that base. On success, start adds a URL-encoded listing of the set properties from
 * properties_names to the pass URL; on failure it shows the fail URL without properties. stop and
 * destroy only log and defer to Applet.
 */
package com.hw.clients.wizard;

import com.hw.client.util.ClientVersion;
import com.hw.client.util.Log;
import com.cyvarel.utils.wizard.WizardConstants;

import java.applet.Applet;
import java.applet.AppletContext;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class SignedDiagnosticApplet extends Applet implements WizardConstants, ClientVersion {

  /**
   * Page URLs and target frame names from the applet parameters; each stays null when its
   * parameter is absent, after an error is logged in init.
   */
  private String wizard_url_pass   = null;
  private String wizard_target_pass = null;
  private String wizard_url_fail   = null;
  private String wizard_target_fail = null;

  /**
   * Base that the relative wizard URLs are resolved against in start.
   */
  private URL my_page                = null;

  /**
   * List of the properties to send back to the wizard,
   * if the privileged application is successful in
   * getting them.
   */
  private String[] properties_names = {
         "os.name",
         "os.version",
         "os.arch",
         "user.country",
         "java.runtime.version",
         "java.vendor",
         "javaplugin.proxyt.browsersettings",
         "javaplugin.cache.disabled",
         "sun.net.client.defaultConnectTimeout",
        "sun.net.client.defaultReadTimeout"
  };

  public void init() {
	
	Log.setLevel(this, 1);
	
	System.err.println(
	    "\n\n" +
	    "****** Signed Diagnostic Applet starting, copyright Example Corp 2004-2006\n" +
	    "****** Version: 5.1.1-SNAPSHOT, Revision: $Revision: 43803 $, build: 20061121-1735");

	super.init();

	wizard_url_pass = getParameter("wizard.url.pass");
	if (wizard_url_pass == null)
	  Log.error("No wizard.url.pass URL provided.");

	wizard_target_pass = getParameter("wizard.target.pass");
	if (wizard_target_pass == null)
	  Log.error("No wizard.target.pass URL provided.");

	wizard_url_fail = getParameter("wizard.url.fail");
	if (wizard_url_fail == null)
	  Log.error("No wizard.url.fail URL provided.");

	wizard_target_fail = getParameter("wizard.target.fail");
	if (wizard_target_fail == null)
	  Log.error("No wizard.target.fail URL provided.");

	my_page = getDocumentBase();

	System.err.println("** Signed diagnostic initialized");
  }

  public void start() {

	System.err.println("SignedDiagnosticApplet.start");

	boolean success = false;

	AppletContext context = null;

	super.start();

	// A SecurityException from the properties check selects the fail page; having no security
	// manager counts as success.
	success = hasPropertiesAccess();

	context = getAppletContext();

	// On failure the fail URL is resolved and shown in its target, and start returns before any
	// properties are gathered.
	if (!success)
	{
	  try {
		context.showDocument(new URL(my_page, wizard_url_fail), wizard_target_fail);
		return;
	  } catch (MalformedURLException e)
		  { Log.fatal("Malformed URL", e); return; }
	}

	String properties = getURLEncodedProperties() ;

	// url&wizard.java.properties=properties
	StringBuffer sb = new StringBuffer(wizard_url_pass);

	// The listing is joined with '&' rather than '?', so the pass URL is expected to carry a query
	// already, e.g. wizard?step=2 becomes wizard?step=2&wizard.java.properties=<encoded listing>.
	sb.append("&");
	sb.append("wizard.java.properties");
	sb.append("=");
	sb.append(properties);

	// The field itself is overwritten, so each later call to start appends another properties
	// parameter to the already extended URL.
	wizard_url_pass = sb.toString();

	try {
	  Log.info("Showing " + wizard_url_pass + " in " + wizard_target_pass);
	  URL url = new URL(my_page, wizard_url_pass);
	  context.showDocument(url, wizard_target_pass);
	} catch (MalformedURLException mue)
		{ Log.fatal("Malformed URL", mue); return; }
  }
  
  /**
   * Returns the listed system properties that are set,
   * as a URL-encoded listing.
   */

  private String getURLEncodedProperties()
  {
	Properties javaProperties = new Properties();
	String property = null ;
	String retval = null ;
	// Unset properties are skipped, because Properties rejects null values; the listing holds only
	// names that have values.
	for (int i=0; i<properties_names.length; ++i)
	{
		if (Log.isDebugEnabled()) {
			Log.debug("adding "+properties_names[i]);
		}
	
	  if ((property = System.getProperty(properties_names[i])) != null)
	  {
		javaProperties.put(properties_names[i], property);
	  }
	}

	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	// Properties.list writes a header line and then one name=value line each, shortening values
	// longer than 40 characters; the whole text, newlines included, is encoded into a single
	// parameter value.
	javaProperties.list(pw);
	retval = URLEncoder.encode(sw.toString());

	return retval ;
  }

  /**
   * gets PropertiesAccess security permission
   * @return true if it has that security permission,
   * false otherwise.
   */
  private boolean hasPropertiesAccess() {
	// With no security manager installed, the check is skipped and access is assumed.
	SecurityManager sm = System.getSecurityManager();
	try {
	  if (sm != null)
		sm.checkPropertiesAccess();
	  return true;
	} catch (SecurityException e) {return false;}
  }

  public void stop() {
	System.err.println("SignedDiagnosticApplet.stop");
	super.stop();
  }

  public void destroy()
  {
	System.err.println("SignedDiagnosticApplet.destroy");
	super.destroy();
  }

}

/*
 * Chooses between two wizard pages by the running Java version. start shows the pass page when
 * checkVersion finds 1.4.1 or later, and the fail page otherwise. init reads the page URLs and
 * target frame names from applet parameters and prints a notice for each missing one. It also
 * records the document base that start resolves the chosen URL against. stop and destroy only
 * print and defer to Applet.
 */
package com.hw.clients.wizard;

import com.hw.client.util.ClientVersion;
import com.cyvarel.utils.wizard.WizardConstants;

import java.applet.Applet;
import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SimpleDiagnosticApplet extends Applet implements
	WizardConstants, ClientVersion 
{

	/**
	 * Null when the matching applet parameter is absent; start uses only the pair selected by the
	 * version check.
	 */
	private String wizard_url_pass = null;
	private String wizard_target_pass = null;
	private String wizard_url_fail = null;
	private String wizard_target_fail = null;

	private URL my_page = null;

	public void init() {
		
		System.err.println(
		    "\n\n" +
		    "****** Simple Diagnostic Applet starting, copyright Example Corp 2004-2005\n" +
		    "****** Version: 5.1.1-SNAPSHOT, Revision: $Revision: 43803 $, build: 20061121-1735");

		super.init();

		wizard_url_pass = getParameter("wizard.url.pass");
		if (wizard_url_pass == null)
		{
			System.err.println("No wizard.url.pass URL provided.");
		}

		wizard_target_pass = getParameter("wizard.target.pass");
		if (wizard_target_pass == null)
		{
			System.err.println("No wizard.target.pass URL provided.");
		}

		wizard_url_fail = getParameter("wizard.url.fail");
		if (wizard_url_fail == null)
		{
			System.err.println("No wizard.url.fail URL provided.");
		}

		wizard_target_fail = getParameter("wizard.target.fail");
		if (wizard_target_fail == null)
		{
			System.err.println("No wizard.target.fail URL provided.");
		}

	    my_page = getDocumentBase();

		System.err.println("** Simple diagnostic initialized");

	}

	public void start() {
		
		boolean success = false;
		System.err.println("SimpleDiagnosticApplet.start");

		AppletContext context = null;

		super.start();

		success = checkVersion();

		context = getAppletContext();

            // A malformed URL is printed together with the base and both page URLs, and then
            // nothing is shown; start does not fall back to the other page.
            try {
                if (success) {
		                        System.err.println("Showing" + wizard_url_pass + " in "+wizard_target_pass);
                        URL url = new URL(my_page, wizard_url_pass);
		                        context.showDocument(url, wizard_target_pass);
                } else {
                                System.err.println("Showing" + wizard_url_fail + " in "+wizard_target_fail);
                        URL url = new URL(my_page, wizard_url_fail);
                        context.showDocument(url, wizard_target_fail);
                }
            }
            catch (MalformedURLException e) {
                    System.err.println("Malformed URL, my_page="+my_page+", wizard_url_pass="+wizard_url_pass+", wizard_url_fail="+wizard_url_fail);
            }
	}

	public void stop() {
		System.err.println("SimpleDiagnosticApplet.stop");
		super.stop();
	}

	public void destroy() {
		System.err.println("SimpleDiagnosticApplet.destroy");
		super.destroy();
	}

	/**
	 * Returns true if  java.version= 1.4.1 or greater.
	 */
	private boolean checkVersion() {

		// Parts not reached before a parse error keep 0, and the comparison below runs on whatever
		// was parsed.
		int major = 0 ;
		int minor = 0;
		int micro = 0;
		String ver_str = System.getProperty("java.version");

		try {
			// Both dots and underscores split the string, so 1.4.2_05 gives 1, 4 and 2, and the
			// update number is never read.
			StringTokenizer st = new StringTokenizer(ver_str, "._");

			major = Integer.parseInt(st.nextToken());
			minor = Integer.parseInt(st.nextToken());
			micro = Integer.parseInt(st.nextToken());
		} catch (NumberFormatException nfe) {
			// unparsable version part: continue with what was parsed so far
		} catch (NoSuchElementException nsee) {
			// missing version part: continue with what was parsed so far
		}

		// Traced cases: 1.4.0 fails because micro is 0. In 1.5 there is no third part, so micro
		// stays 0, but minor 5 passes. 1.4.1-beta fails because "1-beta" does not parse and micro
		// stays 0.
		if ((major < 1) || (major == 1 && (minor < 4 || (minor == 4 && micro < 1))))
			return false;
		else
			return true;
	}
}

/*
 * Command-line tool that converts a Cyvarel license between a readable properties file and its
 * encoded form. doJob reads flag/value pairs from the arguments. With -view it decodes a license
 * file and either lists it on the console or writes it in readable form to the -store file.
 * Otherwise, with -source, it reads a plain properties file and writes the encoded license to
 * -store. Any exception prints the usage text and the stack trace.
 */
package com.cyvarel.tools.licenseMaker;

import com.cyvarel.tools.license.CyvarelLicense;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/** This is a class to generate and decrypt Cyvarel License.
 *  USAGE:
 *  $ java com.cyvarel.tools.licenseMaker.UniversalLicense -source evalLicense.props -store evalLicense.lic
 */
public class UniversalLicense
{
	private String[] cmdParams;
	
	public UniversalLicense()
	{}
	
	public static void main(String[] args)
	{
		UniversalLicense ul = new UniversalLicense();
		ul.doJob(args);
	}
	
	public void doJob(String[] args)
	{
		this.cmdParams = args;
		System.out.println("\nUniversalLicense.\n");
	
		if(args.length < 1)
		{
			usage();
		}
		else
		{ 
			try {
				String fileToStore = getValue("-store", null); 
				String fileToView = getValue("-view", null);
				String fileSource = getValue("-source", null);
		
				// -view is tested first, so when both -view and -source are given the source file
				// is ignored.
				if (fileToView != null) {
                    CyvarelLicense license = new CyvarelLicense();
					license.loadEncoded(new FileInputStream(fileToView));
					if(fileToStore != null){
						license.store (new FileOutputStream(fileToStore), "");
					} else {
						showLicense(license);
					}
				}
				else if (fileSource != null) {
					Properties p = new Properties();
					p.load(new FileInputStream(fileSource));

                    // This constructor runs init, which rewrites yyyy/MM/dd creation and
                    // expiration dates as milliseconds before the license is encoded.
                    CyvarelLicense license = new CyvarelLicense(p);
					if(fileToStore != null) {
						license.saveEncoded(new FileOutputStream(fileToStore),"");
					}else {
						System.out.println("You didn't mention a destination file to store");
					}
				}
				System.out.println("\nJob Done !!!");
			} catch (Exception e) {
				usage();
				e.printStackTrace();
			}
		} 
	}
	
	private String getValue(String lval, String defaultValue){
 		// Only even positions are read as flags. A flag given as the last argument makes
 		// cmdParams[i+1] throw ArrayIndexOutOfBoundsException, which doJob catches and answers
 		// with the usage text.
 		for(int i=0;i<cmdParams.length;i+=2){
			if (lval.equals(cmdParams[i]))
				return cmdParams[i+1];
     	}

		return defaultValue;
	}
	
	public void showLicense(CyvarelLicense license) {
		license.list(System.out);
	}
	
	public void usage(){
		System.out.println("USAGE: UniversalLicense \n" +
				"* -view licenseFile [-store readableFile] : to view en Encoded license."+
				" You can store it in a readable format\n" +
				"* -source propsFile -store licenseFile : to store an Encoded license from a property file" );
	}
}

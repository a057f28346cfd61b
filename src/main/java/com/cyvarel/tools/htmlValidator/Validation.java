package com.cyvarel.tools.htmlValidator;

import com.meterware.httpunit.Button;
import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.HttpInternalErrorException;
import com.meterware.httpunit.HttpNotFoundException;
import com.meterware.httpunit.ScriptException;
import com.meterware.httpunit.protocol.UploadFileSpec;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mozilla.javascript.EvaluatorException;

/**
 * Reads its settings from a properties file and logs in to the site at url. It collects links by
 * scenario, preset entry points or a crawl, uploads each page to the validator, and writes
 * per-link files and a summary table into resultpath.
 */
public class Validation {
    
// PARAMETERS NAMES
    public static final String PARAM_URL = "url";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_RESULT_PATH = "resultpath";
    public static final String PARAM_SOURCE_FILE = "sourcefile";
    public static final String PARAM_RESULT_FILE = "resultfile";
    public static final String PARAM_HTML_FILE = "htmlfile";
    public static final String PARAM_EXCEPT = "except";
    public static final String PARAM_URL_DOC_LINK = "urldoclink";
    public static final String PARAM_ENTRY_POINTS = "entrypoints";
    public static final String PARAM_SCENARIO = "scenario";
    public static final String PARAM_HOSTNAME = "hostname";
    public static final String PARAM_VALIDATOR = "validator";
    
    // EXPLORATION MODES
    private final static String TRAVEL_SCENARIO = PARAM_SCENARIO;
    private final static String TRAVEL_INTEGRAL = "integral";
    private final static String TRAVEL_PRESET = "preset";
    
    private String urlToTest = null;  // The URL to check
    private String email = null;  // The use's email
    private String password = null;  // The password of the user.
    
    private String resultpath = null;  // The path where all the result HTML files will have to be written (except from the final table).
    private String sourceFile = null; // The name of the file that will be sent to the W3C
    private String resultFile = null;  // The file that contains the details of the test. It will help to create the final table.
    private String htmlFile = null;  // The final HTML results file
    private Vector except = null;   // links that should not be checked.
    private String urlDocLink = null;  // An URL that should be checked that is different from the query string.
    private Vector entryPoints = null;  // Vector containing the journey to go to a given zone.
    private Vector scenarioList;  // All The Possible scenarii

    private String hostname = null; // The root part of the URL. Sometimes, you need to remove the last "/".
    private String validatorUrl = null; // The address of the W3C Markup Validator's upload page
    
    private String travelType = null;  // The type of the travel depending on the entrance parameters
    
    private WebConversation wcUrl = null;  // The current WebConversation that will be used to do simple HTML test and click on links.
    private WebConversation wcValidator = null; // The current WebConversation that will be used to ask the validator to check the HTML code
    
    private int[] indiceFatherLinkProperty = null;
    
 
    /** Constructor
     * @param propspath: absolute path of the property file
     */
    public Validation(String propspath) {
        
        // Get the properties
        Properties props = new Properties();
        // If the file cannot be read or a property is missing, the constructor prints the error
        // and returns early, leaving the object without settings or conversations.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(propspath);
            props.load(fis);
            fis.close();
        }
        catch (IOException ioe) {
            System.out.println("Error while getting properties: " + ioe);
            return;
        }
        
        try {
			// Get all the property values that are going to be used
            this.checkProperties(props);
        }
        catch (Exception e) {
            System.out.println("Error with the property file: " + e);
            return;
        }
        
        // We remove the HTML files from a previous execution
        removeWorkFolder();
        // Instantiate the two WebConversations objects: One for the URL and
        // the other for the W3C
		this.wcUrl = new WebConversation();
		// Two conversations keep the tested site's session apart from the validator's.
		this.wcValidator = new WebConversation();
    }
    
    
    /** Test if the condition of validity
     * @param currentLink WebLink
     * @return LinkProperty
     */
    public LinkProperty testValidite(WebLink currentLink, int index, WebLink[] father) throws Exception {
        String texte = null;
		LinkProperty props = null;
		String resultat = null;
		
		// Either the response has an error or it is fine.
		WWebResponse wresponse = null;
        WebResponse response = null;
		
// First test
        // Check the validity of the URL
        String link = this.checkUrlValidity(currentLink);

        // Try to get the response
		wresponse = getResponse(new GetMethodWebRequest(link));
		response = wresponse.getResponse();
        
        String fichierResultatLectureTexte = null;
        String fichierResultatEcritureTexte = null;
        
        if (response != null) {
            texte = response.getText();
            // Marks the page "error" when it holds the internal error marker, otherwise "correct".
            // This is stored apart from the validator result.
            wresponse.setBehaviour(isCyvarelPageValid(texte));
            
            // The absolute file path. It is the source to validate with the validator below.
            String fichierUrl = resultpath.concat(sourceFile);
            // The page source goes to one fixed file, overwritten for each link; that file is what
            // gets uploaded to the validator below.
            ecrire(texte,fichierUrl,false);
            
// This part is used to create a files that will be read when the user want to see the HTML source of the given URL
// It will be displayed in the results
            
            // The part in the URL that needs to be cut is the hostname.
			int l = this.hostname.length();
            // A link shorter than the hostname gives an empty name here, so the file becomes
            // "_texte.html".
            String fichierResultat = link.substring(Math.min(l, link.length()));
            
	        // Find the name of the html file that will display in the "HTML" link in the final result.
            String u = null;
            fichierResultat = simplifieUrl(fichierResultat);
            fichierResultatLectureTexte = fichierResultat.concat("_texte").concat(".html");
            fichierResultatEcritureTexte = resultpath.concat(fichierResultatLectureTexte);

            // Write the content of the HTML code in a file xxxx_texte.html to be able to
            // display it in the final table below
            ecrire(texte, fichierResultatEcritureTexte, false);
            
//Creation of the fichierUrl
// contains all the information. The other values in the final table come from
// the result of the validator
            // We will send things to the validator.
            WebResponse validatorResponse = wcValidator.getResponse(this.validatorUrl);
            String urlContentType = response.getContentType();
            InputStream is = response.getInputStream();
            
            // We have to upload the file to be validated by the W3C Validator
           	UploadFileSpec [] ulfs = new UploadFileSpec[1];
        	ulfs[0] = new UploadFileSpec(new File(fichierUrl), urlContentType);
        	
   		  	// On prend un formulaire et on lui donne comme valeur les bits du fichier à valider
        	WebForm form = validatorResponse.getForms()[0];
        	// The upload goes into the first parameter of the first form on the validator page,
        	// and the submit uses the value of the second button. This depends on that page's
        	// layout; a page with fewer than two buttons throws ArrayIndexOutOfBoundsException.
        	form.setParameter(form.getParameterNames()[0], ulfs);
        	
        	// On prend le deuxième bouton pour soumettre le fichier
            Button[] b = form.getButtons();
            String buttonValue = b[1].getValue();
   
        	// From here on, response and texte hold the validator's reply, not the tested page.
        	// The .html file written further down is therefore the validator report, while the
        	// _texte.html file keeps the page source.
        	response = wcValidator.getResponse(form.getRequest(form.getSubmitButton("", buttonValue)));

   		  	/* We need to find in the HTML code a <H2 ...> tag and read the value 
   		  	 * of its attribute "class".
   		  	***/
   			// The string that will allow to determine if the validation succeed or not.
            texte = response.getText();
   			// The validator reply is read by position: the single character after this prefix
   			// decides the outcome, "v" for valid and "i" for invalid. Any other character leaves
   			// resultat null.
   			String chaine = "<h2 id=\"result\" class=\"";
   			int indexResult = texte.indexOf(chaine);
   			
   			if (texte == null) {
   				resultat = "nullissime";
   			}
   			
   			if (indexResult != -1) { // if the beginning of the chain is not in the response, the HTML Code has an error (no encoding, no doctype, ...)
   				/* The result will be a string with an attribute indicating if the 
   				 * validation succeed or not.
   				 * If the first is a "v", it means the test succeeded, otherwise
   				 * if it wwas a "i", it failed.
   				***/
   				indexResult = indexResult + chaine.length();
   				String car = texte.substring(indexResult, indexResult + 1);
   				if (car.equals("v")) {
   					resultat = "valid";
   				} else if (car.equals("i")) {
                    resultat = "invalid";
                }
   			// If the string is not in the response the test failed. There is an error in the HTML File.
   			// We will then search the cause of this failure.
   			// First, search if there is no doctype
   			} else {	// If the chain is not in the W3C result, it means there is an error.
   				// Reached only when the result heading is missing. These two messages are looked
   				// for in order, and anything else is recorded as "error".
   				String s = "Fatal Error: No DOCTYPE specified!";
   				indexResult = texte.indexOf(s);
   				if (indexResult != -1) {
   					resultat = "no_doctype";
   				} else {	// Then look for the encoding type absence
   					chaine = "I was not able to extract a character encoding labeling";
   					indexResult = texte.indexOf(chaine);
   					if (indexResult != -1) {
   						resultat = "no_encode_info";
   					} else {	// In case if the result doesn't seem to match the name other codes.
   						resultat = "error";
   					}
   				}
   			}
        }
        
        String fichierResultat;
		String fichierResultatLecture = null;
        // Uses the same doOpen extraction as checkUrlValidity: the file name is built from
        // hostname plus the path inside the call.
        if (link.indexOf("javascript:doOpen('") != -1) {
        		// contains the part of the URL that has to be cut
     			int start = link.indexOf("/");
     			int end = link.indexOf("')");

     			fichierResultat = hostname.concat(link.substring(start, end));
     	} else {
     		// The part in the URL that needs to be cut is the hostname.
     		int l = this.hostname.length(); 
     		// Math.min keeps substring in range when the link is shorter than the hostname; the
     		// name is then empty.
     		fichierResultat = link.substring(Math.min(l, link.length()));
     		// If there is an "http" in the url, there should not be
     		
     		if (fichierResultat.indexOf("http:") != -1) {
     			int ind = fichierResultat.indexOf("http:");
     			fichierResultat = fichierResultat.substring(ind + 5);
     			 
     		}
     	}
     	   
     	String u = fichierResultat;
     	fichierResultat = simplifieUrl(fichierResultat);
     	fichierResultatLecture = fichierResultat.concat(".html");
     	String fichierResultatEcriture = resultpath + fichierResultatLecture;

     	
        // When the page could not be fetched, the row is marked "not_tested" and has no _texte
        // file. The result file then gets the recorded error instead of a report.
        if (response != null) {
        	props = new LinkProperty(u, index, resultat, fichierResultatLectureTexte, fichierResultatLecture, wresponse.getBehaviour(), null);
        	ecrire(texte, fichierResultatEcriture, false);
        	
        } else {
        	props = new LinkProperty(u, index, "not_tested", fichierResultatLectureTexte, fichierResultatLecture, wresponse.getBehaviour(), null);
        	ecrire("Error Exception : "+ resultat+"---------------"+wresponse.getError(), fichierResultatEcriture, false);
        }
        
// We add the result in the property file.
        ecrire(props,resultpath + resultFile);
        
        // We return the response of that WebResponse to the given link
        return props;
    }
    
    
// MAIN LOGIC FUNCTION: used to do the real job
    /** Main JOB. Everything else is built on that method.
     */
    public void testParcoursLiens() throws Exception {
        // Variables for the Web queries
        WebRequest currentRequest = null;
        WebResponse currentResponse = null;
        WWebResponse wcurrentResponse = null;
        WebForm loginForm = null;

        // Variable which will contain all the links that are going to tested
        Vector allLinks = null;
		
		// Variable whoch will be use later for novigation purpose to the user to navigate between the links of the roots links
		WebLink[] webLinks = null;

// We get the page given in the parameter of the URL and try to log.
        currentRequest = new GetMethodWebRequest(this.urlToTest);
        wcurrentResponse = getResponse(currentRequest);
        
        currentResponse = wcurrentResponse.getResponse();
        if (currentResponse == null) {
			System.out.println("Cannot get response from request: " + this.urlToTest);
			return;
        }


// Login phase
        // Get the form of the response. And enter the login and the password
        loginForm = currentResponse.getForms()[0];
        currentRequest = loginForm.getRequest();
        currentRequest.setParameter(PARAM_EMAIL, this.email);
        currentRequest.setParameter(PARAM_PASSWORD, this.password);
        // We get a new response from the query.
        wcurrentResponse = getResponse(currentRequest);
		currentResponse = wcurrentResponse.getResponse();
        // A null response here is taken as a failed login and ends the run without a report.
        if (wcurrentResponse.getResponse() == null) {
			// The password is bad. We exit.
			return;
        }
		allLinks = new Vector();
		int index = 0;
		if (this.entryPoints != null && this.entryPoints.size() > 0) {
			/* The entry points describe the chain of links to follow from
			* the current page to reach a given zone:
			* 
			* Current page --> WebLink1 --> WebLink2 --> WebLink3 ...
			* 
			* We navigate through the links, and add them in the
			* allLinks variable. The first link is looked up by its name in
			* the current page, each following page adds all its links.
			*/
			travelType = TRAVEL_PRESET;
			System.err.println(travelType);
			// Only the first entry point is looked up by text; the remaining entries only set how
			// many further pages are opened. Each round clicks entry i-1 of the accumulated list
			// and adds all links of the page it reaches.
			String link = (String)this.entryPoints.elementAt(0);
			WebLink first = getLink(currentResponse, link);
			if (first == null) {
				System.out.println("testParcoursLiens: no link matches " + link);
				return;
			}
			allLinks.add(first);
			for (int i = 1; i < entryPoints.size(); i++) {
				WebLink t = (WebLink)allLinks.elementAt(i - 1); 
				currentResponse = t.click();
	            webLinks = currentResponse.getLinks();
				Vector v = this.getVector(webLinks);
	            
	            // Check if this link has already been tested
				allLinks.addAll(v);
				allLinks = removeDoubles(allLinks);
			}
			// The page reached by the last collected link supplies the links added below.
			currentResponse = ((WebLink)allLinks.lastElement()).click();
		} else {
			travelType = TRAVEL_INTEGRAL;
			System.err.println(travelType);
			// Start with the link to the current page
			String url = currentResponse.getURL().toExternalForm();
			// Looks for a link to the page itself, using its URL without the hostname. If none
			// matches, only that page's links are tested.
			WebLink currentPageLink = getLink(currentResponse, url.substring(this.hostname.length()));
			if (currentPageLink != null) {
				allLinks.add(currentPageLink);
			}
		} 
// We add the links of the current page
        webLinks = currentResponse.getLinks();
		Vector v = this.getVector(webLinks);
		allLinks.addAll(v);
		
		/* We remove the doubles.
		 * This allLinks contains all the root links and all the links that are in 
		 * the current page when creating where we need to go.
		 */
		allLinks = removeDoubles(allLinks);
		if (allLinks.size() == 0) {
			System.out.println("There are no links to check" );
			return;
		}
		
// We enable the navigation between all the root links
        int nbTestedLinks = 0;
        int nbValidLinks = 0;
        int nbFailedLinks = 0;
        
		LinkProperty props = null;
		
		// The list grows while it is walked. removeDoubles keeps the first copy of each URL, and
		// earlier entries have already passed the except filter, so entries up to index keep their
		// positions. The loop ends once no page adds a link not yet seen.
		while (index < allLinks.size()) {
			WebLink currentLink = (WebLink)allLinks.elementAt(index);
			System.out.println("Links " + index + " " + currentLink.getURLString());
			
			props = this.testValidite(currentLink,index, null);
			
			// Counts only links whose test returned a property; validity comes from
			// LinkProperty.isValid.
			if(props != null) {
				if (props.isValid()) {
					nbTestedLinks++;
					nbValidLinks++;
				} else {
					nbTestedLinks++;
					nbFailedLinks++;	
				}
			}
			Vector childrenLinks = this.getChildrenLinks(currentLink);
			
			if (childrenLinks != null) {
				allLinks.addAll(childrenLinks);
				allLinks = removeDoubles(allLinks);
			} 
			else {
				// A page whose links cannot be read gets an extra row marked "not_tested" with the
				// same index.
				writeErrorReport(currentLink,index,props);
			}
			allLinks = removeDoubles(allLinks);
			index++;
		}
		
// we write the final report
        writeFinalReport (nbTestedLinks,  nbValidLinks,  nbFailedLinks);
    }

	/**
	 * Builds the summary page from the counters and the rows stored in the result file, and
	 * overwrites htmlFile in resultpath. The per-link files live in the same folder, so the
	 * relative links in the table resolve.
	 */
	private void writeFinalReport (int nbTestedLinks, int nbValidLinks, 
		                           int nbFailedLinks) throws Exception {
		StringBuffer html = new StringBuffer("<html><head><title>The validation result</title></head>");
		html.append("<body><h1> The Validation result </h1>");
		html.append("<h3>"+"Test realised on : " + urlToTest + "  --  " );
		html.append(getDate()+"</h3>");
		html.append("<h4>" + travelType + "</h4>");
		html.append("<ul><li>  Links tested :"+ nbTestedLinks);
		html.append("<li>   Links validated :" + nbValidLinks);
		html.append("<li>   Links failed :" + nbFailedLinks + "</ul>");
		
		
		html.append("<TABLE BORDER=0><TR><TH>URL tested</TH><TH>Page HTML</TH><TH>Comment</TH><TH>W3C Response</TH><TH>Internal Behaviour</TH" +
				    "><TH>Father</TH></TR>");
		html.append(lire(resultpath + resultFile));
		html.append("</table>" +
				    "</body></html>");
		ecrire(html.toString(), resultpath + htmlFile, false);
	}
	
	private void writeErrorReport (WebLink currentLink, int index, LinkProperty props) throws Exception{
		
		// Write the result about the problem
		boolean hasJavascript = (currentLink.getURLString().indexOf("javascript")!= -1);
		boolean hasDoOpen = (currentLink.getURLString().indexOf("doOpen") != -1);
		
		String filename = null;
		if (hasJavascript) {
			if (hasDoOpen) {
				int start = currentLink.getURLString().indexOf("/");
				int end = currentLink.getURLString().indexOf("')");
				filename = this.hostname.concat(currentLink.getURLString().substring(start, end));
			} else
				filename = "";
		} else { 
			filename =  currentLink.getURLString();
		}

		String modifiedFilename = simplifieUrl(filename).concat(".html");
		String absoluteFile = resultpath.concat(modifiedFilename);
		LinkProperty property = new LinkProperty(filename,index,"not_tested",modifiedFilename,modifiedFilename,props.getBehaviour(),null);
		ecrire("error : "+props.getBehaviour(),absoluteFile,false);
		ecrire(property,resultpath + resultFile);	
		
	}
	
	/**
	 * @param currentLink the link whose page is opened
	 * @return the links of the opened page, or null if they cannot be read
	 * @throws Exception
	 */
	private Vector getChildrenLinks(WebLink currentLink) throws Exception {
		
		
		// Returns null, not an empty vector, in three cases: a javascript link without doOpen, a
		// failed fetch (behaviour set), or links that cannot be read. The crawl treats null as an
		// error row.
		if (currentLink == null) {
			return null;
		}
		boolean hasJavascript = (currentLink.getURLString().indexOf("javascript") != -1);
		boolean hasDoOpen = (currentLink.getURLString().indexOf("doOpen") != -1);
		WebRequest request = null;
		WWebResponse previousWResponse = new WWebResponse(null,null,null);
		WWebResponse wresponse = null;
		
		if (hasJavascript) {
			if (hasDoOpen) {
				int start = currentLink.getURLString().indexOf("/");
				int end = currentLink.getURLString().indexOf("')");
				String relativeLink = currentLink.getURLString().substring(start, end);
				String absoluteLink = this.hostname.concat(relativeLink);
				request = new GetMethodWebRequest(absoluteLink);
				wresponse = this.getResponse(request);
				WebResponse response = wresponse.getResponse();
			}
			else {
				System.out.println("currentLink: " + currentLink.getURLString() + " hasJavascript: cannot get link");
				return null;
			}
		}
		else {
			wresponse = getClick(currentLink);
			WebResponse response = wresponse.getResponse();
		}
		
		// A null behaviour is the success signal from getResponse and getClick; any failure sets
		// one of their codes.
		if (wresponse.getBehaviour() == null) {
			WebLink[] webLinks;
			try {
				webLinks = wresponse.getResponse().getLinks();	
			}	catch (Exception e) {
				System.err.println(currentLink.getURLString()+ " has not HTML links because: " + e.getMessage());
				return null;
			}
			if (webLinks == null) {
				System.out.println("No links on this page: " + currentLink);
				return null;
			}
			Vector temp = this.getVector(webLinks);
			return temp;
		}
		else
			return null;
	}
	
	
	/**
	 * Fetches through wcUrl, so the session from the login carries over. Each known failure
	 * becomes a behaviour code with its message kept as error, and any other exception is labelled
	 * "forbidden". The specific catches must stay ahead of Exception. Returns null only for a null
	 * request.
	 */
	private WWebResponse getResponse(WebRequest request) {
		if (request == null) {
			System.out.println("getReponse: request is null");
			return null;
		}
		WebResponse response;
		String error = null;
		String behaviour = null;
		try {
			response = wcUrl.getResponse(request);
			return new WWebResponse(response, null, null);
		}	catch(HttpInternalErrorException hiee) {
			error = hiee.toString();
			behaviour = "internal_error";
		} catch(HttpNotFoundException hnfe) {
			error = hnfe.toString();
			behaviour = "page_not_found";
		} catch(EvaluatorException ee) {
			error = ee.toString();
			behaviour = "evaluator_exception";
		} catch(ScriptException se) {
			error = se.toString();
			behaviour = "script_exception";
		} catch (FileNotFoundException fnfe) {
			error = fnfe.toString();
			behaviour = "file_not_found_exception";
		} catch(Exception e) {
			error = e.toString();
			behaviour = "forbidden";
		}
		if (error != null && ! (error.equals(""))) {
			try {
				System.out.println("Error while connecting to url: " + request.getURL().toExternalForm() + " because: " + error);
			} catch (MalformedURLException e) {
				System.out.println("Error while getting url of request: " + request);
			}
		}
		return new WWebResponse(null, behaviour, error);
	}

	
	/**
	 * Tries an exact match on the URL string first. Otherwise it asks HttpUnit for the first link
	 * matching the part from the first "/", or the whole string when there is no "/" (Math.max
	 * turns -1 into 0). For example, "app/home.jsp" is matched on "/home.jsp".
	 */
	private WebLink getLink(WebResponse response, String link) throws Exception {
		Vector v = this.getVector(response.getLinks());
		for (int i = 0; i < v.size(); i++) {
			if (link.equals(((WebLink)v.elementAt(i)).getURLString())) {
				return (WebLink)v.elementAt(i);
			}
		}
		return response.getFirstMatchingLink(WebLink.MATCH_URL_STRING, link.substring(Math.max(link.indexOf("/"), 0)));
	}
	
	/**
	 * Uses the same error mapping as getResponse, but clicks the link, so the conversation that
	 * owns it is used.
	 */
	private WWebResponse getClick(WebLink link) {
		if (link == null) {
			System.out.println("getClick: link is null");
			return null;
		}

		WebResponse response = null;
		String error = null;
		String behaviour= null;
		try {
			response = link.click();
			return new WWebResponse(response, null, null);
		} catch(HttpInternalErrorException hiee) {
			error = hiee.toString();
			behaviour = "internal_error";
		} catch(HttpNotFoundException hnfe) {
			error = hnfe.toString();
			behaviour = "page_not_found";
		} catch(EvaluatorException ee) {
			error = ee.toString();
			behaviour = "evaluator_exception";
		} catch(ScriptException se) {
			error = se.toString();
			behaviour = "script_exception";
		} catch (FileNotFoundException fnfe) {
			error = fnfe.toString();
			behaviour = "file_not_found_exception";
		} catch(Exception e) {
			error = e.toString();
			behaviour = "forbidden";
		}
		if (error != null && ! (error.equals(""))) {
			System.out.println("Error clicking on url: " + link.getURLString() + " because: " + error);
		}
		
		return new WWebResponse(null,behaviour,error);
	}
    
    

	/**
	 * @param scenario
	 * @throws Exception
	 */
	private void testScenario(Vector scenario) throws Exception {
		// travelType is only shown on the console and in the report heading.
		travelType = TRAVEL_SCENARIO;
		System.err.println(travelType);
        WebRequest currentRequest = null;
        WebResponse currentResponse = null;
        WWebResponse wcurrentResponse = null;

		currentRequest = new GetMethodWebRequest(this.urlToTest);
		wcurrentResponse = getResponse(currentRequest);
		currentResponse = wcurrentResponse.getResponse();
		if (currentResponse == null) {
			System.err.println("Cannot get response from url: " + this.urlToTest);
			return;
		}
        if(currentResponse.getForms().length <= 0) {
			System.out.println("testScenario: " + this.urlToTest + " doesn't contain any login form");
			return;
        }
        WebForm loginForm = currentResponse.getForms()[0];
		currentRequest = loginForm.getRequest();
		String[] parameterNames = loginForm.getParameterNames();
		
		currentRequest.setParameter(PARAM_EMAIL, this.email);
		currentRequest.setParameter(PARAM_PASSWORD, this.password);

		Vector allLinks = new Vector();
		// Each scenario is a comma-separated list of link names. Every scenario starts again from
		// the login response and then clicks its links in order. A name with no match is skipped,
		// and the next name is searched in the same page.
		for (int i = 0; i < scenario.size(); i++) {
			
	        // We get a new response from the query.
	        currentResponse = wcUrl.getResponse(currentRequest);
            Vector scenarioToken = new Vector();
			StringTokenizer st = new StringTokenizer((String)scenario.elementAt(i), ",");
			while(st.hasMoreTokens()) {
				String token = st.nextToken();
                scenarioToken.add(token);
				WebLink t = getLink(currentResponse, token);
				if (t == null) {
					System.out.println("testScenario: no link matches " + token);
					continue;
				}
				currentResponse = t.click();
				allLinks.add(t);
			}
		}

        int nbTestedLinks = 0;
        int nbValidLinks = 0;
        int nbFailedLinks = 0;
 
		LinkProperty props = null;
		// The collected links are tested in scenario order with no de-duplication, so a link
		// reached twice is tested twice.
		for(int index = 0; index < allLinks.size(); index++) {

			System.out.println("Links " + index + " " + ((WebLink)allLinks.elementAt(index)).getURLString());
			
			WebLink currentLink = (WebLink)allLinks.elementAt(index);
			getClick(currentLink);
			String linkToTest = this.checkUrlValidity(currentLink);
			props = this.testValidite(currentLink, index, null);
			if(props != null) {
				if (props.isValid()) {
					nbTestedLinks++;
					nbValidLinks++;
				} else {
					nbTestedLinks++;
					nbFailedLinks++;	
				}
			}
			else {
				writeErrorReport(currentLink,index,props);
				nbTestedLinks++;
				nbFailedLinks++;
			}
		}
		writeFinalReport (nbTestedLinks,  nbValidLinks,  nbFailedLinks);
    }
    
    
    /**
     * Replaces each '.', '/', '?', '=' and '%' with 'C' to make a file name; for example
     * "/a/b.jsp?x=1" becomes "CaCbCjspCxC1".
     */
    public String simplifieUrl(String url) {
        char[] c="C./?=%".toCharArray();
        String su=url.replace(c[1],c[0]);
        su=su.replace(c[2],c[0]);
        su=su.replace(c[3],c[0]);
        su=su.replace(c[4],c[0]);
        su=su.replace(c[5],c[0]);
        
        return su;

    }
    /**
     * Works in two passes on the given vector, which is changed in place and returned. First, for
     * each URL every later entry equal to it ignoring case is removed, so the first occurrence
     * keeps its position. Second, any link whose URL contains one of the except strings is
     * dropped.
     */
    public Vector removeDoubles(Vector links) throws Exception {
    		String li = null, lj = null;
		for(int i = 0; i < links.size(); i++) {
    			li = ((WebLink)links.elementAt(i)).getURLString();
    			for (int j = i + 1; j < links.size(); j++) {
    				lj = ((WebLink)links.elementAt(j)).getURLString();
    				if (li.equalsIgnoreCase(lj)) {
    					links.remove(j);
    					// Step back because remove shifts the following elements left by one.
    					j--;
    				}
    			}
    		}
		
		String link = null;
		for(int i = 0; i < links.size(); i++) {
			link = ((WebLink)links.elementAt(i)).getURLString();
			for (int j = 0; j < this.except.size(); j++) {
				String exc = (String) this.except.elementAt(j);
				if (link.indexOf(exc) != -1) {
					// Step back and stop checking patterns, because the next link now sits at i.
					links.remove(i);
					i--;
					break;
				}
			}
		}
		return links;
	}
    
	
    /** Fonction qui concatene deux tableaux de int en rajoutant le nouveau tableau à la fin de
     * l'ancien
     * @param total tableau de int contenant les anciennes valeurs
     * @param nouveau tableau de int contenant les nouvelles valeurs à rajouter
     * @return un tableau de int contenant les valeurs de l'ancien et du nouveau tableau
     */
    public int[] concatInt(int[] total, int[] nouveau) throws Exception {
    		// When nouveau is empty, total itself is returned, not a copy. Otherwise a new array
    		// holds total followed by nouveau; for example {1,2} and {3} give {1,2,3}.
    		if (nouveau.length == 0) {
    			return total;
    		}
        int[] linksTemp = new int[nouveau.length + total.length];

        for (int i = 0; i < total.length; i++) {
            linksTemp[i] = total[i];
        }
        for (int j = 0; j < nouveau.length; j++) {
            linksTemp[j + total.length] = nouveau[j];
        }
        return linksTemp;
    }
    
    /** Ecrit dans un fichier
     * @param texte
     * @param fichier
     */
    public void ecrire(String texte, String fichier,boolean append) throws Exception {
    		// Overwrites the file unless append is true, and always adds a trailing newline.
    		FileWriter fw = new FileWriter(fichier, append);
        BufferedWriter output = new BufferedWriter(fw);
        output.write(texte + "\n");
        output.flush();
        output.close();
    }
    
    /**
     * Appends the record's text as bytes in the platform default charset. Any failure is printed
     * and swallowed, so the run continues.
     */
    public void ecrire(LinkProperty props, String fichier) throws Exception {
       	try {
       		File file = new File(fichier);
       		FileOutputStream fos = null;
			fos = new FileOutputStream(fichier, true);
       		fos.write(props.toString().getBytes());
       		fos.close();
     	}
 	    catch(Exception e) {
 	    		e.printStackTrace();
     	}
   }
    
    /**
     * The result file is parsed as a properties file, so records must be written in key=value
     * form.
     */
    public String lire(String fichier) throws Exception {
		FileInputStream fis = new FileInputStream(fichier);
		Properties props = new Properties();
		props.load(fis);
		
		return this.transformProperties2HTML(props);
    }
    
    /**
     * Fonction qui regarde si la page appartenant à une url du site cyvarel est valide ou
     * si elle contient une erreur interne
     * @param texte
     * @return
     */
    public String isCyvarelPageValid(String texte) {
		if (texte.indexOf("<!--INTERNAL ERROR-->") > -1) {
			return "error";
		}
		return "correct";
	}
  
    public String getDate() {
    	// Day/month/year, then hour and minute with no separator, on a 24-hour clock.
    	SimpleDateFormat format = new SimpleDateFormat ("dd/MM/yyyy HHmm");
    	Date myDate = new Date();
    	return format.format (myDate);
    }
    
    
    // We have to add an arguemtn in the line command (absolute path of the property file)
    public static void main(String[] args) throws Exception {
    	// Requires exactly one argument: an existing absolute path to the properties file.
    	if(args == null || args.length != 1) {
    		throw new Exception("Missing file properties");
    	}
    	String file = args[0];
    	File myFile = new File(file);
    	if(!myFile.exists() || !myFile.isAbsolute()) {
    		throw new Exception("File: " + file + " is not given with an absolute path");
    	}
		Validation v = new Validation(file);
		v.doJob();
	}
    
    
    //////////////////////////////////////
    ///////////// PRIVATE PART ///////////
    /////////////////////////////////////
    
    /**
     * Remove all the content of the working folder except the final result 
     * HTML file.
     * 
     */
    private void removeWorkFolder() {
        // Deletes every entry directly inside resultpath except the final report. File.delete
        // fails silently on non-empty subfolders.
        String htmlString = new StringBuffer().append(resultpath).append(this.htmlFile).toString();
    	File htmlFile = new File(htmlString);
    	File workFolder = new File(resultpath);
    	File fileToDelete = null;
    	if(workFolder.exists()) {
    		String[]  filesToDelete = workFolder.list();
    		for(int i = 0 ; i < filesToDelete.length ; i++) {
    			fileToDelete = new File(workFolder, filesToDelete[i]);
    			if(fileToDelete.exists() && !fileToDelete.getPath().equals(htmlFile.getPath())) {
    				fileToDelete.delete();
    			}
    		}
    	}
    }
    
    private void doJob() throws Exception {
    	// Any scenario key switches to scenario mode; the crawl runs only when no scenario is
    	// configured.
    	if (this.scenarioList.size() > 0) {
    		testScenario(this.scenarioList);
    	}
    	else {
    		this.testParcoursLiens();
    	}
    }

    @SuppressWarnings("unused")
    private void affiche(String message, WebLink[] tab) {
    	System.out.println("Message: " + message);
    	for (int i = 0; i < tab.length; i++) {
			System.out.println("tab" +i + " = " + tab[i].getURLString());
		}
    }
    
    @SuppressWarnings("unused")
   private void affiche(String message, Vector vect) {
    	System.out.println("Message: " + message);
    	for (int i = 0; i < vect.size(); i++) {
			System.out.println("vector" +i + " = " + ((WebLink)vect.elementAt(i)).getURLString());
		}
    }
    
    /** Transform the link inside the properties as an HTML Link to be used in a HTML Page
     * @param props
     * @return String the String containing the HTML code of the properties
     */
    private String transformProperties2HTML(Properties props) {
    	// The row count is the number of keys divided by keys per link, and rows are read as link0
    	// to link(n-1); for example, 12 keys at 6 per link give rows link0 and link1. A missing
    	// key prints as "null".
    	int taille = props.size() / LinkProperty.getNumberOfProperty();
    	StringBuffer st = new StringBuffer("");
    	for (int i = 0; i < taille; i++) {
	    	st.append("<tr><td>" + props.getProperty("link" + i + "." + "tested_link") + "</TD>" );
	    	st.append("<td><a href=\"" + props.getProperty("link" + i + "." + "texte") + "\">HTML</a></TD>");
	    	st.append("<td>" + props.getProperty("link" + i + "." + "final_test") + "</TD>");
	    	st.append("<td><a href=\"" + props.getProperty("link" + i + "." + "page_html") + "\">View</a></TD>");
	    	st.append("<td>" + props.getProperty("link" + i + "." + "behavior") + "</TD>");
	    	st.append("<td>" + props.getProperty("link" + i + "." + "father") + "</TD></TR>");
    	}
    	return st.toString();
    }
    
    /**
     * Check that the given String ends with a slash or not.
     * @param param : The string that will be checked
     * @param mustBeThere : Specifies if the String must end with a slash of not.
     * @return
     */
    private String checkEndingSlash(String param, boolean mustBeThere) {
    	
    	if(param == null) {
    		return "";
    	}
    	if (param.endsWith("/")) {
			if (mustBeThere) {
				return param;
			} else {
				return param.substring(0, param.length() - 1);
			}
    	} else {
    		if (mustBeThere) {
				return param.concat("/");
			} else {
				return param;
			}
    	}
    }
    
    /** Check the configuration file. Throw an exception if a property is missing.
     * @param props
     * @throws Exception
     */
	private void checkProperties(Properties props) throws Exception {
		this.urlToTest = props.getProperty(PARAM_URL);
		// The trailing slash is removed here, as it is for hostname, so both can be joined with
		// link paths that start with "/".
		this.urlToTest = this.checkEndingSlash(this.urlToTest, false);
		
		if(this.urlToTest == null || this.urlToTest.equals("")) {
			throw new Exception(PARAM_URL + " is missing");
		}
		
		this.email = props.getProperty(PARAM_EMAIL);
		if (this.email == null || this.email.equals("")) {
			throw new Exception(PARAM_EMAIL + " is missing");
		}
		
		this.password = props.getProperty(PARAM_PASSWORD);
		if (this.password == null || this.password.equals("")) {
			throw new Exception(PARAM_PASSWORD + " is missing");
		}
		
		// resultpath always ends with "/" so file names can be appended directly.
		this.resultpath = this.checkEndingSlash(props.getProperty(PARAM_RESULT_PATH), true);
		
		if (this.resultpath == null || this.resultpath.equals("")) {
			throw new Exception("resultpath is missing");
		}
		
		this.sourceFile = props.getProperty(PARAM_SOURCE_FILE);
		if (this.sourceFile == null || this.sourceFile.equals("")) {
			throw new Exception("sourcefile is missing");
		}
		
		this.resultFile = props.getProperty(PARAM_RESULT_FILE);
		if (this.resultFile == null || this.resultFile.equals("")) {
			throw new Exception("resultfile is missing");
		}
		
		this.htmlFile = props.getProperty(PARAM_HTML_FILE);
		if (this.htmlFile == null || this.htmlFile.equals("")) {
			throw new Exception("htmlfile is missing");
		}
		
		this.hostname = props.getProperty(PARAM_HOSTNAME);
		if (this.hostname == null || this.hostname.equals("")) {
			throw new Exception(PARAM_HOSTNAME + " is missing");
		}
		this.hostname = this.checkEndingSlash(this.hostname, false);
		// This default is used when the property is absent.
		this.validatorUrl = props.getProperty(PARAM_VALIDATOR, "http://10.0.0.90/w3c-validator");
		
		String temp = props.getProperty(PARAM_EXCEPT);
		this.except = new Vector();
		if (temp != null && !temp.equals("")) {
			// StringTokenizer skips empty tokens, so ",a,,b" gives "a" and "b"; spaces are kept as
			// part of the value.
			StringTokenizer st = new StringTokenizer(temp, ",");
			while(st.hasMoreTokens()) {
				this.except.add(st.nextToken());
			}
		}
		this.urlDocLink = props.getProperty(PARAM_URL_DOC_LINK);
		if (this.urlDocLink == null || this.urlDocLink.equals("")) {
			throw new Exception(PARAM_URL_DOC_LINK  + " is missing");
		}
		
		
		temp = props.getProperty(PARAM_ENTRY_POINTS);
		this.entryPoints = new Vector();
		if (temp != null && !temp.equals("")) {
			StringTokenizer st = new StringTokenizer(temp, ",");
			while(st.hasMoreTokens()) {
				this.entryPoints.add(st.nextToken());
			}
		}
		//read Scenario
		this.scenarioList = new Vector();
		// Every key starting with "scenario" counts as a scenario, for example "scenario1" and
		// "scenario2". Properties is a Hashtable, so their order is not the key order.
		Enumeration e = props.keys();
		String key;
		while(e.hasMoreElements()) {
			if((key = (String)e.nextElement()).startsWith(Validation.PARAM_SCENARIO)) {
				this.scenarioList.add(props.getProperty(key));
			}
		}
	}
	
	/**
	 * Returns null for a null array, otherwise a new vector with the same elements in the same
	 * order.
	 */
	private Vector getVector(Object[] o) {
		if (o == null) {
			return null;
		}
		Vector v = new Vector();
		for (int i = 0; i < o.length; i++) {
			v.add(o[i]);
		}
		return v;
	}
	
	// //////////////////////////////////////////////////////////////////////////
    // checkUrlValidity
    //
    //
    // Input: WebLink currentLink : URL to check
    // Output: String: URL that are correct.
    //
    // /////////////////////////////////////////////////////////////////////////
	private String checkUrlValidity(WebLink currentLink) {
		if (currentLink == null) {
			System.out.println("CheckUrlValidity: link was null");
			return null;
		}
		
		String linkToTest = this.hostname.concat(currentLink.getURLString());
		
		boolean hasJavascript = (linkToTest.indexOf("javascript") != -1);
		boolean hasDoOpen = (linkToTest.indexOf("doOpen") != -1);
		
		if (currentLink.getURLString().indexOf("http://") != -1) {
			linkToTest = currentLink.getURLString();
		}
		
		if ( currentLink.getURLString().startsWith("c")
				|| currentLink.getURLString().startsWith("ln")
				|| currentLink.getURLString().startsWith("p")
				|| currentLink.getURLString().startsWith("x")
				|| currentLink.getURLString().startsWith("book1")
				|| currentLink.getURLString().startsWith("r")) {
			// Only strings of at most 10 characters are prefixed; for example "p12" becomes
			// hostname + urlDocLink + "p12".
			if (currentLink.getURLString().length() <= 10) { // Link to add
				linkToTest = this.hostname.concat(this.urlDocLink).concat(currentLink.getURLString());
			}
		}

		if (hasJavascript && hasDoOpen) {
			// For "javascript:doOpen('/a/b.jsp')" the text from the first "/" up to "')" is
			// "/a/b.jsp", which gives hostname + "/a/b.jsp". If either marker is missing,
			// substring throws StringIndexOutOfBoundsException.
			int start = currentLink.getURLString().indexOf("/");
			int end = currentLink.getURLString().indexOf("')");
			linkToTest = this.hostname.concat(currentLink.getURLString().substring(start, end));
		}
		
		return linkToTest;
	} 

	
}

package com.cyvarel.broker;

import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.Message;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.Rights;
import com.cyvarel.broker.common.User;
import com.cyvarel.broker.proxy.PrefixException;
import com.cyvarel.broker.proxy.VTPrefixUtil;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Broker for the MediaServer communicating over HTTP with requests and
 * responses encoded as properties.
 */
public class HttpBroker implements DataConstants {

    /** logging for debugging */
	protected static Logger log = Logger.getLogger("cyvarel.broker");

	/**
	 * We don't use GET's.
	 *
	 * @param request the servlet request
	 * @param response the servlet response
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Every GET gets a 400. Requests must arrive as POST bodies.
		response.sendError(HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	* Processes the request passed as argument.
	* Sends back the response encoded in a properties file.
	*
	* @param request the servlet request
	* @param response the servlet response
	*/
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		// creates a DataSet to be the response of the broker
		DataSet ds;
		try {
			// Runtime exceptions are caught too, so the client always receives a properties body
			// with a status_code.
			ds = processRequest(request);
		}
		catch(Exception e) {
			log.warn("Http Broker: exception in processRequest(httpSR):", e);
			ds = Broker.error("server_error", e.toString());
		}
		// Write failures are only logged, and the client may get a partial body. Properties.store
		// writes a comment line and a timestamp line before the entries.
		try {
			// convert it to a properties file
			Properties p = ds.toProperties();
			// store the content in response
			p.store(response.getOutputStream(), "");
		}
		catch(Exception e) {
			log.warn("Http Broker: exception when writing properties:",e);
		}
	}

	/**
	 * Reads the request and extract the parameters.
	 * It loads the parameters in a DataSet and call processRequest(DataSet).
 	 * It basically transforms the Properties into a DataSet and calls the
 	 * processRequest(DataSet) function.
 	 *
 	 * @param request the HttpServletRequest passed as argument to post()
 	 * @return a DataSet containing the response to the request
 	 */
 	public DataSet processRequest(HttpServletRequest request) {
 		
 		// refuse connection if not allowed
 		if(! isRemoteAddressAllowed(request))
 			return Broker.error("forbidden", "remote addresss "+
				request.getRemoteAddr()+" is not allowed to connect to the server.");

		// Properties.load reads the body as ISO 8859-1 with backslash escapes, one key=value per
		// line.
		Properties p = new Properties();
		try {
			// load the properties from the request
			p.load(request.getInputStream());
		}
		catch (IOException ioe) {
			log.debug("Http Broker: IOException while loading Properties:",ioe);
			return Broker.error("server_error","IOException while loading Properties:"+ioe);
		}
		catch(Exception e) {
			log.debug("Http Broker: exception while loading Properties:",e);
			return Broker.error("server_error","exception while loading Properties:"+e);
		}

		return processRequest(new DataSet(p));
 	}

    /**
     * Verify if remote access to the broker is allowed.
     * 
     * @param request the http servlet request
     * @return true if remote addr is allowed to connect, false otherwise
     */
     public static boolean isRemoteAddressAllowed(HttpServletRequest request) {
     	// retrieve the remote address
  		String addr = request.getRemoteAddr();
  		// check legitimity of address against allowed addr
  		boolean res = Broker.getInstance().isRemoteAddressAllowed(addr);
  		// Refused addresses are logged at warn level. processRequest checks the address before it
  		// reads the body.
  		if(!res)
  			log.warn("HttpBroker: remote addresss not allowed, address="+addr);
  		return res;
    }     

	/**
	 * Processes the request passed as a DataSet on argument.
	 * It basically returns the result of the request encoded in a DataSet object;
	 * It can be called directly (in the case an HTTP servlet is to be called for instance).
	 *
	 * @param ds a DataSet containing the request sent to the broker
	 * @return a DataSet object containing the broker answer
	 */
 	public DataSet processRequest(DataSet ds) {

		String method;
        // account stays null for version, isExpressServer and expirationLicense, which skip
        // authentication.
        String account = null;

		// get some parameters that should always be in a request
		try {
			// - verify what method we have
			method = checkNotNullAndTrim( ds.getValue("method"), "method" );
            // only version and isExpressServer allows not to check the account and secret
            if (!(method.equals("version") || method.equals("isExpressServer") || method.equals("expirationLicense")))
            {
                // - verify the account and secret
                account = checkNotNullAndTrim( ds.getValue("account"), "account" );
			    // A missing or blank account or secret throws IOException, which is returned as
			    // invalid_parameter. The trimmed values are checked with a null domain.
			    String secret = checkNotNullAndTrim( ds.getValue("secret"), "secret" );
                if(! Broker.getInstance().checkAccount(account, secret, null))
			        return (Broker.error("authentication_failed", "Invalid account/secret"));
            }
		}
		catch(IOException ioe) {
			log.debug("Http Broker: ioexception while checking parameters:",ioe);
			return Broker.error("invalid_parameter", ioe.toString());
		}

		try {

			if (method.equals("createResource")) {
                //insert the vt prefix in RID if appropriate
                Resource resource = new Resource(ds.getSet("resource"));
                // The RID may be rewritten from the caller's account before the resource is
                // created. A PrefixException becomes server_error.
                VTPrefixUtil.insertPrefixedRidForResourceCreation(resource, account);
                return (Broker.getInstance()
					.createResource(resource));
            }

			if (method.equals("deleteResource")) {
				Broker.getInstance().deleteResource(
					ds.getValue("rid"));
              	// deleteResource returns nothing, so success is reported with a fresh dataset.
              	DataSet d = new DataSet();
              	d.put("status_code", "ok");
				return (d);
			}

			if (method.equals("modifyResource")) {
				return (Broker.getInstance()
					.modifyResource(new Resource(ds.getSet("resource"))));
			}

			if (method.equals("getResource")) {
				return (Broker.getInstance()
					.getResource(ds.getValue("rid")));
			}

            if (method.equals("getResources")) {
                // retrieve rids from dataset
                DataSet d = ds.getSet("rids");
                // An absent "rids" set yields an empty array rather than null.
                String[] rids = new String[0];
                if (d != null) {
                    // RIDs are read under keys "0" to size-1, so the set must be numbered from 0
                    // with no gaps. For example, 3 entries are read as "0", "1", "2".
                    rids = new String[d.getHashtable().size()];
                    for (int i = 0; i < d.getHashtable().size(); i++)
                         rids[i] = d.getValue(""+i);
                }
                // retrieve the resources
                return (Broker.getInstance().getResources(rids));
            }

			if (method.equals("createSession")) {
                Resource resource = new Resource(ds.getSet("resource"));
                //insert the vt prefix in RID if appropriate
                VTPrefixUtil.insertPrefixedRidForResourceCreation(resource, account);
				return (Broker.getInstance()
					.createSession(
						new User(ds.getSet("user")),
						resource,
						new Message(ds.getSet("message")),
						new Rights(ds.getSet("rights"))));
				}

			if (method.equals("isDocumentBaseAllowed")) {
				boolean b =
					Broker.getInstance().isDocumentBaseAllowed(
						ds.getValue("doc_base"));
				DataSet d = new DataSet();
				d.put("status_code", "ok");
				d.put("is_allowed", ""+b);
				return(d);
			}

			if (method.equals("resourceExists")) {
				boolean b = Broker.getInstance().resourceExists(ds.getValue("rid"));
				DataSet d = new DataSet();
				d.put("status_code", "ok");
				d.put("exists", ""+b);
				return(d);
			}

			if (method.equals("copyResource")) {
				String fromRID = ds.getValue("fromRID");
				String toRID = ds.getValue("toRID");
				//check that from_rid exist and to_rid does not already exist
				if(StringUtils.isEmpty(fromRID))
				{	
					throw new BrokerException("invalid_parameter", "source rid is empty or null");
				}
				// Checks run in order: non-empty source, source exists, target absent. Any failure
				// is returned as invalid_parameter.
				if (! Broker.getInstance().resourceExists(fromRID))
				{
					throw new BrokerException("invalid_parameter", "resource does not exist for source rid="+fromRID);
				}
				// An empty toRID skips the existence check because a new RID is generated below.
				if ( StringUtils.isNotEmpty(toRID) && Broker.getInstance().resourceExists(toRID))
				{
					throw new BrokerException("invalid_parameter", "resource already exist for target rid="+toRID);
			    }				
				//If there is a prefix
				String prefix = VTPrefixUtil.getPrefix(account);	            
				// If nothing remains after the account prefix, the target becomes the prefix plus
				// createUniqueId(), e.g. prefix + "17-<millis>".
				String toRIDWithoutPrefix = VTPrefixUtil.trimPrefix(toRID, prefix);
				//If there is no rid after the prefix
				if (StringUtils.isEmpty(toRIDWithoutPrefix))
				{
					//if there is no rid in the rid parameter, generate a unique one
					toRID = prefix + Broker.createUniqueId();					
				}
				// The returned rid is whatever copyResource reports, which may differ from toRID.
				String rid = Broker.getInstance().copyResource(fromRID, toRID, ds.getSet("options"));
				DataSet d = new DataSet();
				d.put("status_code", "ok");
				d.put("rid", rid);
				return(d);
			}

			if (method.equals("messageExists")) {
				boolean b = Broker.getInstance().messageExists(ds.getValue("rid"), ds.getValue("mid"));
				DataSet d = new DataSet();
				d.put("status_code", "ok");
				d.put("exists", ""+b);
				return(d);
			}

			if (method.equals("audioExists")) {
				boolean b = Broker.getInstance().audioExists(ds.getValue("rid"), ds.getValue("mid"));
				DataSet d = new DataSet();
				d.put("status_code", "ok");
				d.put("exists", ""+b);
				return(d);
			}

			if (method.equals("averageMsgPerUser")) {
				float i = Broker.getInstance().getAverageNbMessagePerUser(ds.getValue("rid"));
				DataSet d = new DataSet();
				d.put("status_code", "ok");
				// The float is sent as its Java string form, e.g. 2.5f becomes "2.5".
				d.put("default", i+"");
				return(d);
			}

			if (method.equals("nbMsgPerUser")) {
			  	return Broker.getInstance().getNbMessagePerUser(ds.getValue("rid"));
			}

			if (method.equals("avgMsgLenPerUser")) {
			  	return Broker.getInstance().getAverageMessageLengthPerUser(ds.getValue("rid"));
			}

            if (method.equals("version")) {
                String version = Broker.getInstance().getVersion();
                DataSet d = new DataSet();
                d.put("status_code", "ok");
                d.put("default", version);
                return(d);
            }
            if (method.equals("expirationLicense")) {
                long date = Broker.getInstance().getExpirationDate();
                DataSet d = new DataSet();
                d.put("status_code", "ok");
                d.put("default", Long.toString(date));
                return(d);
            }
            
            if (method.equals("isExpressServer")) {
                boolean isExpress = Broker.getInstance().isExpressServer();
                DataSet d = new DataSet();
                d.put("status_code", "ok");
                d.put("default", isExpress+"");
                return(d);
            }

            // Only reached when no branch above matched the method name.
            if(log.isDebugEnabled()) {
                log.debug("HttpBroker received invalid request method="+method);
            }

        // unknown method
        return (Broker.error("invalid_parameter",
            "invalid request method="+method));
		} catch (BrokerException be) {
			log.debug("HttpBroker: BrokerException during a request method"+":"+method);
			// The BrokerException status code is passed through to the client unchanged.
			return(Broker.error(be.getStatusCode(), be.getMessage()));
		} catch (PrefixException e) {
            log.debug("HttpBroker: BrokerException during a request method"+":"+method);
            return(Broker.error("server_error", e.getMessage()));
		}
    }

    /**
     * Throws an IOException if a required request parameter is missing or empty.
     *
     * @param s the parameter value to check
     * @param key the parameter key, used in the error message
     * @return the trimmed value
    */
    private String checkNotNullAndTrim(String s, String key) throws IOException {
        // Whitespace-only values are treated as empty after trimming.
        if (s == null)
            throw new IOException ("key "+key+" should not be null");
        s = s.trim();
        if (s.length() == 0)
            throw new IOException ("key "+key+" should not be empty");
        return s;
    }
}

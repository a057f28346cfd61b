/*
 * Exposes the broker's resource, session, audio and statistics operations as Axis web service
 * calls that return flat key/value results. Every public method except getVersion,
 * getExpirationDate and isExpressServer first runs checkAccess, which needs the current Axis
 * request to read the caller's address. Inputs pass from PairSet to DataSet and into domain
 * objects, go to the Broker singleton, and the results come back through toPairSet. Broker and
 * runtime failures do not escape as faults. PairSet methods turn them into error results with a
 * status_code, while the two audio getters return an empty array or null instead.
 */
package com.cyvarel.broker;

import com.cyvarel.broker.common.AudioData;
import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.Message;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.Rights;
import com.cyvarel.broker.common.User;
import com.cyvarel.broker.proxy.PrefixException;
import com.cyvarel.broker.proxy.VTPrefixUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds no per-instance state beyond the static logger; all work is delegated to
 * Broker.getInstance(), so every instance acts on the same broker.
 */
public class WebServiceBroker
implements DataConstants
{
  /**
   * Shared by all instances; checkAccess writes its warnings here, and every catch block writes
   * its errors here.
   */
  private static Logger log = Logger.getLogger("cyvarel.broker");

  public WebServiceBroker()
  {
  }

  /**
   * Converts each PairSet argument to a DataSet, builds the User, Resource, Message and Rights
   * objects, and returns the broker's session DataSet as a PairSet. A null argument stays null
   * through toDataSet and reaches the domain constructor as null.
   */
  public PairSet createSession(String accountID,
                               String password,
                               PairSet user,
                               PairSet resource,
                               PairSet message,
                               PairSet rights)
  {
    try {
      checkAccess(accountID, password);
      Resource r = new Resource(toDataSet(resource));
      // Runs after checkAccess, so the account used to set the rid has already been authenticated.
      // It also runs before the broker sees r, so the session's resource is created under the rid
      // as adjusted by VTPrefixUtil.
      VTPrefixUtil.insertPrefixedRidForResourceCreation(r, accountID);
      return toPairSet(Broker.getInstance().
                       createSession(new User(toDataSet(user)),
                                     r,
                                     new Message(toDataSet(message)),
                                     new Rights(toDataSet(rights))));
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.createSession", be);
        // Failures come back as a normal result whose status code comes from the exception, so
        // callers must check status_code instead of expecting a SOAP fault.
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.createSession", re);
        // Any unchecked failure is reported as status "server_error", carrying the exception
        // message, which may be null.
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }

  /**
   * Follows the same prefixing step as createSession, but creates only the resource and returns
   * the broker's DataSet for it.
   */
  public PairSet createResource(String accountID,
                                String password,
                                PairSet resource)
  {
    try {
      checkAccess(accountID, password);
      Resource r = new Resource(toDataSet(resource));
      VTPrefixUtil.insertPrefixedRidForResourceCreation(r, accountID);
      return toPairSet(
          Broker.getInstance().createResource(r));
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.createResource", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.createResource", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }

  /**
   * The success result is built here because the broker call returns nothing that is used. A
   * successful delete yields only status_code "ok".
   */
  public PairSet deleteResource(String accountID,
                                String password,
                                String rid)
  {
    try {
      if (log.isDebugEnabled()) {
        log.debug("************ DELETE RESOURCE");
      }
      checkAccess(accountID, password);
      Broker.getInstance().deleteResource(rid);
      PairSet result = new PairSet();
      result.put("status_code","ok");
      return result;
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.deleteResource", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.deleteResource", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }

  /**
   * Unlike the create paths, this does not call VTPrefixUtil, so the resource's rid is passed to
   * the broker exactly as the caller sent it.
   */
  public PairSet modifyResource(String accountID,
                                String password,
                                PairSet resource)
  {
    try {
      checkAccess(accountID, password);
      return toPairSet(
          Broker.getInstance().modifyResource(new Resource(toDataSet(resource))));
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.modifyResource", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.modifyResource", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }  

  /**
   * If the broker returns null, the response is null too, because toPairSet passes null through.
   */
  public PairSet getResource(String accountID,
                             String password,
                             String rid)
  {
    try {
      checkAccess(accountID, password);
      return toPairSet(
          Broker.getInstance().getResource(rid));
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.getResource", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.getResource", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }


  /**
   * The rids array goes to the broker unchanged, and the broker's single DataSet is converted back
   * into one PairSet.
   */
  public PairSet getResources(String accountID,
                              String password,
                              String[] rids)
  {
    try {
      checkAccess(accountID, password);
      return toPairSet(Broker.getInstance().getResources(rids));
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.getResources", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.getResource", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }


  public PairSet isDocumentBaseAllowed(String accountID,
                                       String password,
                                       String url)
  {
    try {
      checkAccess(accountID, password);
      boolean allowed = Broker.getInstance().isDocumentBaseAllowed(url);
      PairSet result = new PairSet();
      result.put("status_code","ok");
      // Concatenating with an empty string turns the boolean into "true" or "false" under the key
      // is_allowed.
      result.put("is_allowed",""+allowed);
      return result;
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.isDocumentBaseAllowed", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.isDocumentBaseAllowed", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }

  public PairSet resourceExists(String accountID,
                                String password,
                                String rid)
  {
    try {
      checkAccess(accountID, password);
      boolean exists = Broker.getInstance().resourceExists(rid);
      PairSet result = new PairSet();
      result.put("status_code","ok");
      // The result uses the key "exists", holding "true" or "false", in the same format as
      // messageExists and audioExists.
      result.put("exists",""+exists);
      return result;
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.resourceExists", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.resourceExists", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }

    /**
     * Copies a resource, checking in order that fromRID is non-empty and exists and, if toRID was
     * given, that no resource exists there yet. Each failed check becomes an invalid_parameter
     * error result. The rid reported back is whatever the broker's copyResource returns.
     */
    public PairSet copyResource(String accountID, String password, String fromRID, String toRID, PairSet options) {
        try {
            checkAccess(accountID, password);
            if (StringUtils.isEmpty(fromRID)) {
                throw new BrokerException("invalid_parameter", "source rid is empty or null");
            }
            if (!Broker.getInstance().resourceExists(fromRID)) {
                throw new BrokerException("invalid_parameter", "resource does not exist for source rid=" + fromRID);
            }
            // The target existence check only covers a caller-supplied toRID. A rid generated
            // below is not checked against existing resources.
            if (StringUtils.isNotEmpty(toRID)) {
                if (Broker.getInstance().resourceExists(toRID)) {
                    throw new BrokerException("invalid_parameter", "resource already exist for target rid=" + toRID);
                }
            }
            // auto-generate the targetRid if not set
            String prefix = VTPrefixUtil.getPrefix(accountID);
            // When trimming the account prefix leaves nothing of toRID, a new rid is formed from
            // the prefix followed by Broker.createUniqueId(). A supplied toRID with a non-empty
            // remainder is used exactly as given, with no prefix added.
            if (StringUtils.isEmpty(VTPrefixUtil.trimPrefix(toRID, prefix))) {
                toRID = prefix + Broker.createUniqueId();
            }
            
            
            String rid = Broker.getInstance().copyResource(fromRID, toRID, toDataSet(options));
            
            PairSet result = new PairSet();
            result.put("status_code","ok");
            result.put("rid", rid);
            
            return result;
        }
        catch (BrokerException be) {
            log.error("BrokerException caught in WebServiceBroker.createResource", be);
            return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
        }
        catch (RuntimeException re) {
            log.error("RuntimeException caught in WebServiceBroker.createResource", re);
            return toPairSet(Broker.error("server_error", re.getMessage()));
        }
        catch (PrefixException e) {
            log.error("RuntimeException caught in WebServiceBroker.createResource", e);
            return toPairSet(Broker.error("server_error", e.getMessage()));
        }
    }

    public PairSet messageExists(String accountID,
                                 String password,
                                 String rid, String mid)
  {
    try {
      checkAccess(accountID, password);
      // The answer depends on both the resource rid and the message id.
      boolean exists = Broker.getInstance().messageExists(rid, mid);
      PairSet result = new PairSet();
      result.put("status_code","ok");
      result.put("exists",""+exists);
      return result;
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.messageExists", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.messageExists", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }

  public PairSet audioExists(String accountID,
                             String password,
                             String rid,
                             String mid)
  {
    try {
      checkAccess(accountID, password);
      boolean exists = Broker.getInstance().audioExists(rid, mid);
      PairSet result = new PairSet();
      result.put("status_code","ok");
      result.put("exists",""+exists);
      return result;
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.audioExists", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.audioExists", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }

  /**
   * Passes the raw bytes and filename straight to the broker. Success is reported only by
   * status_code "ok".
   */
  public PairSet storeAudio(String accountID,
                            String password,
                            String rid,
                            String mid,
                            byte[] audio,
                            String filename)
  {
    try {
      checkAccess(accountID, password);
      Broker.getInstance().storeAudio(rid, mid, audio, filename);
      PairSet result = new PairSet();
      result.put("status_code","ok");
      return result;
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.storeAudio", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.storeAudio", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }

  public PairSet storeAudioData(String accountID,
                            String password,
                            String rid,
                            String mid,
                            AudioDataEncapsulation audio,
                            String filename)
  {
    try {
      checkAccess(accountID, password);
      // extractAudio unwraps the transport wrapper. A null wrapper reaches the broker as a null
      // AudioData.
      Broker.getInstance().storeAudioData(rid, mid, extractAudio(audio), filename);
      PairSet result = new PairSet();
      result.put("status_code","ok");
      return result;
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.storeAudio", be);
        return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.storeAudio", re);
        return toPairSet(Broker.error("server_error", re.getMessage()));
    }
  }
    
  /**
   * Returns raw bytes instead of a PairSet. Any failure, including a rejected address or bad
   * credentials, yields a zero-length array, and the cause appears only in the log.
   */
  public byte[] getAudio(String accountID,
                         String password,
                         String rid,
                         String mid,
                         String format)
  {
    try {
      checkAccess(accountID, password);
      return Broker.getInstance().getAudio(rid, mid, format);
    } catch(BrokerException be) {
        log.error("BrokerException caught in WebServiceBroker.getAudio", be);
        return new byte[0];
    } catch(RuntimeException re) {
        log.error("RuntimeException caught in WebServiceBroker.storeAudio", re);
        return new byte[0];
    }
  }
    
    /**
     * Returns null on any failure. It also returns null when the broker itself returns null,
     * because encapsulateAudio passes null through.
     */
    public AudioDataEncapsulation getAudioData(String accountID,
                                        String password,
                                        String rid,
                                        String mid,
                                        String format)
    {
        try {
            checkAccess(accountID, password);
            return encapsulateAudio(Broker.getInstance().getAudioData(rid, mid, format));
        } catch(BrokerException be) {
            log.error("BrokerException caught in WebServiceBroker.getAudio", be);
            return null;
        } catch(RuntimeException re) {
            log.error("RuntimeException caught in WebServiceBroker.storeAudio", re);
            return null;
        }
    }
    
  /**
   * Checks the caller's remote address first and the credentials second, so a call from a
   * disallowed address never reaches checkAccount. Each rejection is logged as a warning and
   * thrown as a BrokerException with status "forbidden" or "authentication_failed". The public
   * methods turn that exception into an error result.
   */
  private void checkAccess(String accountID, String password)
    throws BrokerException
  {
    // This is null when the message context holds no servlet request, and the broker's address
    // check receives that null as given.
    String addr = getRemoteAddress();
    if (!Broker.getInstance().isRemoteAddressAllowed(addr)) {
      log.warn("WebServiceBroker: remote addresss not allowed"+
               ", address=" + addr);
      throw new BrokerException("forbidden",
                                "remote address "+addr+
                                " is not allowed to connect to the server.");
    }
    if (!Broker.getInstance().checkAccount(accountID, password, "")) {
      log.warn("WebServiceBroker: checkAccount failed"+
               ", account=" + accountID);
      throw new BrokerException("authentication_failed",
                                "Invalid account/secret");
    }
  }



    public PairSet getAverageNbMessagePerUser(String accountID,
                                              String password,
                                              String rid)
    {
        try {
            checkAccess(accountID, password);
            float average = Broker.getInstance().getAverageNbMessagePerUser(rid);
            PairSet result = new PairSet();
            result.put("status_code","ok");
            // The float is turned into text by string concatenation and stored under "default".
            // For example, an average of 2.5f becomes "2.5".
            result.put("default", average + "");
            return result;
        } catch(BrokerException be) {
            log.error("BrokerException caught in WebServiceBroker.getAverageNbMessagePerUser", be);
            return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
        } catch(RuntimeException re) {
            log.error("RuntimeException caught in WebServiceBroker.getAverageNbMessagePerUser", re);
            return toPairSet(Broker.error("server_error", re.getMessage()));
        }
    }

    public PairSet getNbMessagePerUser(String accountID,
                                       String password,
                                       String rid)
    {
        try {
            checkAccess(accountID, password);
            // The broker's per-user counts come back as a DataSet and are passed through without
            // further shaping.
            DataSet dataSet = Broker.getInstance().getNbMessagePerUser(rid);
            return toPairSet(dataSet);
        } catch(BrokerException be) {
            log.error("BrokerException caught in WebServiceBroker.getNbMessagePerUser", be);
            return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
        } catch(RuntimeException re) {
            log.error("RuntimeException caught in WebServiceBroker.getNbMessagePerUser", re);
            return toPairSet(Broker.error("server_error", re.getMessage()));
        }
    }

    public PairSet getAverageMessageLengthPerUser(String accountID,
                                                  String password,
                                                  String rid)
    {
        try {
            checkAccess(accountID, password);
            // Like getNbMessagePerUser, this returns whatever DataSet the broker builds for the
            // rid.
            return toPairSet(Broker.getInstance().getAverageMessageLengthPerUser(rid));
        } catch(BrokerException be) {
            log.error("BrokerException caught in WebServiceBroker.getAverageMessageLengthPerUser", be);
            return toPairSet(Broker.error(be.getStatusCode(), be.getMessage()));
        } catch(RuntimeException re) {
            log.error("RuntimeException caught in WebServiceBroker.getAverageMessageLengthPerUser", re);
            return toPairSet(Broker.error("server_error", re.getMessage()));
        }
    }




  /**
   * A null PairSet maps to null rather than to an empty DataSet. This keeps the difference between
   * an omitted argument and an empty one.
   */
  private DataSet toDataSet(PairSet pairSet)
  {
    if (pairSet != null) {
      return new DataSet(pairSet.toHashtable());
    } else {
      return null;
    }
  }

  /**
   * A null DataSet maps to a null response, so a broker call that returns null yields a null
   * result rather than an error status.
   */
  private PairSet toPairSet(DataSet dataSet)
  {
    if (dataSet != null) {
      return new PairSet(dataSet.getHashtable());
    } else {
      return null;
    }
  }

    /**
     * Only the data from getData() crosses between the web service wrapper and the broker's
     * AudioData type. A null maps to null in both directions.
     */
    private AudioData extractAudio(AudioDataEncapsulation data)
    {
        if (data != null) {
            return new AudioData(data.getData());
        }else {
            return null;
        }
    }
    
    private AudioDataEncapsulation encapsulateAudio(AudioData data)
    {
        if (data != null) {
            return new AudioDataEncapsulation(data.getData());
        }else {
            return null;
        }
    }


  /**
   * Gives null instead of failing when the current message was not carried by an HTTP servlet
   * request.
   */
  private String getRemoteAddress()
  {
    HttpServletRequest request = getRequest();
    if (request != null) {
      return request.getRemoteAddr();
    }
    return null;
  }

  /**
   * Reads the servlet request that the Axis HTTP transport stores in the current MessageContext.
   * It depends on running on the thread that handles the Axis request, because that is where the
   * current context is set.
   */
  private HttpServletRequest getRequest()
  {
    MessageContext context = MessageContext.getCurrentContext();
    return (HttpServletRequest)context.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
  }

  /**
   * Needs no credentials or address check; the broker's version string is returned under
   * "default".
   */
  public PairSet getVersion() {
      PairSet result = new PairSet();
      result.put("status_code","ok");
      result.put("default",Broker.getInstance().getVersion());
      return result;
  }
  public PairSet getExpirationDate() {
      PairSet result = new PairSet();
      result.put("status_code","ok");
      // The broker's long value is written as a decimal string under "default".
      result.put("default",Long.toString(Broker.getInstance().getExpirationDate()));
      return result;
  }
  public PairSet isExpressServer() {
      // The boolean is returned as "true" or "false" under "default", again with no access check.
      boolean is = Broker.getInstance().isExpressServer();;
      PairSet result = new PairSet();
      result.put("status_code","ok");
      result.put("default",""+is);
      return result;
  }
}

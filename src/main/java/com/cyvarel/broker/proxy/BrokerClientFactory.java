package com.cyvarel.broker.proxy;

import com.cyvarel.broker.common.BrokerException;

import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

/**
 * This class generates instances of lc:broker API.
 * The same API instance is returned when the factory is
 * called repeatedly with same input parameters.
 */
public class BrokerClientFactory {

	/**
	 * Cache of clients per server, account and secret. Entries are only added here, never removed.
	 */
	private Hashtable apis = new Hashtable();

	/**
	 * Created once when the class loads, so every caller shares this instance and its cache.
	 */
	private static BrokerClientFactory myinstance = new BrokerClientFactory();

	/**
	 * Default constructor.
	 */
	private BrokerClientFactory() {
	}

	/**
	 * Returns the unique instance of this class. 
	 * It is not possible to instantiate it more than once.
	 * @return The unique BrokerClientFactory instance.
	 */
	public synchronized static BrokerClientFactory getInstance() {
		return myinstance;
	}

	/**
	 * Get a new BrokerClient or the one already generated 
     * using the same parameters.
     * Note: The threading model guaranties that the same API instance is returned when the factory is
     * called repeatedly with same input parameters.
	 * 
	 * @param vtserver The server URL.
	 * @param vt3account The account ID.
	 * @param vt3secret The secret ID.
	 * @return The BrokerClient corresponding to vtserver, vt3account and vt3secret.
     * @see BrokerClient
     * @throws PrefixException if the VT Account is invalid.
     * @throws BrokerException if a parameter is null or empty, or the VT Server URL is invalid.
	 */
	public synchronized BrokerClient getBrokerClient(String vtserver,
			String vt3account, String vt3secret) 
        throws BrokerException, PrefixException
    {
        // All three values are checked before the URL is changed, so an empty server never reaches
        // the proxy.
        if (StringUtils.isEmpty(vtserver))
        {
            throw new BrokerException( "invalid_parameter"
                                     , "VT Server URL is null or empty"
                                     );
        }
        if (StringUtils.isEmpty(vt3account))
        {
            throw new BrokerException( "invalid_parameter"
                                     , "VT Account is null or empty"
                                     );
        }
        if (StringUtils.isEmpty(vt3secret))
        {
            throw new BrokerException( "invalid_parameter"
                                     , "VT Secret is null or empty"
                                     );
        }
        if (!vtserver.endsWith("/broker"))
        {
            if(!vtserver.endsWith("/"))
            {
                vtserver += "/broker";
            }
            else
            {
                vtserver += "broker";
            }
        }
        
		LcApiKey key = new LcApiKey(vtserver, vt3account, vt3secret);
		// The method is synchronized, so concurrent calls with the same key never build two
		// clients.
		BrokerClient api = (BrokerClient) apis.get(key);
		if (api != null) {
			return api;	
		}

		api = new BrokerClient();
		BrokerProxy proxy = new HttpBrokerProxy();
		api.setProxy(proxy);
		// The proxy has to be set before setAddress, because the address is passed to it.
		api.setAddress(vtserver);
		api.setAccount(vt3account);
		api.setSecret(vt3secret);
		// The client is cached only after every setter succeeds, so a failed setup leaves nothing
		// in the cache.
		apis.put(key, api);
		return api;
	}

	/**
	 * Class which represents a map key. 
	 * LcApiKey instances are used to track BrokerClient instances and make caching feasible. 
	 */
	private final class LcApiKey {
		String serverUrl, secretId, accountId;

        /**
         * Default constructor.
         * @param serverUrl The server URL.
         * @param accountId The account ID.
         * @param secretId The secret ID.
         */
		LcApiKey(String serverUrl, String accountId, String secretId) {
			this.serverUrl = serverUrl;
			this.secretId = secretId;
			this.accountId = accountId;
		}

        /**
         * @param o The object to check.
         * @return True, if the passed object is equal to the host object.
         */
		public final boolean equals(Object o) {
			// All three fields must match for two keys to be equal. The fields are non-null
			// because getBrokerClient rejects empty values before building a key.
			if (o == null || !(o instanceof LcApiKey))
				return false;
			LcApiKey oo = (LcApiKey) o;
			if (!serverUrl.equals(oo.serverUrl) || !secretId.equals(oo.secretId) || !accountId.equals(oo.accountId))
				return false;
			return true;
		}

        /**
         * @return The hash code of the host object.
         */
		public final int hashCode() {
			// The hash is the null-safe sum of the three field hashes, which stays consistent with
			// equals.
			return (serverUrl != null ? serverUrl.hashCode() : 0)
					+ (secretId != null ? secretId.hashCode() : 0)
					+ (accountId != null ? accountId.hashCode() : 0);
		}
	}
}

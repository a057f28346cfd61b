package com.cyvarel.broker.proxy;

import com.cyvarel.broker.Broker;
import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.ResourceList;
import com.cyvarel.broker.common.SessionInfo;

import java.util.Hashtable;

/**
 * The VT prefix: the RIDs of an account are kept on the server as
 * <code>&lt;account&gt;_&lt;rid&gt;</code>, so that the accounts sharing
 * a server cannot reach each other's resources. The client adds the prefix
 * to the RIDs it sends and removes it from those it receives.
 */
public class VTPrefixUtil {

    /** the characters an account may hold besides letters and digits; not '_', which ends the prefix */
    private static final String ACCOUNT_CHARS = "-";

    /**
     * @param account the account
     * @return the prefix of the RIDs of this account
     * @throws PrefixException if the account is empty or holds characters not allowed in a RID
     */
    public static String getPrefix(String account) throws PrefixException {
        if (account == null || account.length() == 0)
            throw new PrefixException("no account to derive a prefix from");
        for (int i = 0; i < account.length(); i++) {
            char c = account.charAt(i);
            if (!Character.isLetterOrDigit(c) && ACCOUNT_CHARS.indexOf(c) < 0)
                throw new PrefixException("invalid character '" + c + "' in account " + account);
        }
        return account + "_";
    }

    /**
     * @return the rid without the prefix (rid itself if it does not start with it, null if null)
     */
    public static String trimPrefix(String rid, String prefix) {
        if (rid != null && prefix != null && rid.startsWith(prefix))
            return rid.substring(prefix.length());
        return rid;
    }

    /**
     * Removes the prefix from the RID of a resource.
     */
    public static Resource trimPrefix(Resource resource, String prefix) {
        if (resource != null && resource.getResourceId() != null)
            resource.setResourceId(trimPrefix(resource.getResourceId(), prefix));
        return resource;
    }

    /**
     * Removes the prefix from the RID of the resource of a session.
     */
    public static SessionInfo trimPrefix(SessionInfo session, String prefix) {
        if (session != null)
            trimPrefix(session.getResource(), prefix);
        return session;
    }

    /**
     * Removes the prefix from the RIDs of a list of resources.
     */
    public static ResourceList trimPrefix(ResourceList list, String prefix) {
        for (int i = 0; list != null && i < list.size(); i++)
            trimPrefix(list.get(i), prefix);
        return list;
    }

    /**
     * @return a copy of the resource whose RID (if any) has the prefix added
     */
    public static Resource appendPrefix(Resource resource, String prefix) {
        if (resource == null)
            return null;
        Resource copy = new Resource((Hashtable) resource.getHashtable().clone());
        String rid = copy.getResourceId();
        if (rid != null && rid.length() > 0)
            copy.setResourceId(prefix + rid);
        return copy;
    }

    /**
     * Gives a resource about to be created a RID with the prefix of the account:
     * a new one if it has none, the prefix added if it lacks it.
     *
     * @throws BrokerException if the account cannot have a prefix
     */
    public static void insertPrefixedRidForResourceCreation(Resource resource, String account)
            throws BrokerException {
        String prefix;
        try {
            prefix = getPrefix(account);
        } catch (PrefixException e) {
            throw new BrokerException("invalid_parameter", e.getMessage());
        }
        String rid = resource.getResourceId();
        if (rid == null || rid.trim().length() == 0)
            resource.setResourceId(prefix + Broker.createUniqueId());
        else if (!rid.startsWith(prefix))
            resource.setResourceId(prefix + rid);
    }
}

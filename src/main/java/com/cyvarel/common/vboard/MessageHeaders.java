package com.cyvarel.common.vboard;

import java.util.Hashtable;

/**
 * Headers of one message, as the server lists them.
 */
public class MessageHeaders {
    public static final String KEY_MESSAGE_ID = "mid";
    public static final String KEY_PARENT_ID  = "parent_id";
    public static final String KEY_SUBJECT    = "subject";

    private Hashtable headers;

    /**
     * @param headersObject one element of the message list: a Hashtable
     */
    public MessageHeaders(Object headersObject) {
        headers = headersObject != null ? (Hashtable) headersObject : new Hashtable();
    }

    public String getMessageId() {
        return (String) headers.get(KEY_MESSAGE_ID);
    }

    public String getSubject() {
        return (String) headers.get(KEY_SUBJECT);
    }
}

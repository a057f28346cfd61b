package com.cyvarel.clients.vboard.tree;

import com.cyvarel.common.vboard.MessageHeaders;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the message tree of the board: the headers of one message (one
 * element of the message list), its replies as children. The root holds no
 * message.
 */
public class VBTreeNode extends DefaultMutableTreeNode {

    /** header key of the parent message (MessageHeaders.KEY_PARENT_ID) */
    public static final String KEY_PARENT_ID = MessageHeaders.KEY_PARENT_ID;

    private Hashtable headers;

    private MessageHeaders messageHeaders;

    /** Creates the root. */
    public VBTreeNode() {
        super(null, true);
    }

    /**
     * @param headers the headers of the message, as listed by the server
     */
    public VBTreeNode(Hashtable headers) {
        super(headers, true);
        this.headers = headers;
        this.messageHeaders = new MessageHeaders(headers);
    }

    public MessageHeaders getMessageHeaders() {
        return messageHeaders;
    }

    /** A header of the message (AppletParams.VALUE_AUTHOR, VALUE_TIME...), or null. */
    public String getHeader(String key) {
        return headers != null ? (String) headers.get(key) : null;
    }

    public String getParentId() {
        return getHeader(KEY_PARENT_ID);
    }

    /** The node of the given message in this subtree, or null. */
    public VBTreeNode findNode(String messageId) {
        for (Enumeration e = depthFirstEnumeration(); e.hasMoreElements();) {
            VBTreeNode n = (VBTreeNode) e.nextElement();
            if (n.messageHeaders != null && messageId.equals(n.messageHeaders.getMessageId()))
                return n;
        }
        return null;
    }

    /**
     * Builds the tree of a message list: each message under its parent (at the
     * top when its parent is not listed), siblings in the order of the list
     * (the server puts them in the order asked).
     * @param list the headers (Hashtables) of the messages
     * @return the root
     */
    public static VBTreeNode buildTree(Vector list) {
        VBTreeNode root = new VBTreeNode();
        Hashtable ids = new Hashtable();
        Vector nodes = new Vector();
        for (int i = 0; i < list.size(); i++) {
            VBTreeNode n = new VBTreeNode((Hashtable) list.elementAt(i));
            nodes.addElement(n);
            if (n.getMessageHeaders().getMessageId() != null)
                ids.put(n.getMessageHeaders().getMessageId(), n);
        }
        for (int i = 0; i < nodes.size(); i++) {
            VBTreeNode n = (VBTreeNode) nodes.elementAt(i);
            VBTreeNode parent = n.getParentId() != null ? (VBTreeNode) ids.get(n.getParentId()) : null;
            if (parent != null && !n.isNodeDescendant(parent))
                parent.add(n);
            else
                root.add(n);
        }
        return root;
    }

    public String toString() {
        return messageHeaders != null ? messageHeaders.getSubject() : "";
    }
}

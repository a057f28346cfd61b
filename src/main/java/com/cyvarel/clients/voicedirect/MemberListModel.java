package com.cyvarel.clients.voicedirect;

import com.cyvarel.common.voicedirect.Members;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * Swing list model rebuilt in full from each Members snapshot, ordered speaker first, then
 * requesters, then the remaining members.
 */
public class MemberListModel extends AbstractListModel implements ListModel {

    /**
     * MemberListItem entries in display order.
     */
    private Vector delegate;

    public MemberListModel() {
        delegate = new Vector();
    }

    public void update(Members announcement) {
        // Last index of the old contents, taken before clearing; it is -1 when the list was empty.
        int oldIndex = delegate.size() - 1;

        delegate.removeAllElements();
        // The speaker row is added only when a speaker is set, so the list may start with a
        // requester.
        if (announcement.getSpeaker() != null) {
            delegate.add(new MemberListItem(announcement.getSpeaker(),
                    MemberListItem.SPEAKER));
        }

        Enumeration enumeration = announcement.getRequesters().elements();
        while (enumeration.hasMoreElements()) {
            // Each requester and normal element is cast to String, so a non-String entry throws
            // ClassCastException partway through the rebuild.
            delegate.add(new MemberListItem((String) enumeration.nextElement(),
                    MemberListItem.REQUESTER));
        }

        enumeration = announcement.getNormal().elements();
        while (enumeration.hasMoreElements()) {
            delegate.add(new MemberListItem((String) enumeration.nextElement(),
                    MemberListItem.PARTICIPANT));
        }

        // Notifies listeners over the old index range once the contents have been replaced.
        fireContentsChanged(this, 0, oldIndex);
    }

    public int getSize() {
        return delegate.size();
    }

    public Object getElementAt(int index) {
        return delegate.elementAt(index);
    }
}

package com.cyvarel.clients.voicedirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvarel.common.voicedirect.Members;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The member list shows the speaker first, then the raised hands in their
 * order, then the other members; a room without speaker or hands shows only
 * its participants.
 */
public class MemberListModelTest {

    @Test
    public void speakerThenRequestersThenParticipants() {
        Hashtable roster = new Hashtable();
        roster.put(Members.KEY_SPEAKER, "Ann");
        roster.put(Members.KEY_REQUESTERS, new Vector(Arrays.asList(new String[] {"Bob", "Cy"})));
        roster.put(Members.KEY_NORMAL, new Vector(Arrays.asList(new String[] {"Dan"})));
        MemberListModel model = new MemberListModel();
        model.update(new Members(roster));
        assertEquals("Ann Bob Cy Dan", names(model));
        assertTrue(((MemberListItem) model.getElementAt(0)).isSpeaker());
        assertTrue(((MemberListItem) model.getElementAt(2)).isRequester());
        assertEquals(MemberListItem.PARTICIPANT, ((MemberListItem) model.getElementAt(3)).getType());

        // A second update replaces the whole list, so the earlier speaker and raised hands are
        // gone when the roster holds only normal members.
        roster = new Hashtable();
        roster.put(Members.KEY_NORMAL, new Vector(Arrays.asList(new String[] {"Bob"})));
        model.update(new Members(roster));
        assertEquals("Bob", names(model));
        assertEquals(MemberListItem.PARTICIPANT, ((MemberListItem) model.getElementAt(0)).getType());
    }

    /**
     * Joins the names in model order with single spaces, so the whole list compares as one string
     * such as "Ann Bob Cy Dan".
     */
    private static String names(MemberListModel model) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < model.getSize(); i++)
            s.append(i > 0 ? " " : "").append(((MemberListItem) model.getElementAt(i)).getName());
        return s.toString();
    }
}

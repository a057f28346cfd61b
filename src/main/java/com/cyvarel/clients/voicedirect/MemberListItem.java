/*
 * Holds one member's name and role for a list, with role checks by type code.
 */
package com.cyvarel.clients.voicedirect;

public class MemberListItem {

    /**
     * Role codes stored in type; only REQUESTER and SPEAKER have their own checks.
     */
    public static final int PARTICIPANT = 0;

    public static final int REQUESTER = 1;

    public static final int SPEAKER = 2;

    private String name;

    private int type;

    public MemberListItem(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isRequester() {
        if (type == REQUESTER) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSpeaker() {
        if (type == SPEAKER) {
            return true;
        } else {
            return false;
        }
    }
}

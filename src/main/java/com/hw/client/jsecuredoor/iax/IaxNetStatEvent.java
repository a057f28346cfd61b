package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;

import java.util.Vector;

/**
 * Event fired when IaxDoor receives network statistics from IAX agent.
 */
public class IaxNetStatEvent extends HWEvent {
    private final Vector m_values;

    public IaxNetStatEvent(IaxDoor src, Vector values) {
        super(src);
        // Copied, so later changes to the caller's vector do not alter the event.
        m_values = new Vector(values);
    }

    /**
     * Returns the internal copy itself, which is shared by every listener of this event.
     */
    public Vector getValues() {
        return m_values;
    }
}

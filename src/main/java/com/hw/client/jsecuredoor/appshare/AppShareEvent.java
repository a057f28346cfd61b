/*
 * Event fired by the AppShare door, carrying a type object and a message; the door uses it for
 * agent fatal errors.
 */
package com.hw.client.jsecuredoor.appshare;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

public class AppShareEvent extends HWEvent {
	
    public static final AppShareEventType APPSHARE_FATAL_ERROR = new AppShareEventType("fatal error");

    private AppShareEventType m_type;
    private String m_message;
    public AppShareEvent( HWEventSource src, AppShareEventType type, String msg)
    {
        super( src);
        m_type = type;
        m_message = msg;
    }
    
	public AppShareEventType getType() { return m_type; }
    public String getMessage() { return m_message; }

    /**
     * The protected constructor limits new kinds to this class, its subclasses and its package.
     * Instances are compared by identity, and toString returns the name.
     */
    public static class AppShareEventType {
        private final String m_name;
        protected AppShareEventType( String name) {
            m_name = name;
        }
        public String toString() { return m_name; }
    }
}

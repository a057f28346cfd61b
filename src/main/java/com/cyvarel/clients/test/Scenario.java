/*
 * Drives a scripted client test: the target's response callbacks arrive here, and each one logs
 * the result and may start the next request. It does this by finding a public method on the target
 * by name through reflection and calling it. The handler table maps each callback name to the
 * target method to call next, and it is filled only for scenario number 1. The loop counter is
 * shared across list responses, so the chain stops on the second list response. Reflection
 * failures are printed, not rethrown, so a failed step simply ends the chain.
 */
package com.cyvarel.clients.test;

import com.hw.client.util.Log;
import com.cyvarel.common.vboard.MessageHeaders;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 Walks through specified scenario and testing itself along the way.
**/
public class
    Scenario {
    /**
     * Keys are this class's callback names and values are names of public methods on the target;
     * the table stays empty for any scenario number other than 1.
     */
    private Hashtable   handlers;
    private Object      target;
    /**
     * Counts list responses that went on to the next step; once it is 1, later list responses only
     * log.
     */
    private int         loop = 0;

    public
        Scenario(Object target, int no) {
        System.out.println("Scenario.Scenario");
        handlers = new Hashtable();
        // In scenario 1 a list response asks for a message's text, and a text response posts a
        // message; a post response is also mapped to posting, but afterProcessPostMessageResponse
        // below only logs.
        if( no == 1 ) {
            handlers.put("afterProcessMessageListResponse",
                         "sendMessageTextRequest");
            handlers.put("afterProcessMessageTextResponse",
                         "sendPostMessageRequest");
            handlers.put("afterProcessPostMessageResponse",
                         "sendPostMessageRequest");
        }
        this.target = target;
        loop        = 0;
        System.out.println("Scenario.Scenario: end");
    }//Scenario


    /**
     * Builds the scenario number 1 chain bound to the given target.
     */
    public static Scenario
        getScenario1(Object target) {
        System.out.println("Scenario.getScenario1");
        Scenario s = new Scenario(target, 1);

        return s;
    }//getScenario1


    public void
        afterProcessMessageListResponse(Vector ids) {
        System.out.println("Scenario.afterProcessMessageListResponse");
        Iterator           it = ids.iterator();

        while( it.hasNext() ) {
            // Each element is wrapped in MessageHeaders only so its subject can be logged.
            MessageHeaders mh = new MessageHeaders(it.next());
            Log.info(mh.getSubject());
        }
        // The first call goes on to the next step and raises loop to 1; every later call ends the
        // scenario here.
        if( loop == 1 ) {
            // test stops here
            Log.info("Response from server.... stopping here");
        } else {
            try {
                Method methods[] = target.getClass().getMethods();

                // Scans all public methods and invokes each one whose name matches, so every
                // overload with the mapped name gets the same single argument.
                for( int i = 0; i < methods.length; i++ ) {
                    Method m = methods[i];

                    if( m.getName().equals(
                        handlers.get("afterProcessMessageListResponse")) ) {
                        Object p[] = new Object[1];

                        // The argument is the message id of the first entry, so ids must hold at
                        // least one element when a matching method exists; with three headers,
                        // only the first message's text is requested.
                        p[0] = new MessageHeaders(ids.get(0)).getMessageId();
                        m.invoke(target, p);
                    }
                }
                // Incremented even when no method matched, so the check above still stops the
                // second call.
                loop++;
            } catch( IllegalAccessException iae ) {
                iae.printStackTrace();
            } catch( InvocationTargetException ite ) {
                ite.printStackTrace();
            }
        }
    }//afterProcessMessageListResponse


    public void
        afterProcessMessageTextResponse(String messageId,
                                        String text) {
        System.out.println("Scenario.afterProcessMessageTextResponse");
        Log.info("MessageId: " +
                 messageId +
                 " - Text: " +
                 text);
        // test by adding text to the message text
        Class cls[] = new Class[4];
        // Each slot needs String.class; the Class object is resolved once through classForName and
        // kept in the static stringClass for later calls.
        cls[0] = (stringClass == null) ? (stringClass =
                  classForName("java.lang.String")) : stringClass;
        cls[1] = (stringClass == null) ? (stringClass =
                  classForName("java.lang.String")) : stringClass;
        cls[2] = (stringClass == null) ? (stringClass =
                  classForName("java.lang.String")) : stringClass;
        cls[3] = (stringClass == null) ? (stringClass =
                  classForName("java.lang.String")) : stringClass;
        try {
            // Looks up a public method that takes exactly four Strings under the mapped name; if
            // none exists, NoSuchMethodException is printed and the chain stops.
            Method m = target.getClass().getMethod((String) handlers.get(
                "afterProcessMessageTextResponse"), cls);
            Object p[] = new Object[4];

            // The arguments are the message id, two nulls and the received text with " added text"
            // appended, so "hello" becomes "hello added text".
            p[0] = messageId;
            p[1] = null;
            p[2] = null;
            p[3] = text + " added text";
            m.invoke(target, p);
        } catch( NoSuchMethodException nsme ) {
            nsme.printStackTrace();
        }catch( IllegalAccessException iae ) {
            iae.printStackTrace();
        } catch( InvocationTargetException ite ) {
            ite.printStackTrace();
        }
    }//afterProcessMessageTextResponse


    /**
     * This callback and the next two accept their response and do nothing, so those responses end
     * the scenario.
     */
    public void
        afterProcessSendVmailResponse(int status, String msg) {
    }//afterProcessSendVmailResponse


    public void
        afterProcessForwardMessageResponse(int status, String msg) {
    }//afterProcessForwardMessageResponse


    public void
        afterProcessDeleteMessageResponse(int status, Vector ids) {
    }//afterProcessDeleteMessageResponse


    public void
        afterProcessPostRecordingResponse(int status, String msg) {
    }//afterProcessPostRecordingResponse


    public void
        afterProcessPostMessageResponse(int status, String msg) {
        Log.info("Scenario.afterProcessPostMessageResponse: sc=" +
                 status +
                 ", msg=" +
                 msg);
        // Status 1 counts as success and any other value is logged as an error; no further step is
        // triggered from here.
        if( status == 1 ) {
            Log.info("Succeeded");
        } else {
            Log.error("NOT SUCCEEDED");
        }
    }//afterProcessPostMessageResponse

    /**
     * Set on first use by afterProcessMessageTextResponse and null until then.
     */
    static Class  stringClass;

    static Class
        classForName(String className) {
        try {
            return Class.forName(className);
        } catch( ClassNotFoundException ex ) {
            // Turns the checked exception into an Error so callers inside expressions need not
            // catch it.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }//classForName
}//Scenario

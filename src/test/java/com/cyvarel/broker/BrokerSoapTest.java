package com.cyvarel.broker;

import static org.junit.Assert.*;

import com.cyvarel.broker.client.BrokerSoapBindingStub;
import com.cyvarel.broker.client.WebServiceBrokerServiceLocator;
import com.cyvarel.broker.common.AudioData;
import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.SessionInfo;
import com.cyvarel.broker.common.User;
import com.cyvarel.broker.proxy.BrokerClient;
import com.cyvarel.broker.proxy.WebServiceBrokerProxy;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The broker over SOAP (Axis), called through WebServiceBrokerProxy and the stub.
 */
public class BrokerSoapTest {

    private BrokerClient client(String secret) throws Exception {
        // The SOAP endpoint lies under /services/Broker of the web application.
        BrokerClient c = new BrokerClient(new WebServiceBrokerProxy(WebApp.url() + "/services/Broker"));
        c.setAccount("demo");
        c.setSecret(secret);
        return c;
    }

    @Test
    public void resourcesSessionsAndAudio() throws Exception {
        BrokerClient c = client("demosecret");
        Resource r = new Resource();
        r.setTitle("Mail");
        r.setType("vmail");
        // The options travel as a DataSet and come back with the resource.
        Hashtable options = new Hashtable();
        options.put("max_length", "60");
        r.setOptions(new com.cyvarel.broker.common.DataSet(options));
        String rid = c.createResource(r).getResourceId();
        assertEquals("60", c.getResource(rid).getOptions().getValue("max_length"));
        assertTrue(c.resourceExists(rid));
        assertEquals(1, c.getResources(new String[] {rid}).size());

        User u = new User();
        u.setScreenName("bob");
        Resource sr = new Resource();
        sr.setResourceId(rid);
        SessionInfo si = c.createSession(u, sr, new com.cyvarel.broker.common.Message(), new com.cyvarel.broker.common.Rights());
        assertEquals(rid, si.getResource().getResourceId());
        // Reads the server-side session directly, because the web application runs in this JVM.
        SessionInfo session = Broker.getInstance().getSession(si.getNid());
        assertEquals("bob", session.getUser().getScreenName());
        ((MemoryBroker) Broker.getInstance()).addMessage(session, "m1", null, 30);
        assertTrue(c.messageExists(rid, "m1"));
        assertEquals("1", ((com.cyvarel.broker.common.NbMessagePerUser) c.getNbMessagePerUser(rid).get("0")).getNumber());
        Resource m = c.getResource(rid);
        m.setTitle("Mail 2");
        assertEquals("Mail 2", c.modifyResource(m).getTitle());
        // A named target RID comes back as given, and the messages are copied along with it.
        String copy = c.copyResource(rid, "copy", null);
        assertEquals("copy", copy);
        assertTrue(c.messageExists(copy, "m1"));

        byte[] tone = new byte[3000];
        for (int i = 0; i < tone.length; i++)
            tone[i] = (byte) (100 * Math.sin(i / 5.0));
        // The blocks are joined on the way back: 3000 + 3 = 3003 bytes.
        c.storeAudioData(rid, "greeting", new AudioData(new byte[][] {tone, {1, 2, 3}}), "spx_16_q6");
        assertTrue(c.audioExists(rid, "greeting"));
        AudioData back = c.getAudioData(rid, "greeting", null);
        assertTrue(Arrays.equals(tone, back.getData()[0]));
        assertEquals(3003, c.getAudio(rid, "greeting", "spx_16_q6").length);
        // the blocks go as base64 both ways (about 4/3 of their size), not as one element a byte
        BrokerSoapBindingStub stub = (BrokerSoapBindingStub) new WebServiceBrokerServiceLocator()
                .getBroker(new java.net.URL(WebApp.url() + "/services/Broker"));
        // The raw stub takes the account and secret on every call, and the RID with its "demo_"
        // prefix.
        stub.storeAudioData("demo", "demosecret", "demo_" + rid, "wire",
                new com.cyvarel.broker.client.AudioDataEncapsulation(new byte[][] {tone}, tone.length), "spx_16_q6");
        // 3000 bytes make 4000 base64 characters plus the envelope, which stays under 6000.
        assertTrue(stub._getCall().getMessageContext().getRequestMessage().getContentLength() < 2 * tone.length);
        stub.getAudioData("demo", "demosecret", "demo_" + rid, "wire", null);
        assertTrue(stub._getCall().getMessageContext().getResponseMessage().getContentLength() < 2 * tone.length);
        assertEquals("30.0", ((java.util.Hashtable) c.getAverageMessageLengthPerUser(rid).get("0")).get("message_len"));
        c.deleteResource(rid);
        assertFalse(c.resourceExists(rid));
    }

    @Test
    public void errorsComeBackAsBrokerExceptions() throws Exception {
        try {
            client("wrong").resourceExists("x");
            fail();
        } catch (BrokerException e) {
            assertEquals("authentication_failed", e.getStatusCode());
        }
    }
}

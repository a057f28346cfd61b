package com.cyvarel.broker;

import static org.junit.Assert.*;

import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.Message;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.ResourceList;
import com.cyvarel.broker.common.Rights;
import com.cyvarel.broker.common.SessionInfo;
import com.cyvarel.broker.common.User;
import com.cyvarel.broker.proxy.PrefixException;
import com.cyvarel.broker.proxy.VTPrefixUtil;

import java.util.Properties;

import org.junit.Test;

public class BrokerRulesTest {

    @Test
    public void nestedSetsSurviveDataSetPropertiesAndPairSet() {
        Properties p = new Properties();
        p.setProperty("method", "createSession");
        p.setProperty("resource.rid", "r1");
        p.setProperty("resource.options.audio_format.channels", "1");
        DataSet ds = new DataSet(p);
        assertEquals("1", ds.getSet("resource").getSet("options").getSet("audio_format").getValue("channels"));
        assertEquals(p, ds.toProperties());
        PairSet ps = new com.cyvarel.broker.client.PairSet(ds.getHashtable());
        assertEquals("createSession", ps.getValue("method"));
        assertEquals(ds, new DataSet(ps.toHashtable()));
    }

    @Test
    public void prefixRules() throws Exception {
        assertEquals("demo_", VTPrefixUtil.getPrefix("demo"));
        try {
            VTPrefixUtil.getPrefix("de.mo");
            fail();
        } catch (PrefixException e) {
            // a '.' would split the RID in the Properties form
        }
        try {
            VTPrefixUtil.getPrefix("demo_x");
            fail();
        } catch (PrefixException e) {
            // its RID "y" would be account demo's RID "x_y"
        }
        assertNull(VTPrefixUtil.trimPrefix((String) null, "demo_"));
        assertEquals("x", VTPrefixUtil.trimPrefix("demo_x", "demo_"));
        Resource r = new Resource();
        VTPrefixUtil.insertPrefixedRidForResourceCreation(r, "demo");
        assertTrue(r.getResourceId().startsWith("demo_"));
        r.setResourceId("x");
        VTPrefixUtil.insertPrefixedRidForResourceCreation(r, "demo");
        assertEquals("demo_x", r.getResourceId());
        VTPrefixUtil.insertPrefixedRidForResourceCreation(r, "demo");
        assertEquals("demo_x", r.getResourceId());
        try {
            VTPrefixUtil.insertPrefixedRidForResourceCreation(r, "");
            fail();
        } catch (BrokerException e) {
            assertEquals("invalid_parameter", e.getStatusCode());
        }
    }

    @Test
    public void sessionIsFoundUntilItTimesOut() throws Exception {
        Broker webapp = Broker.getInstance();
        try {
            MemoryBroker b = new MemoryBroker(new Properties());
            User u = new User();
            u.setScreenName("ann");
            String nid = b.createSession(u, new Resource(), new Message(), new Rights()).getNid();
            SessionInfo s = b.getSession(nid);
            assertNotNull(s);
            b.lastNidCheck -= 10000;
            s.setTimestamp(System.currentTimeMillis() - 599000);
            assertNotNull(b.getSession(nid));
            b.lastNidCheck -= 10000;
            s.setTimestamp(System.currentTimeMillis() - 601000);
            assertNull(b.getSession(nid));
        } finally {
            Broker.instance = webapp;
        }
    }

    @Test
    public void resourceListFromAnAnswerAppends() {
        ResourceList l = new ResourceList();
        l.add(new Resource());
        l = new ResourceList(l.getHashtable());
        Resource r = new Resource();
        r.setResourceId("b");
        l.add(r);
        assertEquals(2, l.size());
        assertEquals("b", l.get(1).getResourceId());
    }
}

package com.cyvarel.broker;

import static org.junit.Assert.*;

import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.proxy.BrokerClient;
import com.cyvarel.broker.proxy.BrokerClientFactory;

import java.util.Properties;

import org.junit.Test;

/**
 * The broker over HTTP, called through the SDK (BrokerClientFactory, HttpBrokerProxy).
 */
public class BrokerHttpTest {

    private BrokerClient client(String secret) throws Exception {
        // Every client uses the account "demo"; only the secret varies.
        return BrokerClientFactory.getInstance().getBrokerClient(WebApp.url(), "demo", secret);
    }

    @Test
    public void resourcesSessionsAndStatistics() throws Exception {
        BrokerClient c = client("demosecret");
        String rid = c.createBoardResource("Board", "a board");
        assertEquals("Board", c.getResource(rid).getTitle());
        Resource r = c.getResource(rid);
        r.setTitle("Renamed");
        assertEquals("Renamed", c.modifyResource(r).getTitle());
        // a null target RID makes the server generate one
        String copy = c.copyResource(rid, null, null);
        // "none" does not exist, so only 2 of the 3 resources are returned.
        String[] rids = {rid, copy, "none"};
        assertEquals(2, c.getResources(rids).size());
        // getResources leaves the caller's array as it was.
        assertEquals(rid, rids[0]);
        assertTrue(c.getResources(new String[] {copy}).get(copy) != null);
        // sessions and message statistics: VboardAppletTest.brokerSessionsOpenTheBoardAndTheBrokerCountsTheirMessages
        assertFalse(c.audioExists(rid, "m1"));

        c.deleteResource(rid);
        assertFalse(c.resourceExists(rid));
        // Deleting the original leaves its copy in place.
        assertTrue(c.resourceExists(copy));
    }

    private void assertStatus(String status, BrokerException e) {
        assertEquals(status, e.getStatusCode());
    }

    @Test
    public void wrongSecretIsRefused() throws Exception {
        try {
            client("wrong").createBoardResource("Board", null);
            fail();
        } catch (BrokerException e) {
            assertStatus("authentication_failed", e);
        }
    }

    @Test
    public void addressOutsideTheAllowListIsForbidden() throws Exception {
        BrokerClient c = client("demosecret");
        // Constructing a MemoryBroker replaces Broker.instance; the old one is kept so it can be
        // put back.
        Broker broker = Broker.getInstance();
        Properties p = new Properties();
        p.setProperty("account.demo", "demosecret");
        p.setProperty("allowed.addresses", "10.1.2.0/24");
        new MemoryBroker(p);
        try {
            c.resourceExists("x");
            fail();
        } catch (BrokerException e) {
            assertStatus("forbidden", e);
        } finally {
            // Restored so later tests talk to the original broker.
            Broker.instance = broker;
        }
    }

    @Test
    public void emptyUrlOrAccountIsInvalid() throws Exception {
        try {
            BrokerClientFactory.getInstance().getBrokerClient("", "demo", "demosecret");
            fail();
        } catch (BrokerException e) {
            assertStatus("invalid_parameter", e);
        }
        try {
            BrokerClientFactory.getInstance().getBrokerClient(WebApp.url(), "", "demosecret");
            fail();
        } catch (BrokerException e) {
            assertStatus("invalid_parameter", e);
        }
    }

    @Test
    public void withoutLicenceTheVersionFails() throws Exception {
        try {
            // With no licence configured, getVersion fails with server_error.
            client("demosecret").getVersion();
            fail();
        } catch (BrokerException e) {
            assertStatus("server_error", e);
        }
    }
}

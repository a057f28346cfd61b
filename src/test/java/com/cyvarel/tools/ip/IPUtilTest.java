package com.cyvarel.tools.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvarel.tools.DataProperties;

import org.junit.Test;

/** IP allow-lists: address, host, partial network, CIDR, net/mask. */
public class IPUtilTest {

    @Test
    public void eachFormatMatchesItsAddresses() {
        IPComparator list = IPComparatorFactory.getIPComparators("192.168.7.9, localhost; 10.1; 172.16.4.0/22 192.0.2.0/255.255.255.128");
        String[] in = { "192.168.7.9", "127.0.0.1", "10.1.200.3", "172.16.7.255", "192.0.2.127" };
        // Each address lies just outside an entry, such as the first address after the /22 range
        // and after the .128 mask.
        String[] out = { "192.168.7.10", "10.2.0.1", "172.16.8.0", "192.0.2.128" };
        for (int i = 0; i < in.length; i++)
            assertTrue(in[i], IPUtil.comesFrom(list, in[i]));
        for (int i = 0; i < out.length; i++)
            assertFalse(out[i], IPUtil.comesFrom(list, out[i]));
    }

    @Test
    public void unresolvedHostsAreKeptAndMatchNothing() {
        IPComparator list = IPComparatorFactory.getIPComparators("no-such-host.invalid");
        // A host that does not resolve is kept in the list by name but matches no address.
        assertEquals("no-such-host.invalid", list.getUnresolvedAddresses().get(0));
        assertFalse(IPUtil.comesFrom(list, "127.0.0.1"));
    }

    @Test
    public void listReadFromProperties() {
        DataProperties p = new DataProperties();
        p.put("safe.hosts", IPComparatorFactory.getIPComparators("127.0.0.0/8"));
        assertTrue(IPUtil.comesFrom(p, "127.0.0.2", "safe.hosts"));
        // A null address is never taken as coming from the list.
        assertFalse(IPUtil.comesFrom(p, null, "safe.hosts"));
    }
}

package com.hw.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void flagsTakeTheNextTokenAndTheLastHasNone() {
        // Seven tokens give four entries. Tokens without "-" ("host.example", "40") are only
        // values, never entries of their own.
        Vector v = StringUtils.parseArguments("-hztc:remote host.example -hztc:udp -jb:target-extra 40 -hztc:http");
        assertEquals(4, v.size());
        assertArrayEquals(new String[] {"-hztc:remote", "host.example"}, (String[]) v.elementAt(0));
        // A flag followed by another flag takes it as its value, and that flag still gets its own
        // entry.
        assertArrayEquals(new String[] {"-hztc:udp", "-jb:target-extra"}, (String[]) v.elementAt(1));
        assertArrayEquals(new String[] {"-jb:target-extra", "40"}, (String[]) v.elementAt(2));
        // The last flag has no next token, so its value is null.
        assertNull(((String[]) v.elementAt(3))[1]);
    }
}

package com.cyvarel.broker.client;

import java.util.Hashtable;

/**
 * The client's PairSet: the same bean as the server's, under the type
 * <code>{http://client.broker.cyvarel.com/}PairSet</code>.
 */
public class PairSet extends com.cyvarel.broker.PairSet {

    public PairSet() {
    }

    public PairSet(Hashtable h) {
        super(h);
    }
}

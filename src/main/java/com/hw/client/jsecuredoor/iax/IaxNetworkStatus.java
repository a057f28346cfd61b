package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWListener;
import com.hw.client.util.Log;

import java.util.Vector;

/**
 * Implementation of pseudo-state machine to retrieve network quality aka network status
 * given IaxNetStatEvent.
 */
public class IaxNetworkStatus implements HWListener {

    public static final IaxNetworkStatusType NONE = new IaxNetworkStatusType("none");
    public static final IaxNetworkStatusType BAD = new IaxNetworkStatusType("bad");
    public static final IaxNetworkStatusType FAIR = new IaxNetworkStatusType("fair");
    public static final IaxNetworkStatusType GOOD = new IaxNetworkStatusType("good");

    /**
     * 11000 ms. Once the last update is older than this, getNetworkState reports NONE.
     */
    private static final int UPDATE_TIMEOUT = 1000 * 11;

    private IaxNetworkStatusType m_state = NONE;
    private long m_lastUpdate;
    private int[] m_stats = new int[16];
    private IaxNetworkStatusType[] m_quality = new IaxNetworkStatusType[16];
    /**
     * Order matches the positions in the netstat vector: index 1 is rtt, 3 is lpct, 6 is ldel, 10
     * is rpct and 13 is rdel.
     */
    private static final String[] m_statsKeys = {
        "callno",
        "rtt",
        "ljit",
        "lpct",
        "llos",
        "lkpt",
        "ldel",
        "ldrp",
        "looo",
        "rjit",
        "rpct",
        "rlos",
        "rkpt",
        "rdel",
        "rdrp",
        "rooo"
    };

    /**
     * Gets the network state (a constant defined in this class) computed from the last
     * network statistics received.
     * @return  network state, NONE if the last statistics are older than UPDATE_TIMEOUT
     */
    public IaxNetworkStatusType getNetworkState() {
        // m_lastUpdate is 0 only before the first statistics arrive, and m_state is then still its
        // initial NONE.
        if (m_lastUpdate != 0 && (System.currentTimeMillis() - m_lastUpdate) > UPDATE_TIMEOUT) {
            return NONE;
        }
        return m_state;
    }

    /**
     * Retrieves one value from the network statistics.
     * @param key   key of the statistic to retrieve
     * @return      value for given key, Integer.MAX_VALUE if the key is unknown
     */
    public int getNetworkStatusValue(String key) {
        for (int i = 0; i < m_statsKeys.length; i = i + 1) {
            if (m_statsKeys[i].equals(key)) {
                return m_stats[i];
            }
        }
        return Integer.MAX_VALUE;
    }
    
    /**
     * Returns copies, so changes made by callers do not reach the stored arrays.
     */
    public static String[] getNetworkStatusKeys() {
        return (String[])m_statsKeys.clone();
    }
    
    public int[] getNetworkStatusValues() {
        return (int[])m_stats.clone();
    }

    public IaxNetworkStatusType[] getNetworkStatusQuality() {
        return (IaxNetworkStatusType[])m_quality.clone();
    }

    public String toString() {
        return m_state.toString();
    }

    public void processHWEvent(HWEvent evt) {
        if (!(evt instanceof IaxNetStatEvent)) {
            return;
        }
        IaxNetStatEvent netevt = (IaxNetStatEvent)evt;
        processNetStatVector(netevt.getValues());
    }

    /**
     * Given netstats vector from IaxNetStatEvent, stores the values and calculates the
     * network state and the quality of each value.
     */
    public void processNetStatVector(Vector v) {
        Log.trace("processNetStatVector(), v => " + v);
        
        // v must hold at most 16 values, each parseable as an int. Entries past v's size keep
        // their earlier value and quality.
        int v_size = v.size();
        for (int i = 0; i < v_size; i++) {
            m_stats[i] = Integer.parseInt(String.valueOf(v.get(i)));
            m_quality[i] = GOOD;
        }
  
        // only in order for the code to be more readable
        final int local_RTT = m_stats[1];
        final int local_dropPct = m_stats[3];
        final int local_delay = m_stats[6];
        final int remote_dropPct = m_stats[10];
        final int remote_delay = m_stats[13];
        // set network status accordingly
        if (local_RTT == 1000) {
            // Checked first. An RTT of exactly 1000 gives NONE with every quality left GOOD, while
            // an RTT of 1001 with zero delay gives BAD.
            m_state = NONE;
        } else if (local_RTT + local_delay > 1000) {
            // Each later test runs only when all earlier ones fail, so only the first matching
            // rule's values are marked. For example, RTT 300 plus local delay 250 is 550, which
            // gives FAIR for rtt and ldel.
            m_state = BAD;
            m_quality[1] = BAD; // local_RTT
            m_quality[6] = BAD; // local_delay
        } else if (local_RTT + remote_delay > 1000) {
            m_state = BAD;
            m_quality[1] = BAD; // local_RTT
            m_quality[13] = BAD;// remote_delay
        } else if (local_dropPct > 8) {
            // Drop percentages above 8 are BAD and above 2 are FAIR, so 8 is FAIR and 2 is GOOD.
            m_state = BAD;
            m_quality[3] = BAD; 
        } else if (remote_dropPct > 8) {
            m_state = BAD;
            m_quality[10] = BAD; 
        } else if (local_RTT + local_delay > 500) {
            m_state = FAIR;
            m_quality[1] = FAIR;
            m_quality[6] = FAIR;
        } else if (local_RTT + remote_delay > 500) {
            m_state = FAIR;
            m_quality[1] = FAIR; // local_RTT
            m_quality[13] = FAIR; // remote_delay
        }  else if (local_dropPct > 2) {
            m_state = FAIR;
            m_quality[3] = FAIR; // local_dropPct
        } else if (remote_dropPct > 2) {
            m_state = FAIR;
            m_quality[10] = FAIR; // remote_dropPct
        } else {
            m_state = GOOD;
        }
        // Set on every call, including when the state is NONE, which restarts the UPDATE_TIMEOUT
        // window.
        m_lastUpdate = System.currentTimeMillis();
    }

    /**
     * The only instances are the four constants, so they can be compared with ==.
     */
    public static class IaxNetworkStatusType {
        private final String m_name;
        
        private IaxNetworkStatusType(String name) {
            m_name = name;
        }
        
        public String toString() {
            return m_name;
        }
    }
}

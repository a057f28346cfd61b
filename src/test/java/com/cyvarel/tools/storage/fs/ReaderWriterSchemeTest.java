package com.cyvarel.tools.storage.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Readers share the lock; a modification waits until they are done. */
public class ReaderWriterSchemeTest {

    @Test
    public void modificationWaitsForReaders() throws Exception {
        final ReaderWriterScheme lock = new ReaderWriterScheme();
        final StringBuffer order = new StringBuffer();
        // Two queries hold the lock at once, so both afterQuery calls below are needed before it
        // is free again.
        lock.beforeQuery();
        lock.beforeQuery();
        Thread writer = new Thread() {
            public void run() {
                new ReaderWriterScheme().beforeModification();
                order.append("write");
                lock.afterModification();
            }
        };
        writer.start();
        Thread.sleep(200);
        order.append("read,");
        lock.afterQuery();
        lock.afterQuery();
        // The join is bounded at 5 seconds, so a writer that never finishes shows up as a failed
        // assertion instead of a hung test.
        writer.join(5000);
        assertEquals("read,write", order.toString());
        assertFalse(lock.isUsed());
    }
}

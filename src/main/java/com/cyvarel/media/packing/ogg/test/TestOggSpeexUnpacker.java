/*
 * JUnit 3 tests that run OggSpeexPacker and OggSpeexUnpacker together as a round trip: the packer
 * builds Ogg pages from 20-byte Speex packets, and the unpacker must recover the stream settings
 * and every packet in order. Each test gives the unpacker the packer's first two pages, calls
 * initialize(), and only then reads settings and packets. Pages reach the unpacker either through
 * addOggPage or, in testInputStream, from a byte stream that it reads itself. The tests also fix
 * the end-of-data contract: nextSpeexPacket returns null while the stream is open but empty, and
 * throws EOFException once the end-of-stream page has been drained.
 */
package com.cyvarel.media.packing.ogg.test;

import com.cyvarel.media.packing.ogg.OggPacket;
import com.cyvarel.media.packing.ogg.OggPage;
import com.cyvarel.media.packing.ogg.OggSpeexPacker;
import com.cyvarel.media.packing.ogg.OggSpeexUnpacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test basic functionality of the {@link OggSpeexUnpacker}.
 */

public class TestOggSpeexUnpacker extends TestCase {
	/**
	 * Construct the test case with the given name.
	 *
	 * @param arg0 Name of test case
	 */

	public TestOggSpeexUnpacker(String arg0) {
		super(arg0);
	}

	/**
	 * Run this test case from commandline.
	 *
	 * @param args ignored
	 */

	public static void main(String[] args) {
		// Runs the suite in JUnit's text runner, so the class can also be started as a plain
		// program.
		TestRunner.run(suite());
	}

	/**
	 * Initialize test environment before test.
	 */

	protected void setUp() {
	}

	/**
	 * Clean up test environment after test.
	 */

	protected void tearDown() {
	}

	/**
	 * Obtain JUnit test related to this class.
	 *
	 * @return The JUnit test related to this class.
	 */

	public static Test suite() {
		// JUnit builds the suite by reflection over this class's public test* methods, so a new
		// test method is picked up without being registered here.
		return new TestSuite(TestOggSpeexUnpacker.class);
	}

	/**
	 * Test operation of an untouched and empty unpacker
	 */

	public void testEmpty() throws IOException {
		// After initialize, the unpacker must report mode 0, rate 8000, one channel, one packet
		// per frame and VBR off, which match the leading arguments given here.
		OggSpeexPacker packer = new OggSpeexPacker(0, 8000, 1, 1, false, 50);
		
		OggSpeexUnpacker unpacker = new OggSpeexUnpacker();
		// The packer's first two pages are fed in before any packet is added, and initialize() is
		// called only after both are present, because the settings asserted below must be derived
		// from them.
		unpacker.addOggPage(packer.nextOggPage(false));
		unpacker.addOggPage(packer.nextOggPage(false));
		unpacker.initialize();
        
        assertEquals("Unpacker detected wrong mode",0,unpacker.getMode());
        assertEquals("Unpacker detected wrong sample rate",8000,unpacker.getSampleRate());
        assertEquals("Unpacker detected wrong number of channels",1,unpacker.getChannels());
        assertEquals("Unpacker detected wrong number of packets per frame",1,unpacker.getPacketsPerFrame());
        assertEquals("Unpacker detected wrong VBR",false,unpacker.isVbr());
		// With only those two pages given, no packet is pending and no end-of-stream page has been
		// seen, so the expected result is null rather than an exception.
		assertFalse("Unpacker asserts availablilty of packets when there are none",
                    unpacker.isNextSpeexPacketAvailable());
		assertNull("Unpacker returned a Speex Packet when none were available",
                   unpacker.nextSpeexPacket());
        // Each of the 50 packets is 20 bytes filled with its own index, so packet 7 is twenty
        // bytes of 7, and the reads below can check both order and content.
        for (int i = 0; i < 50; i++) {
            byte[] data = new byte[20];
            Arrays.fill(data,(byte)i);
            packer.addSpeexPacket(data);
        }

        {
            // All 50 queued packets are expected back from this single page, because the following
            // loop reads 50 packets without adding any other page.
            OggPage page = packer.nextOggPage(false);
            assertNotNull("Packer failed to return a Page when one exists",page);
            unpacker.addOggPage(page);
        }

        for (int i = 0; i < 50; i++) {
            assertTrue("Unpacker asserts no availablilty when packet exists",
                       unpacker.isNextSpeexPacketAvailable());
            OggPacket packet = unpacker.nextSpeexPacket(); 
            assertNotNull("Unpacker failed to return a Packet when one exists",packet);
            assertEquals("Unpacker returned a Packet of the wrong length",20,packet.getLength());
            // getData returns a backing array that may hold more than this packet, so bytes are
            // read starting at getOffset. Each byte widens to int for the comparison, and indexes
            // below 128 keep their sign, so byte 49 equals int 49.
            for (int j = 0; j < 20; j++)
                assertEquals("Unpacker returned Packet with wron values",i,packet.getData()[packet.getOffset()+j]);
                
        }

        // Draining all 50 leaves the unpacker empty but not at end of stream, so null is expected
        // again and not an EOFException.
        assertFalse("Unpacker asserts availablilty of packets when there are none",
                    unpacker.isNextSpeexPacketAvailable());
		assertNull("Unpacker returned a Speex Packet when none were available",
                   unpacker.nextSpeexPacket());
        for (int i = 0; i < 50; i++) {
            byte[] data = new byte[20];
            Arrays.fill(data,(byte)i);
            packer.addSpeexPacket(data);
        }

        // close() ends the stream, so the next page must carry the remaining 50 packets together
        // with the end-of-stream flag that is checked below.
        packer.close();

        {
            OggPage page = packer.nextOggPage(false);
            assertNotNull("Packer failed to return a Page when one exists",page);
            // header type 4 marks the end-of-stream page
            assertEquals("Packer returned page which should be EOS but isn't",
                         4L,page.getHeaderType());
            unpacker.addOggPage(page);
        }
        for (int i = 0; i < 50; i++) {
            assertTrue("Unpacker asserts no availablilty when packet exists",
                       unpacker.isNextSpeexPacketAvailable());
            OggPacket packet = unpacker.nextSpeexPacket(); 
            assertNotNull("Unpacker failed to return a Packet when one exists",packet);
            assertEquals("Unpacker returned a Packet of the wrong length",20,packet.getLength());
            for (int j = 0; j < 20; j++)
                assertEquals("Unpacker returned Packet with wron values",i,packet.getData()[packet.getOffset()+j]);
                
        }
        assertFalse("Unpacker asserts availablilty of packets when there are none",
                    unpacker.isNextSpeexPacketAvailable());

        // Once the end-of-stream page has been drained, another request must throw EOFException;
        // returning null or a packet here reaches fail().
        try {
            unpacker.nextSpeexPacket();
            fail("Unpacker failed to throw EOFException");
        } catch (java.io.EOFException e) {
            // expected once the end-of-stream page is exhausted
        }
    }

    /**
     * Test operation of unpacker on input stream instead of manual addition of pages
     */
    
    public void testInputStream() throws IOException {
        // generate some pages and put into input stream
        
		OggSpeexPacker packer = new OggSpeexPacker(0, 8000, 1, 1, false, 50);
        // Pages are written to memory in the same order the other tests add them by hand: the two
        // initial pages, one page of 50 packets, and then a closing page.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        packer.nextOggPage(false).writeOggPage(baos);
        packer.nextOggPage(false).writeOggPage(baos);

        for (int i = 0; i < 50; i++) {
            byte[] data = new byte[20];
            Arrays.fill(data,(byte)i);
            packer.addSpeexPacket(data);
        }

        {
            OggPage page = packer.nextOggPage(false);
            assertNotNull("Packer failed to return a Page when one exists",page);
            page.writeOggPage(baos);
        }

        // A second batch of only 25 packets, reusing the fill values 0 to 24, brings the total to
        // 50 + 25 = 75.
        for (int i = 0; i < 25; i++) {
            byte[] data = new byte[20];
            Arrays.fill(data,(byte)i);
            packer.addSpeexPacket(data);
        }

        packer.close();

        {
            OggPage page = packer.nextOggPage(false);
            assertNotNull("Packer failed to return a Page when one exists",page);
            // header type 4 marks the end-of-stream page
            assertEquals("Packer returned page which should be EOS but isn't",
                         4L,page.getHeaderType());
            page.writeOggPage(baos);
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(baos.toByteArray());
        // Given a stream, the unpacker fetches pages itself, so there is no addOggPage call, and
        // initialize is expected to find the settings in the stream's first pages.
        OggSpeexUnpacker unpacker = new OggSpeexUnpacker(stream);
        
        unpacker.initialize();
        
        assertEquals("Unpacker detected wrong mode",0,unpacker.getMode());
        assertEquals("Unpacker detected wrong sample rate",8000,unpacker.getSampleRate());
        assertEquals("Unpacker detected wrong number of channels",1,unpacker.getChannels());
        assertEquals("Unpacker detected wrong number of packets per frame",1,unpacker.getPacketsPerFrame());
        assertEquals("Unpacker detected wrong VBR",false,unpacker.isVbr());
        
        // Only the count and length are checked here. The second batch repeats fill values 0 to
        // 24, so the index of the loop would not match the content after the first 50 packets.
        for (int i = 0; i < 75; i++) {
            assertTrue("Unpacker asserts no availablilty when packet exists",
                       unpacker.isNextSpeexPacketAvailable());
            OggPacket packet = unpacker.nextSpeexPacket(); 
            assertNotNull("Unpacker failed to return a Packet when one exists",packet);
            assertEquals("Unpacker returned a Packet of the wrong length",20,packet.getLength());
        }


        assertFalse("Unpacker asserts availablilty of packets when there are none",
                    unpacker.isNextSpeexPacketAvailable());


        try {
            unpacker.nextSpeexPacket();
            fail("Unpacker failed to throw EOFException");
        } catch (java.io.EOFException e) {
            // expected once the end-of-stream page is exhausted
        }

    }

    /**
     * Test unpacker purge
     */

	public void testPurge() throws IOException {
		OggSpeexPacker packer = new OggSpeexPacker(0, 8000, 1, 1, false, 50);
		
		OggSpeexUnpacker unpacker = new OggSpeexUnpacker();
		unpacker.addOggPage(packer.nextOggPage(false));
		unpacker.addOggPage(packer.nextOggPage(false));
		unpacker.initialize();
        
        assertEquals("Unpacker detected wrong mode",0,unpacker.getMode());
        assertEquals("Unpacker detected wrong sample rate",8000,unpacker.getSampleRate());
        assertEquals("Unpacker detected wrong number of channels",1,unpacker.getChannels());
        assertEquals("Unpacker detected wrong number of packets per frame",1,unpacker.getPacketsPerFrame());
        assertEquals("Unpacker detected wrong VBR",false,unpacker.isVbr());
		assertFalse("Unpacker asserts availablilty of packets when there are none",
                    unpacker.isNextSpeexPacketAvailable());
		assertNull("Unpacker returned a Speex Packet when none were available",
                   unpacker.nextSpeexPacket());

        // Twenty pages of 50 packets each are queued before any packet is read, so 1000 packets
        // are pending when draining begins.
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 50; j++) {
                byte[] data = new byte[20];
                Arrays.fill(data,(byte)j);
                packer.addSpeexPacket(data);
            }

            {
                OggPage page = packer.nextOggPage(false);
                assertNotNull("Packer failed to return a Page when one exists",page);
                unpacker.addOggPage(page);
            }
        }

        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 50; j++) {
                assertTrue("Unpacker asserts no availablilty when packet exists",
                           unpacker.isNextSpeexPacketAvailable());
                OggPacket packet = unpacker.nextSpeexPacket(); 
                assertNotNull("Unpacker failed to return a Packet when one exists",packet);
                assertEquals("Unpacker returned a Packet of the wrong length",20,packet.getLength());
                for (int k = 0; k < 20; k++)
                    assertEquals("Unpacker returned Packet with wron values",j,packet.getData()[packet.getOffset()+k]);
                // purge() runs after every read while up to 999 packets are still unread. Because
                // the loop expects each later packet to arrive intact and in order, purge must
                // leave unread packets untouched.
                unpacker.purge();
            }
        }

        // Once all 1000 packets are drained and no end-of-stream page has arrived, null is
        // expected again rather than an exception.
        assertFalse("Unpacker asserts availablilty of packets when there are none",
                    unpacker.isNextSpeexPacketAvailable());
		assertNull("Unpacker returned a Speex Packet when none were available",
                   unpacker.nextSpeexPacket());

        for (int i = 0; i < 50; i++) {
            byte[] data = new byte[20];
            Arrays.fill(data,(byte)i);
            packer.addSpeexPacket(data);
        }

        // The final 50 packets go out on the closing end-of-stream page, which checks that
        // repeated purging has not broken end-of-stream handling.
        packer.close();

        {
            OggPage page = packer.nextOggPage(false);
            assertNotNull("Packer failed to return a Page when one exists",page);
            // header type 4 marks the end-of-stream page
            assertEquals("Packer returned page which should be EOS but isn't",
                         4L,page.getHeaderType());
            unpacker.addOggPage(page);
        }

        for (int i = 0; i < 50; i++) {
            assertTrue("Unpacker asserts no availablilty when packet exists",
                       unpacker.isNextSpeexPacketAvailable());
            OggPacket packet = unpacker.nextSpeexPacket(); 
            assertNotNull("Unpacker failed to return a Packet when one exists",packet);
            assertEquals("Unpacker returned a Packet of the wrong length",20,packet.getLength());
            for (int j = 0; j < 20; j++)
                assertEquals("Unpacker returned Packet with wron values",i,packet.getData()[packet.getOffset()+j]);
                
        }
        assertFalse("Unpacker asserts availablilty of packets when there are none",
                    unpacker.isNextSpeexPacketAvailable());
        // The EOFException check is repeated here to confirm that end-of-stream detection still
        // works after all the purges.
        try {
            unpacker.nextSpeexPacket();
            fail("Unpacker failed to throw EOFException");
        } catch (java.io.EOFException e) {
            // expected once the end-of-stream page is exhausted
        }
    }

}

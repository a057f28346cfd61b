/*
 * Checks a GSM-in-WAV codec by running round trips over every block of a WAV file named on the
 * command line, and also times a run that only unpacks. Each of the three test methods opens the
 * file on its own, parses the header with GsmWavFileHeader and derives a block count from the data
 * size and the block size. It then reads 65-byte blocks in sequence from the same buffered stream.
 * The frame test splits each block into two 33-byte frames and checks that unpacking and repacking
 * each frame gives back its bytes, and the block test does the same on whole blocks. Results go to
 * standard output: a "*" for each unit that passes and a message for each failure.
 */
package com.cyvarel.lib.codecs.audio.gsm.test;

import com.cyvarel.lib.codecs.audio.gsm.GsmToolbox;
import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.codecs.audio.gsm.GsmWavBlock2FramesMapper;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GsmToolboxTest {
    /**
     * Runs the frame test, the block test and the timing run in that order. Each one opens its own
     * stream, so none depends on another having run, and a file that cannot be opened just makes
     * each method print its own message and return.
     */
    public static void main(String args[]) throws Exception {
        if (args.length == 1) {
            testFrames(args[0]);
            testBlocks(args[0]);
            timeBlockUnpacking(args[0]);
        } else System.out.println("usage: GsmToolboxTest filename");
    }

    /****
     *** Test that we can unpack the GSM frames of a WAV file correctly (the
     *** variables which are received from the unpacking are equal to those
     *** being passed in to get packed into that frame). 
     **/
    public static void testFrames(String fname) {
        // These are declared outside the try so they can be used after it. Every catch below
        // returns, which lets the compiler treat dis and wavBlocks as definitely assigned
        // afterwards.
        DataInputStream dis;
        int            wavBlocks;

        try {
            // open-up the WAV file
            File                 inFile    = new File(fname);
            FileInputStream      fis       = new FileInputStream(inFile);
            dis    = new DataInputStream(new BufferedInputStream(fis));
            // The block reads below start wherever this header parse leaves dis. The count uses
            // integer division, so a data size of 6500 with a block size of 65 gives 100 blocks,
            // and so does 6510, whose trailing 10 bytes are never read.
            GsmWavFileHeader gsmHeader = new GsmWavFileHeader(dis);
            // determine the number of WAV blocks
            wavBlocks = (gsmHeader.getDataChunk().getDataSize() /
                         gsmHeader.getFormatChunk().getBlockSize());
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first. In
            // the reverse order this handler would be unreachable and Java rejects the code.
            System.out.println("GsmToolboxTest: unable to find "+fname);
            return;
        } catch (IOException e) {
            System.out.println("GsmToolboxTest: unable to open "+fname);
            return;
        } catch (BadFileFormatException e) {
            System.out.println("GsmToolboxTest: file header error for "+fname);
            return;
        }

        // Buffers are allocated once and reused for each block: the mapper takes the 65-byte block
        // and fills the two 33-byte frame arrays.
        final byte[]   block  = new byte[65];
        final byte[]   frame1 = new byte[33];
        final byte[]   frame2 = new byte[33];
        boolean result;

        for (int i = 0; i < wavBlocks; i++) {
            try {
                // readFully either fills all 65 bytes or throws. On a short read the message names
                // the block index and the loop goes on to the next index, still reading from the
                // same stream.
                dis.readFully(block);
                GsmWavBlock2FramesMapper.map(block,frame1,frame2);
                // The two frames are checked separately, so a failure report names the half:
                // "Block 7-1" for the first frame of block 7 and "Block 7-2" for the second.
                result = testFrame2Var2Frame(frame1); 
                if (result)
                    System.out.print("*");
                else 
                    System.out.println("Block "+i+"-1 failed ");
                result = testFrame2Var2Frame(frame2);
                if (result)
                    System.out.print("*");
                else 
                    System.out.println("Block "+i+"-2 failed ");
            } catch (IOException ex) {
                System.out.println("GsmToolboxTest: unable to fully "+
                                   "read block "+i);
            }
        }
        try {
            dis.close();
        } catch (IOException ex) {
            System.out.println("GsmToolboxTest: unable to close inputstream");
        }

        System.out.println("\nFrames Test successful ");
    }

    /****
     *** Test that we can unpack the GSM blocks of a WAV file correctly (the
     *** variables which are received from the unpacking are equal to those
     *** being passed in to get packed into that block). 
     **/
    public static void testBlocks(String fname) {
        // Uses the same open-and-count sequence as the frame test, but here each whole block goes
        // through the round trip without being split into frames.
        DataInputStream dis;
        int             wavBlocks;
        try {
            // open-up the WAV file
            File                 inFile    = new File(fname);
            FileInputStream      fis       = new FileInputStream(inFile);
            dis    = new DataInputStream(new BufferedInputStream(fis));
            GsmWavFileHeader gsmHeader = new GsmWavFileHeader(dis);
            // determine the number of WAV blocks
            wavBlocks = (gsmHeader.getDataChunk().getDataSize() /
                         gsmHeader.getFormatChunk().getBlockSize());
        } catch (FileNotFoundException e) {
            System.out.println("GsmToolboxTest: unable to find "+fname);
            return;
        } catch (IOException e) {
            System.out.println("GsmToolboxTest: unable to open "+fname);
            return;
        } catch (BadFileFormatException e) {
            System.out.println("GsmToolboxTest: file header error for "+fname);
            return;
        }

        final byte[]   block  = new byte[65];
        boolean result;
        for (int i = 0; i < wavBlocks; i++) {
            try {
                dis.readFully(block);
                result = testBlock2Var2Block(block); 
                if (result)
                    System.out.print("*");
                else System.out.println("Block "+i+" failed ");
            } catch (IOException ex) {
                System.out.println("GsmToolboxTest: unable to fully "+
                                   "read block "+i);
            }
        }
        try {
            dis.close();
        } catch (IOException ex) {
            System.out.println("GsmToolboxTest: unable to close inputstream");
        }

        System.out.println("\nBlocks Test successful ");
    }

    /**** Timing tests ****/
    public static void timeBlockUnpacking(String fname) {
        DataInputStream dis;
        int wavBlocks;
        try {
            // open-up the WAV file
            File                 inFile    = new File(fname);
            FileInputStream      fis       = new FileInputStream(inFile);
            dis    = new DataInputStream(new BufferedInputStream(fis));
            GsmWavFileHeader gsmHeader = new GsmWavFileHeader(dis);
            // determine the number of WAV blocks
            wavBlocks = (gsmHeader.getDataChunk().getDataSize() /
                         gsmHeader.getFormatChunk().getBlockSize());
        } catch (FileNotFoundException e) {
            System.out.println("GsmToolboxTest: unable to find "+fname);
            return;
        } catch (IOException e) {
            System.out.println("GsmToolboxTest: unable to open "+fname);
            return;
        } catch (BadFileFormatException e) {
            System.out.println("GsmToolboxTest: file header error for "+fname);
            return;
        }

        long time = 0;

        // One set of output arrays for each frame of the block, reused across blocks so the loop
        // does no allocation. Each frame gets 8 LAR values, four values each for N, M, b and xmax,
        // and 52 = 4 × 13 xmc values.
        final byte[]   block  = new byte[65];
        final int[]    LARc1  = new int[8];
        final int[]    Nc1    = new int[4];
        final int[]    Mc1    = new int[4];
        final int[]    bc1    = new int[4];
        final int[]    xmaxc1 = new int[4];
        final int[]    xmc1   = new int[52];
        final int[]    LARc2  = new int[8];
        final int[]    Nc2    = new int[4];
        final int[]    Mc2    = new int[4];
        final int[]    bc2    = new int[4];
        final int[]    xmaxc2 = new int[4];
        final int[]    xmc2   = new int[52];

        try {
            // Starts time at minus the start timestamp, so that adding the end timestamp leaves
            // the elapsed milliseconds: a start of 1000 and an end of 1250 give -1000 + 1250 =
            // 250.
            time = -System.currentTimeMillis();

            for (int i = 0; i < wavBlocks; i++) {
                dis.readFully(block);
                GsmToolbox.unpackWavBlock(block,
                                          LARc1, Nc1, Mc1, bc1, xmaxc1, xmc1,
                                          LARc2, Nc2, Mc2, bc2, xmaxc2, xmc2);
            }

            // The measured span includes the readFully call for each block as well as the
            // unpacking.
            time += System.currentTimeMillis();
        } catch (IOException ex) {
            System.out.println("GsmToolboxTest: unable to fully read block");
        }

        try {
            dis.close();
        } catch (IOException ex) {
            System.out.println("GsmToolboxTest: unable to close inputstream");
        }

        System.out.println("Unpack time: " + time);

    }

    /****
     *** A test procedure for frames which attempts to unpack a frame into
     *** its variables, then packs these variables back into the same frame
     *** byte array.  If a difference is encountered we print the differing
     *** bytes and return false.
     **/
    public static boolean testFrame2Var2Frame(byte[] frame) {
        // Java allocation zeroes result and sizes it like the input, so compare can match the
        // lengths. A byte that packFrame does not write stays 0.
        byte[] result = new byte[frame.length];

        // Indices 0 to 5 follow the parameter order of unpackFrame and packFrame: 8 elements, then
        // four arrays of 4, then 52.
        final int[][] vars = { new int[8], new int[4], new int[4], new int[4],
                               new int[4], new int[52] };
        
        // Unpack the frame into its variables
        GsmToolbox.unpackFrame((byte[])frame.clone(),
                               vars[0],vars[1],vars[2],vars[3],vars[4],vars[5]);
       
        // Now pack the variables back into a frame and compare
        GsmToolbox.packFrame(vars[0],vars[1],vars[2],vars[3],vars[4],vars[5],
                             result);

        boolean test;
        // visualcompare runs only on a mismatch. It prints its per-byte trace before the caller
        // prints its failure line.
        if (!(test = compare(frame, result)))
            visualcompare(frame, result);
        return test;
    }

    /****
     *** A test procedure for blocks which attempts to unpack a block into
     *** its variables, then packs these variables back into the same block
     *** byte array.  If a difference is encountered we print the differing
     *** bytes and return false.
     **/
    public static boolean testBlock2Var2Block(byte[] block) {
        // A block of any other length only gets a warning, and the round trip still runs on it.
        if (block.length != 65) System.out.println("!?! non 65 byte block !?!");
        byte[] result = new byte[block.length];

        // Unpack the block into its variables
        final int[]    LARc1  = new int[8];
        final int[]    Nc1    = new int[4];
        final int[]    Mc1    = new int[4];
        final int[]    bc1    = new int[4];
        final int[]    xmaxc1 = new int[4];
        final int[]    xmc1   = new int[52];
        final int[]    LARc2  = new int[8];
        final int[]    Nc2    = new int[4];
        final int[]    Mc2    = new int[4];
        final int[]    bc2    = new int[4];
        final int[]    xmaxc2 = new int[4];
        final int[]    xmc2   = new int[52];
        
        // Unpacking works on a clone, so whatever the call does to its input array, block still
        // holds the file bytes that are compared below.
        GsmToolbox.unpackWavBlock((byte[])block.clone(), 
                                  LARc1, Nc1, Mc1, bc1, xmaxc1, xmc1,
                                  LARc2, Nc2, Mc2, bc2, xmaxc2, xmc2);
       
        // Now pack the variables back into a block and compare
        GsmToolbox.packWavBlock(LARc1, Nc1, Mc1, bc1, xmaxc1, xmc1,
                                LARc2, Nc2, Mc2, bc2, xmaxc2, xmc2, 
                                result);

        boolean test;
        if (!(test = compare(block, result)))
            visualcompare(block, result);
        return test;
    }
    

    /**** Utility functions ****/
    public static boolean compare(int array1[], int array2[]) {
        // Lengths are checked first. Two empty arrays compare equal, and the first differing
        // element ends the scan with false.
        if (array1.length != array2.length) return false;
        for (int i = 0; i < array1.length; i++) 
            if (array1[i] != array2[i]) return false;
        return true;
    }

    public static boolean compare(byte array1[], byte array2[]) {
        if (array1.length != array2.length) return false;
        for (int i = 0; i < array1.length; i++) 
            if (array1[i] != array2[i]) return false;
        return true;
    }

    /**
     * Prints everything on one line with no newline: "." for each matching index and "i: a != b"
     * for each mismatch, for example "..2: 5 != 7.". Arrays of different lengths print only a
     * single message.
     */
    public static void visualcompare(int array1[], int array2[]) {
        if (array1.length != array2.length) {
            System.out.println("Arrays of different length");
            return;
        }
        for (int i = 0; i < array1.length; i++) 
            if (array1[i] != array2[i]) System.out.print(i+": "+array1[i]+
                                                       " != "+array2[i]);
            else System.out.print(".");
    }

    public static void visualcompare(byte array1[], byte array2[]) {
        if (array1.length != array2.length) {
            System.out.println("Arrays of different length");
            return;
        }
        // Java bytes are signed, so a byte 0xFF appears here as -1.
        for (int i = 0; i < array1.length; i++)
            if (array1[i] != array2[i]) System.out.print(i+": "+array1[i]+
                                                       " != "+array2[i]);
            else System.out.print(".");
    }


}

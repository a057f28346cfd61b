/*
 * Command-line debugging aid that opens the one file named on the command line, parses an Ogg
 * Speex file header from the start of it through OggSpeexFileHeader, and prints that header's
 * string form. A missing file, a read failure or a malformed header each gives a one-line message
 * instead of a stack trace, and any other argument count prints a usage line.
 */
package com.cyvarel.media.packing.ogg.test;

import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.packing.ogg.OggSpeexFileHeader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A test program for parsing Speex headers in order to debug
 * unpackers (etc)
 */

public class ParseSpeexHeader {
    /**
     * Parse a speex header and print the results
     */
    
    public static void main(String[] argv) {
        if (argv.length == 1) {
            String infilename = argv[0];
            try {
                File inFile = new File(infilename);
                FileInputStream fis = new FileInputStream(inFile);
                DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));
                OggSpeexFileHeader oggSpeexFileHeader = new OggSpeexFileHeader(dis);
                System.out.println(oggSpeexFileHeader);
            } catch (java.io.FileNotFoundException fnf) {
                // This handler has to come before the IOException one because
                // FileNotFoundException is a subclass of it; in the reverse order the compiler
                // rejects this catch as unreachable.
                System.out.println("ParseSpeexHeader: unable to find input file "
                                   + infilename);  
            } catch (IOException ioe) {
                System.out.println("ParseSpeexHeader: unable to open input stream.");
            } catch (BadFileFormatException bffe) {
                System.out.println("ParseSpeexHeader: header error in input stream.");
            }
        } else 
            System.out.println("usage: ParseSpeexHeader filename");
    }
}

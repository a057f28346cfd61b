/*
 * Command-line check that reads the header at the start of one named file through AuFileHeader and
 * prints it. Any argument count other than one prints a usage line, and each failure prints a
 * one-line message.
 */
package com.cyvarel.media.packing.au.test;

import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.packing.au.AuFileHeader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ParseAuHeader {

    public static void main (String argv[]) {
	if (argv.length == 1) {
	    String infilename = argv[0];
	    try {
		File inFile = new File(infilename);
		FileInputStream fis = new FileInputStream(inFile);
		DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));

		AuFileHeader auFileHeader = new AuFileHeader(dis);

		System.out.println(auFileHeader);
		
	    } catch (FileNotFoundException e) {
		// FileNotFoundException is a subclass of IOException, so it is caught first to get its own
		// message.
		System.out.println("TestAuFile: unable to find input file "+infilename);
	    } catch ( IOException e) {
		System.out.println("TestAuFile: unable to open input stream.");
	    } catch (BadFileFormatException bffEx) {
		System.out.println("TestAuFile: header error in input stream.");
	    }
	} else {
	    System.out.println("usage: TestAuFile filename");
	}
    }
}

/*
 * Command-line demo that builds a WavFileHeader from a buffered DataInputStream over the one file
 * named on the command line and prints it. A missing file, a general I/O error or a
 * BadFileFormatException each print their own message and end the program.
 */
package com.cyvarel.media.packing.wav.test;

import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.packing.wav.WavFileHeader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ParseWavHeader {

    /**
	 * A short program to DEMO the parsing of a Wave Header
	 */
	public static void main (String argv[]) {

	    // Exactly one argument is needed; none or several print the usage line.
	    if (argv.length==1) {
	        String infilename = argv[0];

			try {
				File inFile = new File(infilename);
				FileInputStream fis = new FileInputStream(inFile);
				DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));
				WavFileHeader wavFileHeader = new WavFileHeader(dis);
				System.out.println(wavFileHeader);
			}
			catch (FileNotFoundException e1) {
				// This handler comes before the IOException one because FileNotFoundException is a
				// subclass of it.
				System.out.println("TestWavFile: unable to find input file "+infilename);
				return;
			}
			catch (IOException e2) {
				System.out.println("TestWavFile: unable to open input stream.");
				return;
			}
            catch (BadFileFormatException ex) {
                System.out.println("TestWavFile: header error in input stream.");
                return;
            }
		}
	    else
			System.out.println("usage: TestWavFile filename");
	}
}

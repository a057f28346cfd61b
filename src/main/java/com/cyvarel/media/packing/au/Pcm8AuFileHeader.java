package com.cyvarel.media.packing.au;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class to hold the information stored in the header of an 8bit PCM
 * packed .au file.
 */
public class Pcm8AuFileHeader extends AuFileHeader {

    /** the default sample rate used by the constructor when it is not specified */
    public static final int DEFAULT_SAMPLE_RATE = 8000;

    /** the default number of channels used by the constructor when it is not specified */
    public static final int DEFAULT_NUM_CHANNELS = 1;

    /** Create a new header object with the parameters of the pcm8 audio
     * 
     * @param dataBytes - number of bytes in the data size entry.
     * @param srate - number of samples per second
     * @param channels - number of channels
     * @param desc - a user description of the file
     */
    public Pcm8AuFileHeader(int dataBytes, int srate, int channels, String desc){
	// Encoding code 2 is fixed here. The copy constructor and both readHeader overrides reject any
	// other code, so all four places must change together.
	super(dataBytes,2,srate,channels,desc);
    }
    
    /** Create a new header object with the parameter of the pcm symbols held within the file.
     * The sample rate is assumed to be 8000Hz, one channel
     * 
     * @param dataBytes - number of bytes in the data size entry.
     * @param desc - a user description of the file
     */
    public Pcm8AuFileHeader(int dataBytes, String desc){
	// Falls back to 8000 samples per second and one channel through the full constructor, so the
	// encoding stays 2.
	this(dataBytes,DEFAULT_SAMPLE_RATE,DEFAULT_NUM_CHANNELS,desc);
    }

    /** Create a new header object with the parameter of the pcm symbols held within the file.
     * The sample rate is assumed to be 8000Hz, one channel
     * 
     * @param dataBytes - number of bytes in the data size entry.
     */
    public Pcm8AuFileHeader(int dataBytes){
	this(dataBytes,null);
    }

    public Pcm8AuFileHeader(InputStream is) throws BadFileFormatException, IOException {
        super(is);
    }
    
    public Pcm8AuFileHeader(byte[] data, int off, int maxlen) throws BadFileFormatException {
	super(data,off,maxlen);
    }
    
    /** The copy constructor. This is used to transform an existing AuFileHeader object
     * into a more specific subclass.
     * 
     * @param header - the header object used create the new derived class object.
     * @throws BadFileFormatException if the original header object describes a different audio format.
     */
    public Pcm8AuFileHeader(AuFileHeader header) throws BadFileFormatException {
	super(header);
	// The base copy runs first, so the test is on the source header's encoding, and the exception
	// is thrown only after that copy is made.
	if (2 != header.getEncoding()) {
	    throw new BadFileFormatException("The Audio .au file does not use PCM 8 encoding, but encoding #"+this.getEncoding());
	}
    }
    
    protected void readHeader(InputStream is)
	throws BadFileFormatException, IOException {
	super.readHeader(is);
	// The test follows the base parse so that it sees the encoding just read, not a value set
	// earlier.
	if (2 != this.getEncoding()){
	    throw new BadFileFormatException("The Sun Audio .au file does not use 8bit PCM encoding, but encoding #"+this.getEncoding());
	}
    }
    
    protected int readHeader(byte[] data, int off, int maxlen)
	throws BadFileFormatException {
	int offset = super.readHeader(data,off,maxlen);
	if (2 != this.getEncoding()){
	    throw new BadFileFormatException("The Sun Audio .au file does not use 8bit PCM encoding, but encoding #"+this.getEncoding());
	}
	// The offset from the base parse is passed back as is, because this class reads no header
	// bytes of its own.
	return offset;
    }
}

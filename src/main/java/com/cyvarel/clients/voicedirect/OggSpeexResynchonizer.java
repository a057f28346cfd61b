package com.cyvarel.clients.voicedirect;

import com.cyvarel.media.AudioFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xiph.speex.OggCrc;

/**
 * this class is used by the OggSpeex audio packing technique to
 * rebuild any packets sent from without a header. It will
 * resynchronize anywhere in the stream, and will filter out
 * into a ByteArrayOutputStream, any packet following the header.
 * 
 */
public class OggSpeexResynchonizer {
	
	/**
	 * The four bytes of the Ogg capture pattern that every page header starts with.
	 */
	public static final byte[] OGGS="OggS".getBytes();
	
    // buffer of data for the Ogg/Speex reconstruction process
    private ByteArrayOutputStream buffer;
    
    // the number of bytes we found until we know we are well resynchronized
    private int counter,
    	// the n first bytes are to be OggS, after that we check
    	check;
    
    // this is a temp buffer used to write down the recreated headers
    private byte[] buf;
    
    // this is to remember the last four bytes of previous chunk
    private byte[] lastbuf;
    
    // buffer for header validation
    private byte[] bufheader;
    
    // counters used in recreating headers
    private int count, oggCount, pageCount, streamSerialNumber, pagenumber;
    
    // buffer granule position
    private long granulpos;
    
    public OggSpeexResynchonizer() {
    	reset();
    }
    
    /**
     * The values read from the last page header survive a reset.
     */
    public void reset() {
		buffer = new ByteArrayOutputStream(450);
		counter = 0;
		check = 0;
		bufheader = new byte[28]; 
		lastbuf = new byte[4];
    }
	
	/** 
	 * adds a the next sequential block of ogg header-less data to the 
	 * buffer. This method might force a resynchronization if the need
	 * arrives in the stream. The appended data must always follow
	 * hereafter. 
	 * 
	 * @param data a chunk (buffer) of ogg data
	 * @param offset the offset in data to read the new data from
	 * @param length the length of the data to read in data
	 * @return whether the stream is well resynchronized
	 */
	public boolean append(byte[] data, int offset, int length) {
        // Bad ranges are rejected before buffering, which keeps counter and buffer in step.
        if(data==null || offset<0 || length<0 || offset+length>data.length)
            return false;
		
		buffer.write(data, offset, length);
		int i=0;
		while(i<length) {
			// check counts matched bytes: 0 to 3 while matching "OggS", then 4 to 27 while copying
			// the header.
			if(check==0 && data[offset+i]==OGGS[0]) {
				check++;
			} else if(check==1 && data[offset+i]==OGGS[1] && (i>0 && data[offset+i-1]==OGGS[0] || i==0 && lastbuf[3]==OGGS[0])) {
				check++;
			} else if(check==2 && data[offset+i]==OGGS[2] && (i>0 && data[offset+i-1]==OGGS[1] || i==0 && lastbuf[3]==OGGS[1]) && (i>1 && data[offset+i-2]==OGGS[0] || i<=1 && lastbuf[2+i]==OGGS[0])) {
				check++;
			} else if(check==3 && data[offset+i]==OGGS[3] && (i>0 && data[offset+i-1]==OGGS[2] || i==0 && lastbuf[3]==OGGS[2]) && (i>1 && data[offset+i-2]==OGGS[1] || i<=1 && lastbuf[2+i]==OGGS[1]) && (i>2 && data[offset+i-3]==OGGS[0] || i<=2 && lastbuf[1+i]==OGGS[0])) {
				check++;
			} else if(check>=4) {
				// Reached on the byte after the 28th header byte, which is not counted, so counter
				// ends at the header's end.
				if(check>=28) {
					// we found the beginning of a valid packet,
					// finish resynchronization
					return validateHeader();
				} else {
					this.bufheader[check++] = data[offset+i];
				}
			} else {
				check = 0;
			}
			i++;
			counter++;
		}
        // Keep the last four bytes across chunks; a short chunk shifts the older bytes left, e.g.
        // length 1 keeps three old bytes and adds the new one.
        if(length<4) System.arraycopy(this.lastbuf, length, this.lastbuf, 0, 4-length);
        if(length>=4) this.lastbuf[0] = data[offset+length-4];
        if(length>=3) this.lastbuf[1] = data[offset+length-3];
        if(length>=2) this.lastbuf[2] = data[offset+length-2];
        if(length>=1) this.lastbuf[3] = data[offset+length-1];
		return false;
	}
	
	/** 
	 * rebuilds the correct header of a stream into a byte array
	 * that has the length of the body data plus the expected
	 * header data
	 * @param af format to use for this OGG stream's header
	 * @return an array of headers that can be sent to the SpeexDecoder
	 * @throws IOException declared for problems during the creation of headers
	 */
	public byte[] rebuildHeader(AudioFormat af) throws IOException {
		
		byte[] temp = buffer.toByteArray();
		
        // 108 is a 28-byte page holding the 80-byte Speex header; 219 adds a 111-byte comment
        // page.
        this.buf = new byte[temp.length-this.counter+28+(pagenumber==0?0:pagenumber==1?108:219)];
        this.count = 0;
        this.oggCount = 0;
        this.pageCount = 0;
        int rate = af.getSampleRate();
        // A rate below 100 is taken as kHz, so 8 becomes 8000.
        if(rate<100) rate *= 1000;
        int mode = rate<12000 ? 0 : rate<24000 ? 1 : 2;
        if(pagenumber>0) writeHeaderFrame(rate, mode, af.isVBR());
        // The 219 above assumes this text is 75 characters: 28 + 75 + 8 = 111.
        if(pagenumber>1) writeCommentFrame("Header rebuilt mid-stream by OggSpeexResynchronizer for Cyvarel VoiceDirect");
        // counter-28 is where the found "OggS" begins, so that page and all later data follow the
        // rebuilt pages.
        System.arraycopy(temp, this.counter-28, this.buf, pagenumber==0?0:pagenumber==1?108:219,
            								 temp.length-this.counter+28);
		return this.buf;
	}
	
	/**
	 * returns the granul position read from the last page header found,
	 * to allow the recreation of a temporal order of the stream
	 * @return the granul position is returned
	 */
	public long getGranulPos() {
		return granulpos;
	}
	
	/**
	 * reads the granule position, page number and stream serial number
	 * from the page header that was found
	 */
	private boolean validateHeader() {
		// Ogg page header offsets: granule position at 6, serial number at 14, page sequence at
		// 18.
		this.granulpos = readLong(bufheader, 6);
        this.pagenumber = readInt(bufheader, 18);
        this.streamSerialNumber = readInt(bufheader, 14);
		return true;
	}

    /**
     * oggCount ends at the segment table, where the packet starts; callers fill in the zeroed
     * segment sizes.
     */
    private void writeOggPageHeader(int packets, int headertype) {
        writeString(buf, count, "OggS");
        buf[count+4] = (byte)0x00;
        buf[count+5] = (byte)headertype;
        writeLong(buf, count+6, granulpos);
        writeInt(buf, count+14, this.streamSerialNumber);
        writeInt(buf, count+18, pageCount++);
        // The checksum field must be zero while the CRC is computed.
        writeInt(buf, count+22, 0);
        buf[count+26] = (byte)(0xff&packets);

        for (int i = 0; i < packets; i++) {
            // Set the packet size of 8-bit to zero
            buf[count+27+i] = (byte) 0;
        }

        this.oggCount = count+27+packets;
    }

    private void writeOggPageChecksum() {
        // the granulpos is kept as read from the resynchronized page
        granulpos += 0L;
        writeLong(buf, count+6, granulpos);

        // Set check sum for entire page
        int chksum = OggCrc.checksum(0, buf, count, this.oggCount-count);
        writeInt(buf, count+22, chksum);
        this.count = this.oggCount;
    }

    private void writeHeaderFrame(int samplerate, int mode, boolean vbr) {
        // Header type 2 is the Ogg beginning-of-stream flag.
        writeOggPageHeader(1, 2);
        // Size of the packet
        buf[count+27] = (byte) 80;
        writeString(buf, this.oggCount+0, "Speex   ");
        writeString(buf, this.oggCount+8, "speex-1.0           ");
        writeInt(buf, this.oggCount+28, 1); //speex_ver_id
        writeInt(buf, this.oggCount+32, 80); //header_size
        writeInt(buf, this.oggCount+36, samplerate); //rate
        writeInt(buf, this.oggCount+40, mode); //mode
        writeInt(buf, this.oggCount+44, 4); //mode_bitstream_version
        writeInt(buf, this.oggCount+48, 1); //nb_channels
        writeInt(buf, this.oggCount+52, -1); //bitrate
        // 160, 320 or 640 samples for mode 0, 1 or 2.
        writeInt(buf, this.oggCount+56, 160*(1<<mode)); //frame_size
        writeInt(buf, this.oggCount+60, vbr ? 1 : 0); //vbr
        writeInt(buf, this.oggCount+64, 1); //frames_per_packet
        writeInt(buf, this.oggCount+68, 0); //extra_headers
        writeInt(buf, this.oggCount+72, 0); //reserved1
        writeInt(buf, this.oggCount+76, 0); //reserved2

        this.oggCount += 80;

        writeOggPageChecksum();
    }

    private void writeCommentFrame(String comment) {
        // Capped at 247 so length plus 8 fits the single 255-byte segment.
        if(comment.length() > 247)
            comment = comment.substring(0, 247);

        int length = comment.length();
        writeOggPageHeader(1, 0);
        // Size of the packet
        buf[count+27] = (byte)(0xff&(length+8));

        // Vendor string length, the string, then a zero user comment count.
        writeInt(buf, this.oggCount, length);
        writeString(buf, this.oggCount+4, comment);
        writeInt(buf, this.oggCount+length+4, 0);

        this.oggCount += length+8;

        writeOggPageChecksum();
    }

    private static void writeInt(byte[] data, int offset, int v) {
        data[offset + 0] = (byte) (0xff & v);
        data[offset + 1] = (byte) (0xff & (v >>> 8));
        data[offset + 2] = (byte) (0xff & (v >>> 16));
        data[offset + 3] = (byte) (0xff & (v >>> 24));
    }

    private static void writeLong(byte[] data, int offset, long v) {
        data[offset + 0] = (byte) (0xffL & v);
        data[offset + 1] = (byte) (0xffL & (v >>> 8));
        data[offset + 2] = (byte) (0xffL & (v >>> 16));
        data[offset + 3] = (byte) (0xffL & (v >>> 24));
        data[offset + 4] = (byte) (0xffL & (v >>> 32));
        data[offset + 5] = (byte) (0xffL & (v >>> 40));
        data[offset + 6] = (byte) (0xffL & (v >>> 48));
        data[offset + 7] = (byte) (0xffL & (v >>> 56));
    }

    private static void writeString(byte[] data, int offset, String v) {
        byte[] bytes = v.getBytes();
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    private int readInt(byte[] data, int offset) {
        return  (data[offset + 0]&0xff)       |
                ((data[offset + 1]&0xff) << 8)  |
                ((data[offset + 2]&0xff) << 16) |
                (data[offset + 3] << 24);
    }

    private long readLong(byte[] data, int offset) {
        return  (data[offset + 0]&0xff)       |
                ((data[offset + 1]&0xff) << 8)  |
                ((data[offset + 2]&0xff) << 16) |
                ((long)(data[offset + 3]&0xff) << 24) |
                ((long)(data[offset + 4]&0xff) << 32) |
                ((long)(data[offset + 5]&0xff) << 40) |
                ((long)(data[offset + 6]&0xff) << 48) |
                ((long)data[offset + 7] << 56);
    }	
}

/*
 * Packs two 33-byte GSM frames into one 65-byte block, putting each frame's 260 used bits into
 * consecutive output octets so that octet 32 holds bits of both frames. The three-argument map
 * checks the array lengths and then calls the offset-based map at offset zero. That second method
 * does all the work in straight-line statements, with no loop and no state kept between calls.
 * Each output octet is built from masked and shifted pieces of one to three neighbouring input
 * bytes, so bits are regrouped rather than moved by one uniform shift.
 */
package com.cyvarel.media.codecs.audio.gsm;

/**
 * Map pairs of GSM frames to WAV/GSM blocks.
 * 
 * A GSM frame is 260 bits long = 32.5 octets. It is held in a 33 octets
 * long byte array, so there are 4 extra bits: the 4 most significant bits
 * of the first octet. They are not frame data and are dropped. The GSM
 * library used does not produce bitstreams but raw frames in 33 bytes
 * long byte arrays.
 * 
 * A WAV/GSM6.10 block is
 * - 65 octets long = 520 bits = 2 GSM frames
 * - it is composed of the concatenation of 2x260 = 520 bits = 65 octets.
 *   The second frame starts in the upper half of octet 32 of the block,
 *   so it is "shifted" by 4 bits.
 */


public class GsmFrames2WavBlockMapper {

	/**
	 * Map 2 GSM frames represented as 33 bytes long byte arrays into one
	 * 65 bytes long byte array (WAV/GSM6.10 block)
	 * 
	 * @param firstInPair first GSM frame (33 bytes)
	 * @param secondInPair second GSM frame (33 bytes)
	 * @param result destination block (65 bytes)
	 * @throws IllegalArgumentException if input arrays are not the right length
	 */
	public static void map(
		byte[] firstInPair, 
		byte[] secondInPair, 
		byte[] result) {
		// The lengths are the only check made, and the offset overload does none, so this guard is
		// what keeps every fixed index below in range. A null array fails here with a
		// NullPointerException when its length is read, not with the IllegalArgumentException
		// below.
		if (	(firstInPair.length == 33) &&
				(secondInPair.length == 33) &&
				(result.length == 65)) {
			// Offsets of zero mean each array is used whole: firstIn bytes 0 to 32, secondIn bytes
			// 0 to 32 and out octets 0 to 64.
			GsmFrames2WavBlockMapper.map(
					firstInPair, 0, secondInPair, 0, result, 0);
		}
		else {
			// Thrown without a message, so a caller cannot tell from the exception which of the
			// three arrays had the wrong length.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Unrolled bit packing of two GSM frames into one WAV/GSM6.10 block,
	 * one output octet per statement.
	 * 
	 * Input buffers and offsets are not checked: wrong input gives a
	 * wrong block.
	 */
	public static void map(
		byte[] firstIn,
		int  	offsetIn1, 
		byte[] secondIn,
		int  	offsetIn2, 
		byte[] out,
		int    offsetOut
		){

		// An index written 1+offsetIn1++ reads the next byte and moves offsetIn1 onto it. Java
		// evaluates operands left to right, so any later plain offsetIn1 in the same statement
		// already means that next byte. Here octet 0 takes bits 0-3 of byte 0, whose upper four
		// bits are never read, plus bits 0-1 and 6-7 of byte 1. Example: bytes 0xD5 and 0x81 give
		// 0x05<<2 = 0x14, 0x01<<6 = 0x40 and 0x80>>6 = 0x02, so out is 0x56.
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x0f)<<2)	| ((firstIn[1+offsetIn1++]&0x03)<<6) | ((firstIn[offsetIn1]&0xc0)>>6));
		// Bytes are masked before they are shifted. A byte such as 0x81 widens to the negative int
		// 0xFFFFFF81, and masking first drops the copied sign bits that a right shift would
		// otherwise pull into the octet.
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x3c)>>2) | ((firstIn[1+offsetIn1++]&0x78)<<1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<3) | ((firstIn[offsetIn1]&0x80)>>7)	| ((firstIn[1+offsetIn1++]&0x0c)<<4) | ((firstIn[offsetIn1]&0xc0)>>5));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x03)<<4) | ((firstIn[offsetIn1]&0x30)>>4)	| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>4));
		// From this octet on, the same seven statements repeat four times unchanged, writing
		// output octets 4 to 31. Each group reads seven input bytes, so offsetIn1 goes from 4 to
		// 32 across the four groups. Changing one statement of the pattern means changing the
		// matching statement in all four copies.
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((firstIn[1+offsetIn1++]&0x1e)<<3));
		// Two 1+offsetIn1++ indices here advance offsetIn1 by two in one statement.
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<4) | ((firstIn[offsetIn1]&0xe0)>>5)	| (firstIn[1+offsetIn1++]&0x60) | ((firstIn[offsetIn1]&0x80)>>4) | (firstIn[1+offsetIn1++]&0x80));
		// No increment here: offsetIn1-1 rereads the byte that the previous statement stepped
		// past, and offsetIn1 stays put for the next octet.
		out[offsetOut++] = (byte) ((firstIn[offsetIn1-1]&0x1f)                                         | ((firstIn[offsetIn1]&0x70)<<1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<5) | ((firstIn[offsetIn1]&0x0e)>>1)		| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((firstIn[1+offsetIn1++]&0x04)<<5) | ((firstIn[offsetIn1]&0xe0)>>1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x03)<<3) | ((firstIn[offsetIn1]&0x18)>>3)	| ((firstIn[1+offsetIn1++]&0x70)<<1) | ((firstIn[offsetIn1]&0x80)>>5));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<5) | ((firstIn[offsetIn1]&0x0e)>>1)		| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((firstIn[1+offsetIn1++]&0x1e)<<3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<4) | ((firstIn[offsetIn1]&0xe0)>>5)	| (firstIn[1+offsetIn1++]&0x60) | ((firstIn[offsetIn1]&0x80)>>4) | (firstIn[1+offsetIn1++]&0x80));
		out[offsetOut++] = (byte) ((firstIn[offsetIn1-1]&0x1f)                                         | ((firstIn[offsetIn1]&0x70)<<1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<5) | ((firstIn[offsetIn1]&0x0e)>>1)		| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((firstIn[1+offsetIn1++]&0x04)<<5) | ((firstIn[offsetIn1]&0xe0)>>1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x03)<<3) | ((firstIn[offsetIn1]&0x18)>>3)	| ((firstIn[1+offsetIn1++]&0x70)<<1) | ((firstIn[offsetIn1]&0x80)>>5));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<5) | ((firstIn[offsetIn1]&0x0e)>>1)		| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((firstIn[1+offsetIn1++]&0x1e)<<3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<4) | ((firstIn[offsetIn1]&0xe0)>>5)	| (firstIn[1+offsetIn1++]&0x60) | ((firstIn[offsetIn1]&0x80)>>4) | (firstIn[1+offsetIn1++]&0x80));
		out[offsetOut++] = (byte) ((firstIn[offsetIn1-1]&0x1f)                                         | ((firstIn[offsetIn1]&0x70)<<1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<5) | ((firstIn[offsetIn1]&0x0e)>>1)		| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((firstIn[1+offsetIn1++]&0x04)<<5) | ((firstIn[offsetIn1]&0xe0)>>1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x03)<<3) | ((firstIn[offsetIn1]&0x18)>>3)	| ((firstIn[1+offsetIn1++]&0x70)<<1) | ((firstIn[offsetIn1]&0x80)>>5));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<5) | ((firstIn[offsetIn1]&0x0e)>>1)		| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((firstIn[1+offsetIn1++]&0x1e)<<3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<4) | ((firstIn[offsetIn1]&0xe0)>>5)	| (firstIn[1+offsetIn1++]&0x60) | ((firstIn[offsetIn1]&0x80)>>4) | (firstIn[1+offsetIn1++]&0x80));
		out[offsetOut++] = (byte) ((firstIn[offsetIn1-1]&0x1f)                                         | ((firstIn[offsetIn1]&0x70)<<1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<5) | ((firstIn[offsetIn1]&0x0e)>>1)		| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>3));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((firstIn[1+offsetIn1++]&0x04)<<5) | ((firstIn[offsetIn1]&0xe0)>>1));
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x03)<<3) | ((firstIn[offsetIn1]&0x18)>>3)	| ((firstIn[1+offsetIn1++]&0x70)<<1) | ((firstIn[offsetIn1]&0x80)>>5));
		// Last octet of the fourth repeated group; after it offsetIn1 is 32, so the next statement
		// reads the final byte of the first frame.
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x01)<<5) | ((firstIn[offsetIn1]&0x0e)>>1)		| ((firstIn[1+offsetIn1++]&0x18)<<3) | ((firstIn[offsetIn1]&0xc0)>>3));
		// last bits of the first frame share this octet with the first bits of the second frame
		out[offsetOut++] = (byte) (((firstIn[offsetIn1]&0x07)<<1) | ((firstIn[offsetIn1]&0x20)>>5)	| ((secondIn[offsetIn2]&0x03)<<6) | ((secondIn[1+offsetIn2++]&0xc0)>>2));
		// Takes bits 2-3 of secondIn byte 0, the last of its four used bits; like firstIn byte 0,
		// its upper four bits are never read.
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x0c)>>2)    | ((secondIn[offsetIn2]&0x3f)<<2));
		// The first 1+offsetIn2++ moves offsetIn2 to 2 before the plain index is read, so this
		// statement uses byte 2 twice and byte 3 once, with bit 0 of byte 2 landing in bit 7.
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0x01)<<7)  | ((secondIn[offsetIn2]&0xf8)>>3)      | ((secondIn[1+offsetIn2++]&0xc0)>>1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x06)>>1)    | (secondIn[offsetIn2]&0x3c)           | (secondIn[1+offsetIn2++]&0xc0));
		out[offsetOut++] = (byte)  ((secondIn[offsetIn2-1]&0x03)         | ((secondIn[offsetIn2]&0x07)<<5)      | ((secondIn[offsetIn2]&0x38)>>1));
		// From here the second frame repeats its own seven-statement pattern four times, ending
		// with the block's last octet. offsetIn2 starts at 4 and each group advances it by seven,
		// ending at 32. The masks differ from the first frame's pattern, so the two patterns
		// cannot be edited as one.
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0xfe)>>1)  | (secondIn[1+offsetIn2++]&0x80));
		out[offsetOut++] = (byte)  ((secondIn[offsetIn2-1]&0x01)         | ((secondIn[offsetIn2]&0x0f)<<4) | ((secondIn[offsetIn2]&0x60)>>4) |
				((secondIn[1+offsetIn2++]&0x80)>>4));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x10)>>4)    | ((secondIn[offsetIn2]&0x0e)<<3) | ((secondIn[offsetIn2]&0x70)>>3) | ((secondIn[1+offsetIn2++]&0x40)<<1));
		// Byte 8 supplies three separate pieces to this one octet, including its top bit moved
		// down to bit 0. offsetIn2 is not advanced, so the next statement starts on byte 9.
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x01)<<1)    | ((secondIn[offsetIn2]&0x07)<<5) | ((secondIn[offsetIn2]&0x38)>>1) |
				((secondIn[offsetIn2]&0x80)>>7));
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0x01)<<7)  | ((secondIn[offsetIn2]&0x1c)<<1) | ((secondIn[offsetIn2]&0xe0)>>5) |
				((secondIn[1+offsetIn2++]&0x80)>>1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x02)>>1)    | ((secondIn[offsetIn2]&0x0e)<<3) | ((secondIn[offsetIn2]&0x70)>>3) |
				((secondIn[1+offsetIn2++]&0x40)<<1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x01)<<1)    | ((secondIn[offsetIn2]&0x07)<<5) | ((secondIn[offsetIn2]&0x38)>>1) |
				((secondIn[offsetIn2]&0x80)>>7));
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0xfe)>>1)  | (secondIn[1+offsetIn2++]&0x80));
		out[offsetOut++] = (byte)  ((secondIn[offsetIn2-1]&0x01)         | ((secondIn[offsetIn2]&0x0f)<<4) | ((secondIn[offsetIn2]&0x60)>>4) |
				((secondIn[1+offsetIn2++]&0x80)>>4));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x10)>>4)    | ((secondIn[offsetIn2]&0x0e)<<3) | ((secondIn[offsetIn2]&0x70)>>3) | ((secondIn[1+offsetIn2++]&0x40)<<1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x01)<<1)    | ((secondIn[offsetIn2]&0x07)<<5) | ((secondIn[offsetIn2]&0x38)>>1) |
				((secondIn[offsetIn2]&0x80)>>7));
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0x01)<<7)  | ((secondIn[offsetIn2]&0x1c)<<1) | ((secondIn[offsetIn2]&0xe0)>>5) |
				((secondIn[1+offsetIn2++]&0x80)>>1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x02)>>1)    | ((secondIn[offsetIn2]&0x0e)<<3) | ((secondIn[offsetIn2]&0x70)>>3) |
				((secondIn[1+offsetIn2++]&0x40)<<1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x01)<<1)    | ((secondIn[offsetIn2]&0x07)<<5) | ((secondIn[offsetIn2]&0x38)>>1) |
				((secondIn[offsetIn2]&0x80)>>7));
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0xfe)>>1)  | (secondIn[1+offsetIn2++]&0x80));
		out[offsetOut++] = (byte)  ((secondIn[offsetIn2-1]&0x01)         | ((secondIn[offsetIn2]&0x0f)<<4) | ((secondIn[offsetIn2]&0x60)>>4) |
				((secondIn[1+offsetIn2++]&0x80)>>4));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x10)>>4)    | ((secondIn[offsetIn2]&0x0e)<<3) | ((secondIn[offsetIn2]&0x70)>>3) | ((secondIn[1+offsetIn2++]&0x40)<<1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x01)<<1)    | ((secondIn[offsetIn2]&0x07)<<5) | ((secondIn[offsetIn2]&0x38)>>1) |
				((secondIn[offsetIn2]&0x80)>>7));
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0x01)<<7)  | ((secondIn[offsetIn2]&0x1c)<<1) | ((secondIn[offsetIn2]&0xe0)>>5) |
				((secondIn[1+offsetIn2++]&0x80)>>1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x02)>>1)    | ((secondIn[offsetIn2]&0x0e)<<3) | ((secondIn[offsetIn2]&0x70)>>3) |
				((secondIn[1+offsetIn2++]&0x40)<<1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x01)<<1)    | ((secondIn[offsetIn2]&0x07)<<5) | ((secondIn[offsetIn2]&0x38)>>1) |
				((secondIn[offsetIn2]&0x80)>>7));
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0xfe)>>1)  | (secondIn[1+offsetIn2++]&0x80));
		out[offsetOut++] = (byte)  ((secondIn[offsetIn2-1]&0x01)         | ((secondIn[offsetIn2]&0x0f)<<4) | ((secondIn[offsetIn2]&0x60)>>4) |
				((secondIn[1+offsetIn2++]&0x80)>>4));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x10)>>4)    | ((secondIn[offsetIn2]&0x0e)<<3) | ((secondIn[offsetIn2]&0x70)>>3) | ((secondIn[1+offsetIn2++]&0x40)<<1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x01)<<1)    | ((secondIn[offsetIn2]&0x07)<<5) | ((secondIn[offsetIn2]&0x38)>>1) |
				((secondIn[offsetIn2]&0x80)>>7));
		out[offsetOut++] = (byte)  (((secondIn[1+offsetIn2++]&0x01)<<7)  | ((secondIn[offsetIn2]&0x1c)<<1) | ((secondIn[offsetIn2]&0xe0)>>5) |
				((secondIn[1+offsetIn2++]&0x80)>>1));
		out[offsetOut++] = (byte)  (((secondIn[offsetIn2-1]&0x02)>>1)    | ((secondIn[offsetIn2]&0x0e)<<3) | ((secondIn[offsetIn2]&0x70)>>3) |
				((secondIn[1+offsetIn2++]&0x40)<<1));
		// The final octet, index 64 when called with offsets of zero, uses offsetOut without the
		// increment. It reads secondIn byte 32, the frame's last, so the length-checked call reads
		// and writes nothing past its arrays.
		out[offsetOut]   = (byte)  (((secondIn[offsetIn2-1]&0x01)<<1)    | ((secondIn[offsetIn2]&0x07)<<5) | ((secondIn[offsetIn2]&0x38)>>1) |
				((secondIn[offsetIn2]&0x80)>>7));
	}

}

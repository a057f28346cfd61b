/*
 * Converts a 65-byte block, which holds two frames packed back to back, into two separate 33-byte
 * frames. It moves bit groups from the block into new positions and sets the top four bits of each
 * frame's first byte to 0xd. The checked overload validates the array sizes and hands off to the
 * offset overload, which does all the work with one running read index over the block. The sizes
 * fit as follows: each 33-byte frame carries 33*8-4 = 260 bits below its fixed top nibble, and two
 * of those give 520 bits, exactly 65 bytes. No state is kept between calls.
 */
package com.cyvarel.media.codecs.audio.gsm;

/**
 * Has only static methods and no fields, so calls on distinct arrays do not affect one another.
 */
public class GsmWavBlock2FramesMapper
{

	// Splits one 65-byte WAV GSM block into two 33-byte GSM frames.
	public static void map(byte[] block, byte[] frame1, byte[] frame2)
	{
		// Sizes must match exactly, not just be large enough, so a longer array is rejected rather
		// than partly used. A null array that the check reaches fails with a NullPointerException
		// from reading its length, not with IllegalArgumentException.
		if(frame1.length != 33 || frame2.length != 33 || block.length != 65)
		{
			throw new IllegalArgumentException();
		}
		// With zero offsets the second overload reads block[0..64] and fills frame1[0..32] and
		// frame2[0..32].
		map(block, 0, frame1, 0, frame2, 0);
	}

	/**
	 * Needs at least 65 readable bytes from blockOffset and 33 writable bytes from each frame
	 * offset. Nothing is checked, so a short array throws ArrayIndexOutOfBoundsException partway
	 * through, and the output bytes before that point stay written. The offsets are local copies,
	 * so the caller's variables do not change. Each output byte masks bit groups out of one or two
	 * block bytes, shifts them into place and adds them. No mask exceeds 0xff, so the sign
	 * extension of negative bytes never leaks in, and the cast keeps the low eight bits.
	 */
	public static void map(byte[] block,int blockOffset, byte[] frame1, int frame1Offset, byte[] frame2,int frame2Offset)
	{
		// The low nibble comes from bits 2-5 of the first block byte, and adding 0xd0 puts 0xd in
		// the top nibble. For block[b] = 0x3c the term is 0x0f, which gives 0xdf.
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x0003c)>>2)+0xd0);
		// Java evaluates operands left to right, so both block[blockOffset] reads see the old
		// index and only the terms after blockOffset+=1 read the next byte. Reordering the terms
		// would change which byte each mask applies to.
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00003)<<(6))+((block[blockOffset]&0xc0)>>6)+((block[blockOffset+=1]&0x0f)<<(2)));
		// After frame1[n] is written, the read index sits at the starting offset plus n, for every
		// n from 0 to 32.
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x000f0)>>(1))+((block[blockOffset+=1]&0x001)<<(7))+((block[blockOffset]&0x38)>>(3)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00006)<<(5))+((block[blockOffset]&0xc0)>>(4))+((block[blockOffset+=1]&0x03)<<(4))+((block[blockOffset]&0x30)>>(4)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x0000c)<<(4))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x000f0)>>(3))+((block[blockOffset+=1]&0x07)<<(5))+((block[blockOffset]&0x10)>>(4)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00008)<<(4))+((block[blockOffset]&0x60)<<(0))+((block[blockOffset+=1]&0x1f)<<(0)));
		// The -=1 step rereads the byte before the current one, because its top bit belongs in
		// this output byte but the index has already passed it. The two +=1 steps that follow land
		// one byte further on. These seven expressions recur three more times below, each run on
		// the next seven block bytes, and the last run is cut short.
		frame1[frame1Offset++]=(byte)(((block[blockOffset-=1]&0x00080)<<(0))+((block[blockOffset+=1]&0x0e0)>>(1))+((block[blockOffset+=1]&0x07)<<(1))+((block[blockOffset]&0x20)>>(5)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00018)<<(3))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00070)<<(1))+((block[blockOffset]&0x80)>>(5))+((block[blockOffset+=1]&0x03)<<(3))+((block[blockOffset]&0x18)>>(3)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00004)<<(5))+((block[blockOffset]&0xe0)>>(1))+((block[blockOffset+=1]&0x07)<<(1))+((block[blockOffset]&0x20)>>(5)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00018)<<(3))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x000f0)>>(3))+((block[blockOffset+=1]&0x07)<<(5))+((block[blockOffset]&0x10)>>(4)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00008)<<(4))+((block[blockOffset]&0x60)<<(0))+((block[blockOffset+=1]&0x1f)<<(0)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset-=1]&0x00080)<<(0))+((block[blockOffset+=1]&0x0e0)>>(1))+((block[blockOffset+=1]&0x07)<<(1))+((block[blockOffset]&0x20)>>(5)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00018)<<(3))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00070)<<(1))+((block[blockOffset]&0x80)>>(5))+((block[blockOffset+=1]&0x03)<<(3))+((block[blockOffset]&0x18)>>(3)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00004)<<(5))+((block[blockOffset]&0xe0)>>(1))+((block[blockOffset+=1]&0x07)<<(1))+((block[blockOffset]&0x20)>>(5)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00018)<<(3))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x000f0)>>(3))+((block[blockOffset+=1]&0x07)<<(5))+((block[blockOffset]&0x10)>>(4)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00008)<<(4))+((block[blockOffset]&0x60)<<(0))+((block[blockOffset+=1]&0x1f)<<(0)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset-=1]&0x00080)<<(0))+((block[blockOffset+=1]&0x0e0)>>(1))+((block[blockOffset+=1]&0x07)<<(1))+((block[blockOffset]&0x20)>>(5)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00018)<<(3))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00070)<<(1))+((block[blockOffset]&0x80)>>(5))+((block[blockOffset+=1]&0x03)<<(3))+((block[blockOffset]&0x18)>>(3)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00004)<<(5))+((block[blockOffset]&0xe0)>>(1))+((block[blockOffset+=1]&0x07)<<(1))+((block[blockOffset]&0x20)>>(5)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00018)<<(3))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x000f0)>>(3))+((block[blockOffset+=1]&0x07)<<(5))+((block[blockOffset]&0x10)>>(4)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00008)<<(4))+((block[blockOffset]&0x60)<<(0))+((block[blockOffset+=1]&0x1f)<<(0)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset-=1]&0x00080)<<(0))+((block[blockOffset+=1]&0x0e0)>>(1))+((block[blockOffset+=1]&0x07)<<(1))+((block[blockOffset]&0x20)>>(5)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00018)<<(3))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00070)<<(1))+((block[blockOffset]&0x80)>>(5))+((block[blockOffset+=1]&0x03)<<(3))+((block[blockOffset]&0x18)>>(3)));
		frame1[frame1Offset++]=(byte)(((block[blockOffset]&0x00004)<<(5))+((block[blockOffset]&0xe0)>>(1))+((block[blockOffset+=1]&0x07)<<(1))+((block[blockOffset]&0x20)>>(5)));
		// The last frame1 byte takes only bits 0-3 of the block byte at offset 32. Frame1
		// therefore ends in the middle of that byte, and the index is left on it so that frame2
		// can begin with its upper four bits.
		frame1[frame1Offset]=(byte)(((block[blockOffset]&0x00018)<<(3))+((block[blockOffset]&0xc0)>>(3))+((block[blockOffset+=1]&0x01)<<(5))+((block[blockOffset]&0x0e)>>(1)));

		// Frame2 starts at the half byte: bits 6-7 of block[b+32] and bits 0-1 of block[b+33] form
		// the low nibble, again with 0xd0 added. If both bytes are all ones, 0x03 + (0x03<<2) =
		// 0x0f, which gives 0xdf.
		frame2[frame2Offset++]=(byte)(((block[blockOffset]&0x000c0)>>(6))+((block[blockOffset+=1]&0x03)<<(2))+0xd0);
		// Steps back to block[b+32] to take its bits 4-5, which the previous byte skipped, then
		// returns to block[b+33] for its bits 2-7.
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00030)<<(2))+((block[blockOffset+=1]&0x0fc)>>(2)));
		// In frame2 the index advances by zero, one or two bytes per line, depending on how many
		// block bytes each output byte spans. After this line it is at b+35.
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x0001f)<<(3))+((block[blockOffset]&0x80)>>(7))+((block[blockOffset+=1]&0x03)<<(1)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00060)<<(1))+((block[blockOffset+=1]&0x03c)<<(0))+((block[blockOffset+=1]&0x03)<<(0)));		
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x000c0)<<(0))+((block[blockOffset+=1]&0x01c)<<(1))+((block[blockOffset]&0xe0)>>(5)));
		// From this byte on, frame2 repeats one seven-byte pattern four times, and each run
		// consumes seven block bytes. As in frame1, each -=1 rereads a byte whose remaining bits
		// are still unused.
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x07f)<<(1))+((block[blockOffset+=1]&0x01)<<(0)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)<<(0))+((block[blockOffset+=1]&0x006)<<(4))+((block[blockOffset]&0xf0)>>(4))+((block[blockOffset+=1]&0x01)<<4));		
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00008)<<(4))+((block[blockOffset+=1]&0x00e)<<(3))+((block[blockOffset]&0x70)>>(3))+((block[blockOffset+=1]&0x02)>>(1)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)>>(1))+((block[blockOffset+=1]&0x01)<<7)+((block[blockOffset]&0x01c)<<1)+((block[blockOffset]&0xe0)>>5));
		// Three of these terms read the same byte without moving the index, taking the disjoint
		// masks 0x07, 0x38 and 0x80 and placing each at a different bit position of the output.
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x007)<<5)+((block[blockOffset]&0x038)>>1)+((block[blockOffset]&0x80)>>7)+((block[blockOffset+=1]&0x01)<<1));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00040)<<1)+((block[blockOffset+=1]&0x070)>>(3))+((block[blockOffset]&0x0e)<<3)+((block[blockOffset+=1]&0x02)>>(1)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)>>1)+((block[blockOffset+=1]&0x01)<<7)+((block[blockOffset]&0x01c)<<1)+((block[blockOffset]&0xe0)>>(5)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x07f)<<1)+((block[blockOffset+=1]&0x1)<<(0)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)<<(0))+((block[blockOffset+=1]&0x006)<<(4))+((block[blockOffset]&0xf0)>>(4))+((block[blockOffset+=1]&0x01)<<4));		
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00008)<<(4))+((block[blockOffset+=1]&0x00e)<<(3))+((block[blockOffset]&0x70)>>(3))+((block[blockOffset+=1]&0x02)>>(1)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)>>(1))+((block[blockOffset+=1]&0x01)<<7)+((block[blockOffset]&0x01c)<<1)+((block[blockOffset]&0xe0)>>(5)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x007)<<5)+((block[blockOffset]&0x038)>>1)+((block[blockOffset]&0x80)>>7)+((block[blockOffset+=1]&0x1)<<1));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00040)<<1)+((block[blockOffset+=1]&0x070)>>(3))+((block[blockOffset]&0x0e)<<3)+((block[blockOffset+=1]&0x02)>>(1)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)>>1)+((block[blockOffset+=1]&0x01)<<7)+((block[blockOffset]&0x01c)<<1)+((block[blockOffset]&0xe0)>>(5)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x07f)<<1)+((block[blockOffset+=1]&0x1)<<(0)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)<<(0))+((block[blockOffset+=1]&0x006)<<(4))+((block[blockOffset]&0xf0)>>(4))+((block[blockOffset+=1]&0x01)<<4));		
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00008)<<(4))+((block[blockOffset+=1]&0x00e)<<(3))+((block[blockOffset]&0x70)>>(3))+((block[blockOffset+=1]&0x02)>>(1)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)>>(1))+((block[blockOffset+=1]&0x01)<<7)+((block[blockOffset]&0x01c)<<1)+((block[blockOffset]&0xe0)>>5));
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x007)<<5)+((block[blockOffset]&0x038)>>1)+((block[blockOffset]&0x80)>>7)+((block[blockOffset+=1]&0x1)<<1));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00040)<<1)+((block[blockOffset+=1]&0x070)>>(3))+((block[blockOffset]&0x0e)<<3)+((block[blockOffset+=1]&0x02)>>(1)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)>>1)+((block[blockOffset+=1]&0x01)<<7)+((block[blockOffset]&0x01c)<<1)+((block[blockOffset]&0xe0)>>(5)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x07f)<<1)+((block[blockOffset+=1]&0x1)<<(0)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)<<(0))+((block[blockOffset+=1]&0x006)<<(4))+((block[blockOffset]&0xf0)>>(4))+((block[blockOffset+=1]&0x01)<<4));		
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00008)<<(4))+((block[blockOffset+=1]&0x00e)<<(3))+((block[blockOffset]&0x70)>>(3))+((block[blockOffset+=1]&0x02)>>(1)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00080)>>(1))+((block[blockOffset+=1]&0x01)<<7)+((block[blockOffset]&0x01c)<<1)+((block[blockOffset]&0xe0)>>(5)));
		frame2[frame2Offset++]=(byte)(((block[blockOffset+=1]&0x007)<<5)+((block[blockOffset]&0x038)>>1)+((block[blockOffset]&0x80)>>7)+((block[blockOffset+=1]&0x1)<<1));
		frame2[frame2Offset++]=(byte)(((block[blockOffset-=1]&0x00040)<<1)+((block[blockOffset+=1]&0x070)>>(3))+((block[blockOffset]&0x0e)<<3)+((block[blockOffset+=1]&0x02)>>(1)));
		// Leaves the index at b+64, so exactly 65 block bytes have been read. The offset is not
		// incremented because no further bytes follow.
		frame2[frame2Offset]=(byte)(((block[blockOffset-=1]&0x00080)>>(1))+((block[blockOffset+=1]&0x01)<<7)+((block[blockOffset]&0x01c)<<1)+((block[blockOffset]&0xe0)>>(5)));


	}
}

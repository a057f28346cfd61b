package com.cyvarel.media.codecs.audio.adpcm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class to encode and decode audio in DVI/IMA ADPCM format.
 * This class includes methods to encode and decode the data zone of
 * 4 and 3 bit ADPCM blocks; whole blocks are handled only for 4 bit data.
 */
public class DviAdpcmToolbox {

	/** Quantizer step sizes, indexed by the state index. */
	public static final int[] STEP_TABLE = new int[]
	{	7,		8,		9,		10,		11,		12,		13,
		14,		16,		17,		19,		21,		23,		25,
		28,		31,		34,		37,		41,		45,		50,
		55,		60,		66,		73,		80,		88,		97,
		107,	118,	130,	143,	157,	173,	190,
		209,	230,	253,	279,	307,	337,	371,
		408,	449,	494,	544,	598,	658,	724,
		796,	876,	963,	1060,	1166,	1282,	1411,
		1552,	1707,	1878,	2066,	2272,	2499,	2749,
		3024,	3327,	3660,	4026,	4428,	4871,	5358,
		5894,	6484,	7132,	7845,	8630,	9493,	10442,
		11487,	12635,	13899,	15289,	16818,	18500,	20350,
		22385,	24623,	27086,	29794,	32767
	};

	/** Adjustment factors used with 4 bit encoding. */
	public static final int[] INDEX_TABLE_4BIT = new int[] 
	{	-1, -1, -1, -1, 2, 4, 6, 8,
		-1, -1, -1, -1, 2, 4, 6, 8
	};
	
	/** Adjustment factors used with 3 bit encoding. */
	public static final int[] INDEX_TABLE_3BIT = new int[] 
	{	-1, -1, 1, 2,
		-1, -1, 1, 2
	};
	
	/**
	 * Use DVI ADPCM encoding to encode pcm 16 bit data in the given buffer to
	 * adpcm data in the given buffer.
	 * @param samples array to encode from
	 * @param os OutputStream to write the encoded data to
	 * @param nBlockAlign the unity of the codec in bytes.
	 * @param nChannels the number of channels that this audio has
	 */ 
	public static void encode4bit(int [] samples, OutputStream os, int nBlockAlign, int nChannels) throws IOException {
		//state index. one for each channel
		int [] index = new int[nChannels];
		
		int blockOfSamplesSize = calculateSamplesPerBlock(4, nChannels, nBlockAlign) * nChannels;
		
		//data buffer
		int data [] = new int[blockOfSamplesSize];
		byte [] outdata = new byte[nBlockAlign];
		
		for (int i=0; i < samples.length; i+=blockOfSamplesSize) {
			//data buffer
			if(samples.length - i < blockOfSamplesSize){
				//we're in the last piece of samples, but we pad the rest with zeros
				data = new int[blockOfSamplesSize];
				System.arraycopy(samples, i, data, 0, samples.length - i);
			}
			else System.arraycopy(samples, i, data, 0, blockOfSamplesSize);

			index = encodeBlock4bit(data, outdata, index, nChannels);
			os.write(outdata);
		}	
	}

	/**
	 * Use DVI ADPCM 4 bit encoding to encode the given pcm data in the given buffer to
	 * adpcm data in the given buffer.
	 * @param samples buffer of pcm audio data to be encoded.
	 * @param outdata buffer to put the adpcm coded data.
	 * @param index state index array
	 * @param nChannels the number of channels.
	 * @return the new state index array
	 */ 

	public static int[] encodeBlock4bit(int[] samples, byte[] outdata, int[] index, int nChannels) {
		int samplesPerChannel = calculateSamplesPerBlock(4, nChannels, outdata.length);
		if(samples.length != samplesPerChannel * nChannels) throw new IllegalArgumentException();

		int [] val = new int[nChannels];
		int [] channel = new int[samplesPerChannel];
		byte[] encodedData = new byte[(outdata.length - (4 * nChannels)) / nChannels];
		
		for(int i=0; i<nChannels; i++){
			//the interleaved samples of this channel
			for(int j=0; j<samplesPerChannel; j++) channel[j] = samples[j*nChannels + i];
			//block preamble: first sample and state index
			outdata[i*4] = (byte)(channel[0] & 0xff);
			outdata[i*4+1] = (byte)((channel[0] >> 8) & 0xff);
			outdata[i*4+2] = (byte)(index[i] & 0xff);
			outdata[i*4+3] = (byte) 0x0; //reserved
			//block body: the channels alternate every 4 bytes
			val[i] = encodeData4bit(channel, encodedData, index[i]);
			for(int j=0; j<encodedData.length; j+=4)
				System.arraycopy(encodedData, j, outdata, 4 * nChannels + j * nChannels + 4 * i, 4);
		}
		
		return val;	
	}

	/**
	 * Encode the 4 bit data zone of a DVI ADPCM block. 
	 * @param indata pcm samples to code.
	 * @param outdata array to return the encoded data.
	 * @param index the initial state index.
	 * @return the new state index.
	 */
	public static int encodeData4bit(int[] indata, byte[] outdata, int index) {
		int val, vpdiff, step, diff, delta, buffer=0;
		
		val = indata[0]; //note that we skip this value, it has already been written to the block preamble
		step = STEP_TABLE[index];

		for (int i=1; i<indata.length; i++) {
			diff = indata[i] - val;
			if (diff < 0) {		// Do the sign
				delta = 8;
				diff = -diff;
			} else 
				delta = 0;
			vpdiff = step >> 3;
			if (diff >= step) { // Do the 4 bits
				delta = delta | 4;
				diff = diff - step;
				vpdiff = vpdiff + step;
			}
			step = step >> 1;
			if (diff >= step) {
				delta = delta | 2;
				diff = diff - step;
				vpdiff = vpdiff + step;
			}
			step = step >> 1;
			if (diff >= step) {
				delta = delta | 1;
				vpdiff = vpdiff + step;
			}
			if ( (delta & 8) > 0) {	//calculate actual value
				val = val - vpdiff;
			} else {
				val = val + vpdiff;
			}
			if (val > 32767) { 		//clamp
					val = 32767;
			} else if (val < -32768) {
					val = -32768;
			}
			index += INDEX_TABLE_4BIT[delta]; //get new state index
			if(index < 0) index = 0;
			if(index > 88) index = 88;

			step = STEP_TABLE[index]; //get new step
			
			if(i%2 > 0) { //look to see if we're on the first or second bit
				//we need to wait to get the second bit before saving it
				buffer = delta & 0x0f; //twiddle bits
			}
			else {
				outdata[(i >> 1) -1] = (byte)(( (delta << 4) & 0xf0) | buffer);
			}
		}

		if(outdata[outdata.length-1] == 0) { //if there's an odd number of data, the last delta has to be written here
			outdata[outdata.length-1] = (byte)buffer;
		}
		return index;
	}

	/**
	 * Encode the 3 bit data zone of a DVI ADPCM block. 
	 * @param indata pcm samples to code.
	 * @param outdata array to return the encoded data.
	 * @param index the initial state index.
	 * @return the new state index.
	 */
	public static int encodeData3bit(int[] indata, byte[] outdata, int index) {
		int val, vpdiff, step, diff, delta, buffer=0;
		
		val = indata[0]; //note that we skip this value
		step = STEP_TABLE[index];

		int j=0;
		for (int i=1; i<indata.length; i++) {
			diff = indata[i] - val;
			if (diff < 0) {		// Do the sign
				delta = 4;
				diff = -diff;
			} 
			else delta = 0;
			
			vpdiff = step >> 2;
			if (diff >= step) { // Do the 3 bits
				delta = delta | 2;
				diff = diff - step;
				vpdiff = vpdiff + step;
			}
			step = step >> 1;
			if (diff >= step) {
				delta = delta | 1;
				vpdiff = vpdiff + step;
			}
			
			if ( (delta & 4) > 0) {	//calculate actual value
				val -= vpdiff;
			} else {
				val += vpdiff;
			}
			
			if (val > 32767) { 		//clamp
					val = 32767;
			} else if (val < -32768) {
					val = -32768;
			}
			index += INDEX_TABLE_3BIT[delta]; //get new state index
			
			if(index < 0) index = 0;
			if(index > 88) index = 88;

			step = STEP_TABLE[index]; //get new step

			if(j==7) {
				buffer |= ((delta & 7) << 21);
				outdata[3*(i >> 3) - 3] = (byte)(buffer & 0xff);
				outdata[3*(i >> 3) - 2] = (byte)((buffer >> 8) & 0xff);
				outdata[3*(i >> 3) - 1] = (byte)((buffer >> 16) & 0xff);
				j=0;
				buffer = 0;
			}
			else {
				buffer |= ((delta & 7) << (j*3));
				j++;
			}
		}
		
		if(outdata[outdata.length-3] == 0) { 
			outdata[outdata.length-3] = (byte)(buffer & 0xff);
			outdata[outdata.length-2] = (byte)((buffer >> 8) & 0xff);
			outdata[outdata.length-1] = (byte)((buffer >> 16) & 0xff);
		}
		return index;
	}

	/**
	 * Decode a stream of DVI ADPCM encoded blocks into pcm.
	 * @param is input stream of DVI ADPCM data
	 * @param dos output stream where to put the decoded samples as ints in network byte order
	 * @param nBlockAlign size of DVI ADPCM block
	 * @param nChannels number of channels
	 */
	public static void decode4bit(InputStream is, DataOutputStream dos, int nBlockAlign, int nChannels) throws IOException {
		int [] samples = new int[1];
		while(true){
			byte [] data = new byte[nBlockAlign];
			
			int n = 0;
			while(n < nBlockAlign){
				int r = is.read(data, n, nBlockAlign - n);
				if(r < 0) break;
				n += r;
			}
			if(n == 0) break;
			if(n != nBlockAlign) throw new IOException();

			samples = decodeBlock4bit(data, samples, nChannels);

			for(int i=0; i<samples.length; i++){
				dos.writeInt(samples[i]);
			}
		}
	}

	/**
	 * Decode a block of DVI ADPCM encoded data into 16 bit pcm.
	 * @param indata buffer of DVI ADPCM data
	 * @param outdata not used; the decoded samples are returned
	 * @param nChannels number of channels
	 * @return the decoded samples of the first channel
	 */
	public static int[] decodeBlock4bit(byte[] indata, int[] outdata, int nChannels) throws IOException {
		//get the block preamble info
		int[] val = new int[nChannels];
		int[] index = new int[nChannels];

		for(int i=0; i<nChannels; i++){
			val[i] = (indata[i*4] & 0xff) | ((indata[i*4+1] & 0xff) << 8);
			if((val[i] & 0x00008000) != 0) val[i] = val[i] | 0xffff0000; //we got a negative value
					
			index[i] = indata[i*4+2] & 0xff;
		}
		//get the rest of the data
		byte [] data = new byte[(indata.length - (nChannels*4)) / nChannels]; //data of the first channel, without the first 4*nChannels bytes
		for(int j=0; j<data.length; j+=4) //the channels alternate every 4 bytes
			System.arraycopy(indata, 4*nChannels + j*nChannels, data, j, 4);

		int [] samples = new int[1 + (data.length * 2)]; //we'll return this buffer
		
		//ok decode only 1 channel
		index[0] = decodeData4bit(data, samples, val[0], index[0]);
	
		return samples;
	}

	/**
	 * Decode the DVI ADPCM encoded data area of a block given the initial value and adjustment index factor.
	 * @param indata buffer of DVI ADPCM data bytes. Note that the block preamble should be removed 
	 * before calling this method.
	 * @param outdata buffer to return the 16 bit pcm data.
	 * @param val the initial value of this block.
	 * @param index the initial state index.
	 * @return the new state index.
	 */
	public static int decodeData4bit(byte[] indata, int[] outdata, int val, int index) {
		int diff, step, buffer=0, length, delta;
		length = (indata.length * 2) + 1; //length of outdata
		if(outdata.length != length) throw new IllegalArgumentException();

		outdata[0] = val;
		for(int i=1; i<length; i++){
			if((i&1) == 0) { //alternate deltas
				delta = (buffer >> 4) & 0x0f;
			}
			else{
				buffer = indata[i>>1];
				delta = buffer & 0x0f;
			}
			diff = step = STEP_TABLE[index];
			diff >>= 3;
			if ((delta & 1) != 0) diff += (step >> 2); //twiddle bits. calulate actual value
			if ((delta & 2) != 0) diff += (step >> 1);
			if ((delta & 4) != 0) diff += step;
			if ((delta & 8) != 0) val -= diff; 
			else val += diff;
			
			if (val > 32767) { 		//clamp
					val = 32767;
			} else if (val < -32768) {
					val = -32768;
			}
			outdata[i] = val;
			
			index += INDEX_TABLE_4BIT[delta]; //get next state index

			if(index < 0) index = 0;
			if(index > 88) index = 88;
		}

		return index;
	}

	/**
	 * Decode the DVI ADPCM encoded data area of a block given the initial value and adjustment index factor.
	 * @param indata buffer of DVI ADPCM data bytes. Note that the block preamble should be removed 
	 * before calling this method.
	 * @param outdata buffer to return the 16 bit pcm data.
	 * @param val the initial value of this block.
	 * @param index the initial state index.
	 * @return the new state index.
	 */
	public static int decodeData3bit(byte[] indata, int[] outdata, int val, int index) {
		int diff, step, buffer=0, delta, length;
		length = (indata.length * 8 / 3) + 1; //length of outdata
		if(outdata.length != length) throw new IllegalArgumentException();
		
		outdata[0] = val;
		int j=7;
		for(int i=1; i<length; i++){

			if(j==7){
				j=0;
				buffer = ((indata[3*(i>>3)] & 0xff) | ((indata[3*(i>>3) + 1] & 0xff) << 8) | (((indata[3*(i>>3) + 2]) & 0xff) << 16));
				delta = (buffer >> 0) & 7;
			}
			else{
				j++;
				delta = (buffer >> (j*3)) & 7;
			}
			
			diff = step = STEP_TABLE[index];
			diff >>= 2;
			if ((delta & 1) != 0) diff += (step >> 1); //twiddle bits. calulate actual value
			if ((delta & 2) != 0) diff += step;
			if ((delta & 4) != 0) val -= diff; 
			else val += diff;

			if (val > 32767) { 		//clamp
					val = 32767;
			} else if (val < -32768) {
					val = -32768;
			}
			outdata[i] = val;
			
			index += INDEX_TABLE_3BIT[delta]; //get next state index

			if(index < 0) index = 0;
			if(index > 88) index = 88;
		}

		return index;
	}

	/**
	 * Get the recommended block align factor. Each block is a multiple of 256*channels bytes long.
	 * @param sampleRate frequency of the signal to encode.
	 * @param channels number of channels.
	 */
	public static int recommendedBlockAlign(int sampleRate, int channels)
	{
		return (int)(256 * channels * Math.max(1, (sampleRate/11000)));
	}

	/**
	* Calculate how many samples you can get from a given block size for a given channel count and given bits per sample
	* @param bitsPerSample is the number of bits per sample we want to code to
	* @param channels the number of channels we are coding
	* @param nBlockAlign the block size in bytes
	**/
	public static int calculateSamplesPerBlock(int bitsPerSample, int channels, int nBlockAlign)
	{
		int blockSampleSize = nBlockAlign-(channels*4);
		if ((bitsPerSample==3 && (blockSampleSize % (12*channels)) > 0)||(bitsPerSample==4 && (blockSampleSize % (4*channels)) > 0))
			throw new IllegalArgumentException();
		return (blockSampleSize*8/(bitsPerSample*channels)) + 1;
	}
	
}

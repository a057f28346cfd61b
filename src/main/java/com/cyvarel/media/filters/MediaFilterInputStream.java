package com.cyvarel.media.filters;

import java.io.IOException;

/**
 * The com.cyvarel.media.filters.MediaFilterInputStream interface is used to define filters used in
 * com.cyvarel.media.filters.MediaTrack description.
 * This interface is implemented in MediaFilterInputStream subclasses.
 */

public interface MediaFilterInputStream {
	
	/**
	 * Return the total number of bytes have been read since the last stream recoding operation.
	 */	
	public int totalRead(int acu_nbread);
	
	/**
	 * Skip data samples according to specified number of samples. 
	 * The number of samples to remove depends on the sampling word and channels number.
	 * If returned number is > 0, data are added to queue into the filter stream.
	 */	
	public int skipSamples(int nsamples) throws IOException;

	/**
	 * Insert data directly into not consumed input data queue.
	 * If byte queue size is > 0, data are added to head of queue.
	 */	
	public void insertData(byte[] bytes, boolean overwrite);

}

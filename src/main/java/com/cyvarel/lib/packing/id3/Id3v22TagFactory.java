package com.cyvarel.lib.packing.id3;

/**
 * Builds ID3 v2.2 tags.
 * @see Id3v2TagFactory#getId3Tag(String, long, String, String, String, String, int)
 */
public class Id3v22TagFactory extends Id3v2TagFactory
{
	public Id3v22TagFactory()
	{
		super(2);
	}
}

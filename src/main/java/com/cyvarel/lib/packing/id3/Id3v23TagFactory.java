package com.cyvarel.lib.packing.id3;

/**
 * Builds ID3 v2.3 tags.
 * @see Id3v2TagFactory#getId3Tag(String, long, String, String, String, String, int)
 */
public class Id3v23TagFactory extends Id3v2TagFactory
{
	public Id3v23TagFactory()
	{
		super(3);
	}
}

/*
 * Contract for codecs that encode frames as plain or difference bytes and decode them back.
 */
package com.cyvarel.tools.screensharing;

import java.awt.Image;

public interface DiffImgCodec {
    boolean encodeImages(Image im);
    Image decodeImage(byte[] data, boolean diff) throws MissingImageException;
    byte[] getPlainImage();
    byte[] getDiffImage();
}

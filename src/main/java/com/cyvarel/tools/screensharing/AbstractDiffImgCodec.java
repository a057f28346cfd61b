/*
 * Advances a frame sequence by one on each encodeImages call, keeping the current and prior plain
 * encodings so a subclass can encode their difference; true means the difference bytes are smaller
 * than the plain ones.
 */
package com.cyvarel.tools.screensharing;

import java.awt.Image;

public abstract class AbstractDiffImgCodec implements DiffImgCodec {
    private byte[] plainImage;

    private byte[] diffImage;

    private boolean difference;

    protected byte[] previousImage;
    
    AbstractDiffImgCodec(final boolean diff) {
        this.difference = diff;
    }

    protected abstract byte[] encodeDiffImage(Image im);
    protected abstract byte[] encodePlainImage(Image im);
    public abstract Image decodeImage(byte[] data, boolean diff) throws MissingImageException;

    public boolean encodeImages(final Image im) {
        // previousImage takes the last plain bytes before the new encoding replaces them, so
        // encodeDiffImage finds the current frame in getPlainImage and the prior one in
        // previousImage.
        if(this.plainImage != null) this.previousImage = this.plainImage;
        this.plainImage = encodePlainImage(im);
        
        if(this.difference && this.previousImage != null) {
            this.diffImage = encodeDiffImage(im);
            if(this.diffImage.length < this.plainImage.length) return true;
            return false;
        }
        return false;
    }

    public byte[] getPlainImage() {
        return plainImage;
    }

    public byte[] getDiffImage() {
        return diffImage;
    }
    
}

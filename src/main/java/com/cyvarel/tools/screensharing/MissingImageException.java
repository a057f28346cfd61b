/*
 * Thrown when a difference frame arrives before any frame has been decoded.
 */
package com.cyvarel.tools.screensharing;

public class MissingImageException extends Exception {
    public MissingImageException(final String s) {
        super(s);
    }
}

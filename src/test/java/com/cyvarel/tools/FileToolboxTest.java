package com.cyvarel.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** File names with and without an extension. */
public class FileToolboxTest {

    @Test
    public void namesWithAndWithoutDot() {
        // The name splits at the last dot, and the extension keeps the dot.
        assertEquals("board.v2", FileToolbox.getFilename("board.v2.ogg"));
        assertEquals(".ogg", FileToolbox.getExtension("board.v2.ogg"));
        // With no dot, the whole string is the name and the extension is empty.
        assertEquals("README", FileToolbox.getFilename("README"));
        assertEquals("", FileToolbox.getExtension("README"));
    }
}

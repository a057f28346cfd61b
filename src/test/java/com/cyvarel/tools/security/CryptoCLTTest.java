package com.cyvarel.tools.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CryptoCLTTest {

    /**
     * Captures what main prints and restores System.out even if main throws.
     */
    private String run(String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            CryptoCLT.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void encodesDecodesAndGeneratesKeys() throws Exception {
        String encoded = run(new String[] {"--encode", "voice tools"});
        assertTrue(encoded, encoded.endsWith("Decoded: voice tools\n"));
        // The hex is the text between "Encoded: " and the first newline.
        String hex = encoded.substring("Encoded: ".length(), encoded.indexOf('\n'));
        assertEquals("Decoded: voice tools\n", run(new String[] {"--decode", hex}));

        String keys = run(new String[] {"--generatekey"});
        // A key line must hold 11 integers that may be negative, then 13 non-negative ones.
        assertTrue(keys, keys.matches("(?s)Substitution skey = \\{(-?\\d+, ){10}-?\\d+\\};\n"
                + "Transposition tkey = \\{(\\d+, ){12}\\d+\\};\n"));
    }
}

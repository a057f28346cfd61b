/*
 * Command-line entry for the substitution and transposition cipher with three modes: generate a
 * key pair and print it as Java array initializers, encrypt a string to hex with the built-in keys
 * and show its round trip, or decrypt a hex string. Flags match case-insensitively; any other
 * argument list prints usage.
 */
package com.cyvarel.tools.security;

/**
 * Cryptographic key command line tool.
 */
public class CryptoCLT {
    // placeholder keys
    static private byte[] skey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /**
     * Used with skey by both --encode and --decode; --generatekey prints new keys in the same
     * initializer form as these two fields.
     */
    static private int[] tkey = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    
    /**
     * The main entry point for the CLT.
     *
     * @param args the string array of arguments
     * @throws Exception See CryptoCLT.usage()
     */
    public static void main(String[] args) throws Exception {
        // Exactly one argument is needed here; encode and decode need exactly two, the flag and
        // the text.
        if (args.length == 1 && args[0].equalsIgnoreCase("--generatekey")) {
            // generate keys
            CyvarelKeyPair key = CyvarelKeyGenerator.generateKeyPair(11, 13);

            // print keys
            byte[] skey = key.getSubstitutionKey().getKey();

            // The first element is printed before the loop so that each later one is preceded by a
            // comma.
            System.out.print("Substitution skey = {" + skey[0]);

            for (int i = 1; i < skey.length; i++) {
                System.out.print(", " + skey[i]);
            }

            System.out.println("};");

            int[] tkey = key.getTranspositionKey().getKey();

            System.out.print("Transposition tkey = {" + tkey[0]);

            for (int i = 1; i < tkey.length; i++) {
                System.out.print(", " + tkey[i]);
            }

            System.out.println("};");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("--encode")) {
            // The cipher is decrypted again with the same key, so the output shows the text coming
            // back.
            CyvarelKeyPair key = new CyvarelKeyPair(skey, tkey);
            HexEncoder enc = new HexEncoder(key);

            String cipher = enc.encrypt(args[1]);
            System.out.println("Encoded: " + cipher);

            HexDecoder dec = new HexDecoder(key);
            System.out.println("Decoded: " + dec.decrypt(cipher));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("--decode")) {
            CyvarelKeyPair key = new CyvarelKeyPair(skey, tkey);
            HexDecoder dec = new HexDecoder(key);
            System.out.println("Decoded: " + dec.decrypt(args[1]));
        } else {
            System.out.println(usage());
        }
    }

    /**
     * The usage info of the CryptoCLT.
     *
     * @return The usage text
     */
    public static String usage() {
        return "Example Cryptographic Key Command Line Tool\n" +
            "Copyright (c) 1999-2001 Example S.A.\n" +
            "For Internal Use Only\n" + "\n" +
            "usage: java com.cyvarel.tools.security.CryptoCLT " +
            "[--encode string]\n" +
            "       java com.cyvarel.tools.security.CryptoCLT " +
            "[--decode string]\n" +
            "       java com.cyvarel.tools.security.CryptoCLT " +
            "[--generatekey]";
    }
}

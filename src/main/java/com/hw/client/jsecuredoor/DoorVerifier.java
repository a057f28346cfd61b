package com.hw.client.jsecuredoor;

import com.hw.client.util.Log;

/**
 * Checks that the door arguments were signed by the product's server, so
 * that a page cannot make the trusted applet run a command line of its own.
 * <p>
 * The signature scheme and the server's key are not part of this client:
 * no key is shipped with it. A signature that cannot be verified is
 * refused, so every door argument string is refused until the scheme and
 * its key are provided.
 */
public class DoorVerifier {

    /**
     * @param signedString the string the server signed
     *        (<code>door_args=...door_name=...door_repository=...door_version=...</code>)
     * @param signature the signature given with it (<code>door_args_sig</code>)
     * @return true only if the signature was verified
     */
    public static boolean checkDoorArgs(String signedString, String signature) {
        if (signedString == null || signedString.length() == 0
                || signature == null || signature.length() == 0) {
            Log.warn("DoorVerifier: door arguments are not signed, refused");
            return false;
        }
        Log.warn("DoorVerifier: no key to verify the door arguments signature, refused");
        return false;
    }
}

/*
 * Translates the -video: section of the door command line into iaxclient video options.
 * parseCommandLine splits the line into key/value pairs with StringUtils.parseArguments and
 * rejects the line if there are too many pairs or none. It then walks the pairs in order,
 * appending a short flag and its value to the inherited argsVector for each known key. Every
 * rejection reports a DoorError code and throws DoorException, and the result comes from the
 * inherited getConvertedArgsString.
 */
package com.hw.client.util;

import com.hw.client.jsecuredoor.DoorError;
import com.hw.client.jsecuredoor.DoorException;

import java.util.Vector;

/**
 * Converts the <code>-video:</code> section of the door arguments into the
 * video options of the iaxclient agent, e.g.
 * <code>-video:width 320 -video:height 240</code> -> <code>-vw 320 -vh 240</code>.
 */
public class VideoParams extends AbstractParams {

    public VideoParams() {
        super();
    }

    public String parseCommandLine(String cl) throws DoorException {

        Log.debug(new StringBuffer().append("attempting to parse command line, cl => ").append(cl).toString());
        m_original_args = new String(cl);
        Vector tv;
        String msg;

        // Counts pairs, not raw tokens: only tokens starting with '-' make a pair, so
        // "-video:width 320" counts as one.
        if ( (tv = StringUtils.parseArguments(cl)).size() > 100) {
            Log.warn("more than 100 tokens in command-line");
            DoorError.report(801);
            throw new DoorException("more than 100 tokens in command-line");
        }

        if (tv.size() <= 0) {
            Log.error(new StringBuffer().append("unable to parse video commands, cl => ").append(cl).toString());
            DoorError.report(802);
            throw new DoorException(new StringBuffer().append("unable to parse video commands, cl => ").append(cl).toString());
        }

        // Cleared on each call so that pairs from an earlier parse are not carried into this
        // result.
        argsVector.clear();

        for (int i=0; i<tv.size(); i++) {

            // token => [0](key) <-> [1](value)
            String[] token = (String[]) tv.get(i);
            String  key = String.valueOf(token[0]);
            // String.valueOf turns a missing value into the text "null", so the check below tests
            // token[1] itself for null.
            String value = String.valueOf(token[1]);

            // This prefix test is case-sensitive, while the key comparisons below ignore case.
            if (!key.startsWith("-video:")) {
                continue; //wrong section
            }

            //validate upcoming value as a non-flag
            if (value.startsWith("-video:") || token[1] == null) {
                // Reached when the next token is another video flag, e.g. "-video:width
                // -video:height 240" gives -video:width the value "-video:height".
                Log.error(msg = new StringBuffer().append("command-line flag missing argument, key => ").append(key).append(", value => ").append(value).toString());
                DoorError.report(803);
                throw new DoorException(msg);
            }

            //flags that have associated arguments
            if (key.compareToIgnoreCase("-video:format") == 0) {
                argsVector.add("-vf");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-video:width") == 0) {
                argsVector.add("-vw");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-video:height") == 0) {
                argsVector.add("-vh");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-video:framerate") == 0) {
                argsVector.add("-vr");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-video:bitrate") == 0) {
                argsVector.add("-vb");
                argsVector.add(value);
            }
            else {
                // Unknown video keys are logged and dropped without failing the parse.
                Log.info(new StringBuffer().append("unable to find flag for key, key => ").append(key).toString());
            }
        }
        return getConvertedArgsString();
    }

}

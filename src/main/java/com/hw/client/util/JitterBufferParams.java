package com.hw.client.util;

import com.hw.client.jsecuredoor.DoorError;
import com.hw.client.jsecuredoor.DoorException;

import java.util.Vector;

public class JitterBufferParams extends AbstractParams {

    /**
     * Empty, so the defaults loop adds nothing and the result holds only parsed flags.
     */
    private String[] jb_defaults = new String[0];

    public String parseCommandLine(String cl) throws DoorException {

        Log.debug(new StringBuffer().append("attempting to parse command line, cl => ").append(cl).toString());
        m_original_args = new String(cl);
        Vector tv;
        String msg;

        // Limit (error 801) and empty parse (error 802) behave as in the other parsers.
        if ( (tv = StringUtils.parseArguments(cl)).size() > 100) {
            Log.warn("more than 100 tokens in command-line");
            DoorError.report(801);
            throw new DoorException("more than 100 tokens in command-line");
        }

        if (tv.size() <= 0) {
            Log.error(new StringBuffer().append("unable to parse jb commands, cl => ").append(cl).toString());
            DoorError.report(802);
            throw new DoorException(new StringBuffer().append("unable to parse jb commands, cl => ").append(cl).toString());
        }

        //convert things to their required defaults
        argsVector.clear();
        for (int i=0; i<jb_defaults.length; i++) {
            argsVector.add(jb_defaults[i]);
        }

        for (int i=0; i<tv.size(); i++) {

            // token => [0](key) <-> [1](value)
            String[] token = (String[]) tv.get(i);
            String  key = String.valueOf(token[0]);
            String value = String.valueOf(token[1]);

            // Case-sensitive prefix test. Every non-jb key is traced and skipped.
            if (!key.startsWith("-jb:")) {
                Log.trace(new StringBuffer().append("skipping key, key => ").append(key).toString());
                continue; //wrong section
            }

            Log.trace(new StringBuffer().append("found key, key => ").append(key).toString());

            //validate upcoming value as a non-flag
            if (value.startsWith("-jb:")) {
                Log.error(msg = new StringBuffer().append("command-line flag missing argument, key => ").append(key).append(", value => ").append(value).toString());
                DoorError.report(803);
                throw new DoorException(msg);
            }

            //flags that have associated arguments
            if (key.compareToIgnoreCase("-jb:target-extra") == 0) {
                Log.trace(new StringBuffer().append("key => ").append(key).append(", value => ").append(value).toString());
                argsVector.add("-jbte");
                argsVector.add(value);
            }
            else {
                Log.info(new StringBuffer().append("unable to find flag for key, key => ").append(key).toString());
            }
        }
        return getConvertedArgsString();
    }

}

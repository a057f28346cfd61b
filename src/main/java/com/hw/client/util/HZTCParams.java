package com.hw.client.util;

import com.hw.client.jsecuredoor.DoorError;
import com.hw.client.jsecuredoor.DoorException;

import java.util.Vector;

public class HZTCParams extends AbstractParams {

    /**
     * Added ahead of every parsed flag, so each result starts with "-U default".
     */
    private String[] hztc_defaults = { "-U", "default"};

    public String parseCommandLine(String cl) throws DoorException {

        Log.debug(new StringBuffer().append("attempting to parse command line, cl => ").append(cl).toString());
        m_original_args = new String(cl);
        Vector tv;
        String msg;

        // The 100-token limit (error 801) counts tokens from all sections. An empty parse is error
        // 802. Both abort before argsVector is touched.
        if ( (tv = StringUtils.parseArguments(cl)).size() > 100) {
            Log.warn("more than 100 tokens in command-line");
            DoorError.report(801);
            throw new DoorException("more than 100 tokens in command-line");
        }

        if (tv.size() <= 0) {
            Log.error(new StringBuffer().append("unable to parse hztc commands, cl => ").append(cl).toString());
            DoorError.report(802);
            throw new DoorException(new StringBuffer().append("unable to parse hztc commands, cl => ").append(cl).toString());
        }

        //convert things to their required defaults
        argsVector.clear();
        for (int i=0; i<hztc_defaults.length; i++) {
            argsVector.add(hztc_defaults[i]);
        }

        for (int i=0; i<tv.size(); i++) {

            // token => [0](key) <-> [1](value)
            String[] token = (String[]) tv.get(i);
            // A null key or value becomes the text "null" rather than throwing.
            String  key = String.valueOf(token[0]);
            String value = String.valueOf(token[1]);

            // Case-sensitive prefix test. Keys with a differently cased prefix are skipped as
            // another section.
            if (!key.startsWith("-hztc:")) {
                continue; //wrong section
            }

            Log.trace(new StringBuffer().append("found key, key => ").append(key).toString());

            //flags that do not have any arguments
            if (key.compareToIgnoreCase("-hztc:udp") == 0) {
                argsVector.add("-d");
                continue;
            }

            //validate upcoming value as a non-flag
            if (value.startsWith("-hztc:")) {
                Log.error(msg = new StringBuffer().append("command-line flag missing argument, key => ").append(key).append(", value => ").append(value).toString());
                DoorError.report(803);
                throw new DoorException(msg);
            }

            //flags that have associated arguments
            if (key.compareToIgnoreCase("-hztc:remote") == 0) {
                argsVector.add("-c");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:http") == 0) {
                argsVector.add("-H");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:http_suffix") == 0) {
                argsVector.add("-x");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:log_file") == 0) {
                argsVector.add("-L");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:log_level") == 0) {
                argsVector.add("-v");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:coalesce") == 0) {
                argsVector.add("-s");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:interleave") == 0) {
                argsVector.add("-i");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:alt_http") == 0) {
                argsVector.add("-a");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:raw_tcp") == 0) {
                argsVector.add("-t");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:raw_udp") == 0) {
                argsVector.add("-u");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-hztc:connect") == 0) {
                argsVector.add("-A");
                argsVector.add(value);
            }

            else {
                // Unknown hztc keys are only logged; parsing continues.
                Log.info(new StringBuffer().append("unable to find flag for key, key => ").append(key).toString());
            }
        }
        return getConvertedArgsString();
    }

}

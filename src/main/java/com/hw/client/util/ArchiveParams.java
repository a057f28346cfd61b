package com.hw.client.util;

import com.hw.client.jsecuredoor.DoorError;
import com.hw.client.jsecuredoor.DoorException;

import java.util.Vector;

public class ArchiveParams extends AbstractParams {

    /*
      <param name="ARCHIVECLIENT:MEDIA" value="...">
      <param name="ARCHIVECLIENT:INDEX" value="...">

      <param name="ARCHIVECLIENT:WINWIDTH" value = "600">
      <param name="ARCHIVECLIENT:WINHEIGHT" value = "512">

      <param name="ARCHIVECLIENT:INTERVAL"  value="500">
      <param name="ARCHIVECLIENT:DEBUG" value="0"> 
    */

    public String parseCommandLine(String cl) throws DoorException {

        Log.debug(new StringBuffer().append("[ArchiveParams] attempting to parse commandline => ").append(cl).toString());
        m_original_args = new String(cl);
        Vector tv;

        // The 100-token limit (error 801) counts every parsed token, not only archiveclient keys.
        // An empty parse is error 802.
        if ( (tv = StringUtils.parseArguments(cl)).size() > 100) {
            Log.warn("more than 100 tokens in command-line");
            DoorError.report(801);
            throw new DoorException("more than 100 tokens in command-line");
        }

        if (tv.size() <= 0) {
            Log.error(new StringBuffer().append("unable to parse archive commands, cl => ").append(cl).toString());
            DoorError.report(802);
            throw new DoorException(new StringBuffer().append("unable to parse archive commands, cl => ").append(cl).toString());
        }

        // No defaults are added, so input without archiveclient keys yields no arguments.
        argsVector.clear();

        for (int i=0; i<tv.size(); i++) {

            // token => [0](key) <-> [1](value)
            String[] token = (String[]) tv.get(i);
            // A null key or value becomes the text "null" rather than throwing.
            String  key = String.valueOf(token[0]);
            String value = String.valueOf(token[1]);

            // The prefix test is case-sensitive. Only keys with a lowercase "-archiveclient:"
            // prefix reach the case-insensitive matches below.
            if (!key.startsWith("-archiveclient:")) {
                continue; //wrong section
            }

            //flags that have associated arguments

            if (key.compareToIgnoreCase("-archiveclient:media") ==0) {
                // Values pass through unchecked, in input order. A repeated key emits its flag
                // again.
                argsVector.add("-a");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-archiveclient:index") == 0) {
                argsVector.add("-x");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-archiveclient:winwidth") == 0) {
                argsVector.add("-ww");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-archiveclient:winheight") == 0) {
                argsVector.add("-wh");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-archiveclient:interval") == 0) {
                argsVector.add("-i");
                argsVector.add(value);
            }
            else if (key.compareToIgnoreCase("-archiveclient:debug") == 0) {
                // Only the exact value "1" adds -z. Any other value adds nothing.
                if (value.equals(new String("1"))) {
                    argsVector.add("-z");
                }
            }
            else {
                Log.info(new StringBuffer().append("unable to find flag for key, key => ").append(key).toString());
            }
        }
        // Media then interval gives "-a <media> -i <interval> ".
        return getConvertedArgsString();
    }



}

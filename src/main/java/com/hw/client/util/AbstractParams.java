package com.hw.client.util;

import com.hw.client.jsecuredoor.DoorException;

import java.util.Vector;

public abstract class AbstractParams {

    protected Vector argsVector = new Vector();
    protected String converted_args;
    protected String m_original_args;

    public Vector getConvertedArgsVector() {
        return argsVector;
    }

    public String[] getConvertedArgsStringArray() {
        String[] sa = new String[argsVector.size()];
        argsVector.toArray(sa);
        return sa;
    }

    public String getConvertedArgsString() {
        // Built on the first call and cached; later calls return that string until converted_args
        // is set back to null. Each argument gets a trailing space, so [-a, x] gives "-a x ".
        if (converted_args == null) {
            converted_args = new String();
            int max = argsVector.size();
            for (int i=0; i<max; i++) {
                converted_args = new StringBuffer().append(converted_args).append(argsVector.get(i)).append(" ").toString();
            }
            Log.debug(new StringBuffer().append("converted_args => ").append(converted_args).toString());
        }
        return converted_args;
    }

    public abstract String parseCommandLine(String cl) throws DoorException;

}

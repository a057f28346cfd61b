/*
 * Loads property entries from a stream, a Properties object, or a location string that is fetched
 * over HTTP(S) or opened as a local file; the location is kept so reload() can read it again.
 */
package com.cyvarel.tools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 *
 * A properties class that ables the definition of an URL location for fetching some properties
 */

public class HTTPProperties extends DataProperties{
    private String sURL;


    public HTTPProperties (InputStream is)throws IOException {
       load(is);

    }


    public HTTPProperties () {
        super();
    }

    /**
     * The location is stored and read at once, so an unreachable location surfaces as an exception
     * from the constructor.
     */
    public HTTPProperties (String sURL) throws IOException, MalformedURLException, FileNotFoundException {
        this.sURL=sURL;
        load(sURL);
    }

    public HTTPProperties (Properties props) {
        super(props);
    }

    public void load(String sURL) throws IOException, FileNotFoundException, MalformedURLException {
        this.sURL=sURL;
        clear();
        InputStream inputStream;
        if(sURL.toLowerCase().startsWith("http://") || sURL.toLowerCase().startsWith("https://")){
            URL url = new URL(sURL);
            URLConnection urlConnection=url.openConnection();
            inputStream=urlConnection.getInputStream();
        }
        else{
            inputStream=new FileInputStream(sURL);
        }
        load(inputStream);
        inputStream.close();
    }


    /**
     * Does nothing when no location was ever given, as for objects built from a stream or
     * Properties.
     */
    public void reload()throws IOException{
        if(sURL!=null)load(sURL);
    }
}

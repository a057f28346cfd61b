package com.cyvarel.tools.http.multipart;

/**
  * An exception representing a problem parsing an incoming
  * multipart HTTP POST request.
  */
public class MultipartException extends Exception
{
    public MultipartException() {
       // empty
    }

    /**
     * The text shows in the IOException built from this exception.
     */
    public MultipartException(String text) {
        super(text);
    }
}

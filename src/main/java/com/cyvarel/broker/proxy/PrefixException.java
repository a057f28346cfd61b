package com.cyvarel.broker.proxy;

/**
 * Thrown when no VT prefix can be derived from an account.
 */
public class PrefixException extends Exception {

    public PrefixException(String message) {
        super(message);
    }
}

package com.hw.client.jsecuredoor.audioproxy;

/**
 * AudioProxy registers itself with the door and dispatches on each callback's type character.
 */
public interface AudioProxyCallbackHandler {
    public void processCallback(AudioProxyCallback cbproxy);
}

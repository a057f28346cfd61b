/*
 * Describes a sound to play by name, channel and repeat value, and renders it as a space-separated
 * iaxc_play_sound text line.
 */
package com.hw.client.jsecuredoor.iax;

public class IaxSound {
    String name;
    int channel;
    int repeat;

    /**
     * new String gives an instance distinct from the literal, so only equals, not ==, matches this
     * against "button_sound".
     */
    public static final String BUTTON_SOUND = new String("button_sound");
    public static final String VOLUME_BEEP = new String("volume_beep");

    public IaxSound(String name, int channel, int repeat) {
        this.name = name;
        this.channel = channel;
        this.repeat = repeat;
    }

    /**
     * For example, new IaxSound("volume_beep", 0, 2) renders as "iaxc_play_sound volume_beep 0 2".
     */
    public String toString() {
        return "iaxc_play_sound "
            + this.name + " "
            + this.channel + " "
            + this.repeat;
    }
}

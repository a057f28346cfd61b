package com.cyvarel.utils.misc;

import static org.junit.Assert.*;

import org.junit.Test;

public class AudioCodecTest {

    @Test
    public void codecTableIsRead() throws Exception {
        AudioCodec codecs = AudioCodec.getInstance("audiocodecs.properties");
        assertEquals(4, codecs.getAudioCodecsName().size());
        String name = codecs.getAudioCodecDefaultName("voicedirect");
        assertEquals("8000", codecs.getAudioFormat(name).getSampleRate());
        assertEquals("quality=4", codecs.getAudioFormat(codecs.getAudioCodecDefaultName("board")).getCodecParams());
    }
}

package com.hw.client.jsecuredoor.audioproxy;

import static org.junit.Assert.assertEquals;

import com.hw.client.jsecuredoor.audioproxy.test.Echo;

import java.io.File;

import org.junit.Test;

/**
 * The Echo program against the stand-in agent (setting echo.agent).
 */
public class EchoTest {

    @Test
    public void echoPlaysBackWhatItRecords() throws Exception {
        // Absolute path, so the setting does not depend on the working directory of whatever reads
        // it.
        System.setProperty("echo.agent", new File("stubs/doors/audioproxy/1.0.3/audioproxy").getAbsolutePath());
        // One second of tone at 32000 Hz.
        short[] mic = StubDevice.useTone(32000, 32000);
        Echo echo = new Echo();
        echo.start();
        short[] played = StubDevice.awaitPlayed(8000, 10000);
        echo.stop();
        // The first 8000 played samples must equal the tone's first 8000.
        assertEquals(0, StubDevice.indexOf(played, mic, 8000));
    }
}

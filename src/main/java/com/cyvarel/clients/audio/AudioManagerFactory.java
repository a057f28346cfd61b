package com.cyvarel.clients.audio;

import com.hw.client.jsecuredoor.audioproxy.DoorAudioManager2;
import com.hw.client.util.Log;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Creates the audio engine: the {@link DoorAudioManager2} on the audioproxy
 * door of a door repository.
 */
public class AudioManagerFactory {

    /** Applet parameter naming the door repository, relative to the code base */
    public static final String PARAM_DOOR_REPOSITORY = "door_repository";

    /**
     * @param doorRepository URL of the door repository folder
     */
    public static AudioManager createAudioManager(String doorRepository) {
        return new DoorAudioManager2(doorRepository);
    }

    /**
     * Takes the door repository from the applet parameter door_repository,
     * resolved against the code base; "doors/" when the parameter is absent.
     */
    public static AudioManager createAudioManager(Applet applet) {
        String param = applet.getParameter(PARAM_DOOR_REPOSITORY);
        String repository;
        try {
            repository = new URL(applet.getCodeBase(), param != null ? param : "doors/").toExternalForm();
        } catch (MalformedURLException e) {
            Log.error("Wrong door_repository parameter in param applet: " + param);
            repository = applet.getCodeBase() + "doors/";
        }
        return createAudioManager(repository);
    }
}

import com.cyvarel.clients.voicedirect.VoiceDirectApplet;

public class VoiceDirect extends VoiceDirectApplet {

    /**
     * Overrides only to call VoiceDirectApplet's onInit; all setup is inherited.
     */
    public void onInit() {
        super.onInit();
    }

}

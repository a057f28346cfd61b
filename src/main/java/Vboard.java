import com.cyvarel.clients.vboard.VboardApplet;

public class Vboard extends VboardApplet {

    /**
     * Overrides only to call VboardApplet's onInit; all setup is inherited.
     */
    public void onInit() {
        super.onInit();
    }

}

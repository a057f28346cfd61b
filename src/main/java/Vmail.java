import com.cyvarel.clients.vmail.VmailApplet;

public class Vmail extends VmailApplet {

    /**
     * Overrides only to call VmailApplet's onInit; all setup is inherited.
     */
    public void onInit() {
        super.onInit();
    }

}

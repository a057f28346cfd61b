import com.cyvarel.clients.player.PlayerApplet;

/**
 * An example of how to use the PlayerApplet class to
 * create a "player" applet.
 */

public class Player extends PlayerApplet {
    public Player() {}

    /**
     * Overrides only to call PlayerApplet's onInit; all setup is inherited.
     */
    public void onInit() {
        super.onInit();
    }
}

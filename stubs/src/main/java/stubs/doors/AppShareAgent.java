/*
 * STAND-IN for the application-sharing door agent (a Windows program served
 * by the product's server that shares the desktop with the appshare server
 * named by its -connect argument). The Java side never writes to it; it
 * announces itself, reports appshare_fatal_error when it has no server to
 * connect to, and otherwise runs until its input ends or it is killed.
 */
package stubs.doors;

import java.io.IOException;

public class AppShareAgent extends TextAgent {

    private final String server;

    AppShareAgent(String[] argv) {
        server = option(argv, "-connect", null);
    }

    public static void main(String[] argv) throws IOException {
        new AppShareAgent(argv).run();
    }

    protected void init() {
        if (server == null) event("appshare_fatal_error", "no appshare server to connect to");
        else log("sharing with " + server);
    }

    protected void command(String cmd, String[] args) {
        log("ignored " + cmd);
    }
}

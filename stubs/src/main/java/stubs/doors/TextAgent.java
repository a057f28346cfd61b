/*
 * STAND-IN base of the text-protocol door agents (IAX, archive, appshare),
 * native Windows programs served by the product's server. It speaks the
 * common part of their protocol on stdin/stdout: one command per line in,
 * one tab-separated event per line out, "ping" -> "pong",
 * "quit" -> "agent_terminating" and exit, and the start-up lines
 * "agent_initializing" / "agent_initialized".
 */
package stubs.doors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class TextAgent {

    private final PrintStream out = System.out;
    private volatile boolean running = true;

    /** Prints one event line made of the fields joined by tabs. */
    protected synchronized void event(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) sb.append('\t');
            sb.append(fields[i]);
        }
        out.print(sb.append('\n'));
        out.flush();
    }

    protected void log(String s) {
        System.err.println(getClass().getSimpleName() + ": " + s);
    }

    protected boolean isRunning() {
        return running;
    }

    /** Called once before the commands are read. */
    protected void init() {
    }

    /** Handles one command other than ping and quit. */
    protected abstract void command(String cmd, String[] args);

    /** Called when the agent ends (quit or end of its input). */
    protected void end() {
    }

    /** Reads the commands until quit or the end of stdin. */
    public void run() throws IOException {
        event("agent_initializing");
        init();
        event("agent_initialized");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            StringTokenizer st = new StringTokenizer(line, " ");
            if (!st.hasMoreTokens()) continue;
            String cmd = st.nextToken();
            Vector args = new Vector();
            while (st.hasMoreTokens()) args.add(st.nextToken());
            if (cmd.equals("ping")) {
                event("pong");
            } else if (cmd.equals("quit")) {
                event("agent_terminating");
                break;
            } else {
                command(cmd, (String[]) args.toArray(new String[args.size()]));
            }
        }
        running = false;
        end();
        out.flush();
        System.exit(0);
    }

    /** Value following the option name in the agent's arguments, or def. */
    protected static String option(String[] argv, String name, String def) {
        for (int i = 0; i + 1 < argv.length; i++)
            if (argv[i].equals(name)) return argv[i + 1];
        return def;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

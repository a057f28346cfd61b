import java.applet.Applet;
import java.awt.Toolkit;

/**
 * Lists fonts in applet.
 */
public class FontTest extends Applet
{
    public void init()
    {
        System.err.println("The following fons are available:");
        // Prints every font name the default toolkit reports to stderr, one per line, at init.
        String[] fs = Toolkit.getDefaultToolkit().getFontList();
        for(int i=0;i<fs.length;i++) System.err.println("  * "+fs[i]);
    }

    public void start()
    {
        System.err.println("Applet started");
    }

    public void stop()
    {
        System.err.println("Applet Stopped");
    }

    public void destroy()
    {
        System.err.println("Applet destroyed");
    }
}

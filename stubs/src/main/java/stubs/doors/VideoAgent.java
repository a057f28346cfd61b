/*
 * STAND-IN for the video agent of com.hw.client.video.VideoCanvas
 * (iaxcli.exe, an iaxclient program for Windows with a camera behind it).
 * It writes what the camera agent writes: per frame a line "V w h ts"
 * followed by w*h*3 RGB bytes; the picture is a colour pattern that moves
 * with the frame count. Arguments: [width height frames-per-second].
 */
package stubs.doors;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoAgent {

    public static void main(String[] argv) throws IOException {
        int w = argv.length > 1 ? Integer.parseInt(argv[0]) : 160;
        int h = argv.length > 1 ? Integer.parseInt(argv[1]) : 120;
        int fps = argv.length > 2 ? Integer.parseInt(argv[2]) : 10;
        OutputStream out = new BufferedOutputStream(System.out, w * h * 3 + 64);
        byte[] frame = new byte[w * h * 3];
        long start = System.currentTimeMillis();
        for (int n = 0; ; n++) {
            for (int y = 0, i = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    frame[i++] = (byte) (x + n * 4);
                    frame[i++] = (byte) (y + n * 2);
                    frame[i++] = (byte) ((x + y) / 2);
                }
            }
            long ts = System.currentTimeMillis() - start;
            out.write(("V " + w + " " + h + " " + ts + "\n").getBytes());
            out.write(frame);
            out.flush();
            if (System.out.checkError()) return;
            long next = start + (n + 1) * 1000L / fps;
            long wait = next - System.currentTimeMillis();
            if (wait > 0) TextAgent.sleep(wait);
        }
    }
}

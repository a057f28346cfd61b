package com.cyvarel.clients.voicedirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.VTTestSupport;
import com.cyvarel.media.AudioFormatFactory;
import com.cyvarel.media.filters.audio.OggSpeex2PcmInputStream;
import com.cyvarel.media.filters.audio.Pcm2OggSpeexInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xiph.speex.OggCrc;

/**
 * A listener joins a live Ogg Speex stream in the middle of a page: the
 * resynchroniser finds the next page, rebuilds the Speex header and comment
 * pages in front of it, and the result decodes to the speaker's tone.
 */
public class OggSpeexResynchonizerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void joinsLiveStreamMidPage() throws Exception {
        byte[] wav = Files.readAllBytes(VTTestSupport.tone(tmp.newFile("tone.wav"), 3).toPath());
        byte[] ogg = readAll(new Pcm2OggSpeexInputStream(8000,
                new ByteArrayInputStream(wav, 44, wav.length - 44)));
        int page2 = find(ogg, find(ogg, find(ogg, 0) + 1) + 1);
        int join = page2 + 40;

        // the stream comes in chunks of 100 bytes, each in the middle of a larger buffer
        OggSpeexResynchonizer r = new OggSpeexResynchonizer();
        int pos = join;
        boolean synced = false;
        while (!synced && pos < ogg.length) {
            int n = Math.min(100, ogg.length - pos);
            byte[] packet = new byte[n + 20];
            System.arraycopy(ogg, pos, packet, 10, n);
            synced = r.append(packet, 10, n);
            pos += n;
        }
        assertTrue("no page found", synced);
        byte[] head = r.rebuildHeader(AudioFormatFactory.getAudioFormat(25, 62, 1, 8000, -1));
        assertEquals(3, head[18 + 219] & 0xff);
        assertTrue("header page", pageCrcOk(head, 0));
        assertTrue("comment page", pageCrcOk(head, 108));
        assertTrue("resumed page", Arrays.equals(Arrays.copyOfRange(head, 219, head.length),
                Arrays.copyOfRange(ogg, find(ogg, page2 + 1), pos)));

        ByteArrayOutputStream live = new ByteArrayOutputStream();
        live.write(head);
        live.write(ogg, pos, ogg.length - pos);
        byte[] pcm = readAll(new OggSpeex2PcmInputStream(new ByteArrayInputStream(live.toByteArray())));
        assertTrue("decoded " + pcm.length, pcm.length > 2 * 8000);
        int crossings = 0;
        for (int i = 2; i < pcm.length - 1; i += 2)
            if ((sample(pcm, i) >= 0) != (sample(pcm, i - 2) >= 0))
                crossings++;
        double hz = crossings / 2.0 / (pcm.length / 2 / 8000.0);
        assertEquals(440, hz, 30);
        assertFalse(r.append(null, 0, 0));
    }

    private static boolean pageCrcOk(byte[] b, int off) {
        int len = 27 + (b[off + 26] & 0xff);
        for (int i = 0; i < (b[off + 26] & 0xff); i++)
            len += b[off + 27 + i] & 0xff;
        byte[] page = Arrays.copyOfRange(b, off, off + len);
        int crc = (page[22] & 0xff) | (page[23] & 0xff) << 8 | (page[24] & 0xff) << 16 | page[25] << 24;
        Arrays.fill(page, 22, 26, (byte) 0);
        return new String(page, 0, 4).equals("OggS") && crc == OggCrc.checksum(0, page, 0, page.length);
    }

    private static int sample(byte[] b, int i) {
        return (short) ((b[i] & 0xff) | b[i + 1] << 8);
    }

    /** The offset of the next "OggS" from off. */
    private static int find(byte[] b, int off) {
        for (int i = off; i + 4 <= b.length; i++)
            if (b[i] == 'O' && b[i + 1] == 'g' && b[i + 2] == 'g' && b[i + 3] == 'S')
                return i;
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) >= 0)
            out.write(b, 0, n);
        return out.toByteArray();
    }
}

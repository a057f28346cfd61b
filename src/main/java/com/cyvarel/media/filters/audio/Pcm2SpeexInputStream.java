/*
 * Encodes 16-bit PCM from the wrapped stream into Speex packets. fill() reads raw bytes into
 * prebuf (pending bytes run from prepos to precount) and encodes each full frame of frameSize
 * bytes into buf, from which the inherited read methods serve bytes. At end of stream a trailing
 * partial frame is padded with zeros and encoded. skip, available, totalRead and skipSamples
 * convert between raw PCM and encoded sizes from per-mode packet sizes taken from the codec's
 * frame-size tables, which only hold for constant bitrate. The constructor chooses the codec mode
 * from the sample rate.
 */
package com.cyvarel.media.filters.audio;

import com.cyvarel.media.filters.DoubleBufferedInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

import org.xiph.speex.Encoder;
import org.xiph.speex.NbCodec;
import org.xiph.speex.NbEncoder;
import org.xiph.speex.SbCodec;
import org.xiph.speex.SbEncoder;
import org.xiph.speex.SpeexEncoder;

/**
 * This class implements a Pcm to Speex filter.
 * 
 * <p>
 * The stream must not be modified underneath the filter.
 * 
 * @see com.cyvarel.media.filters.MediaFilterInputStream
 * @see com.cyvarel.media.filters.DoubleBufferedInputStream
 * @see com.cyvarel.media.filters.audio.Pcm2OggSpeexInputStream
 */

public class Pcm2SpeexInputStream
        extends DoubleBufferedInputStream {
    /**
     * Public, static and not final, so changing it affects every later instance built by the
     * constructors without a size argument.
     */
    public static int defaultBufferSize = 2560;
    public static final int DEFAULT_SAMPLERATE = 8000;
    public static final int DEFAULT_QUALITY = 3;

    public Pcm2SpeexInputStream(InputStream in) {
        this(DEFAULT_SAMPLERATE, in, defaultBufferSize);
    }

    public Pcm2SpeexInputStream(int samplerate, InputStream in) {
        this(samplerate, in, defaultBufferSize);
    }

    public Pcm2SpeexInputStream(InputStream in, int size) {
        this(DEFAULT_SAMPLERATE, in, size);
    }

    public Pcm2SpeexInputStream(int samplerate, InputStream in, int size) {
        super(in, size);
        // Maps the rate to a codec mode: below 12000 gives 0, 12000 to 24000 gives 1, above 24000
        // gives 2; for example 8000 gives 0, 16000 gives 1 and 32000 gives 2.
        this.mode = samplerate < 12000 ? 0 : (samplerate <= 24000 ? 1 : 2);
        encoder = new SpeexEncoder();
        encoder.init(mode, DEFAULT_QUALITY, samplerate, 1);
        // Frame size in bytes, at two bytes per 16-bit sample; an encoder frame of 160 samples
        // gives 320 bytes.
        frameSize = 2 * encoder.getFrameSize();
    }

    /**
     * The VBR quality is only updated when VBR is already on, so calling setVbr(true) before
     * setQuality makes the quality apply to VBR as well.
     */
    public void setQuality(int quality) {
        encoder.getEncoder().setQuality(quality);
        if (encoder.getEncoder().getVbr()) {
            encoder.getEncoder().setVbrQuality(quality);
        }
    }

    public void setVbr(boolean on) {
        encoder.getEncoder().setVbr(on);
    }

    public Encoder getEncoder() {
        return encoder.getEncoder();
    }

    /**
     * Each call encodes at least one full frame, or hits end of stream, or returns early when a
     * read delivers no bytes.
     */
    protected void fill() throws IOException {
        makeSpace();
        for (;;) {
            int n;
            // Reads into the free tail of prebuf; a negative result means the wrapped stream has
            // ended.
            if ((n = in.read(prebuf, precount, prebuf.length - precount)) < 0) {
                // An odd number of pending bytes means the last 16-bit sample is cut in half.
                if ((precount - prepos) % 2 != 0) {
                    throw new StreamCorruptedException(
                            "Incompleted last PCM sample when stream ended");
                }
                int size = 0;
                // Encodes every pending frame; afterwards prepos equals precount and nothing raw
                // remains.
                while (prepos < precount) {
                    // A short last frame is zero-padded to a full frame: with frameSize 320 and
                    // 100 bytes left, 220 zeros are appended, and prebuf grows first if fewer than
                    // frameSize bytes remain after prepos.
                    if (precount - prepos < frameSize) {
                        if (prebuf.length - prepos < frameSize) {
                            byte nbuf[] = new byte[prepos + frameSize];
                            System.arraycopy(prebuf, 0, nbuf, 0, precount);
                            prebuf = nbuf;
                        }
                        while (precount < prepos + frameSize) {
                            prebuf[precount++] = 0;
                        }
                    }
                    encoder.processData(prebuf, prepos, frameSize);
                    prepos += frameSize;
                    size = encoder.getProcessedDataByteSize();
                    // Doubles buf until the packet just produced fits after count.
                    while (buf.length - count < size) {
                        byte nbuf[] = new byte[buf.length * 2];
                        System.arraycopy(buf, 0, nbuf, 0, count);
                        buf = nbuf;
                    }
                    encoder.getProcessedData(buf, count);
                    count += size;
                }
                return;
            }
            else if (n > 0) {
                precount += n;
                // Encoding waits until a full frame is pending; otherwise the loop reads again.
                if (precount - prepos >= frameSize) {
                    int size = 0;
                    while (precount - prepos >= frameSize) {
                        encoder.processData(prebuf, prepos, frameSize);
                        prepos += frameSize;
                        size = encoder.getProcessedDataByteSize();
                        while (buf.length - count < size) {
                            byte nbuf[] = new byte[buf.length * 2];
                            System.arraycopy(buf, 0, nbuf, 0, count);
                            buf = nbuf;
                        }
                        encoder.getProcessedData(buf, count);
                        count += size;
                    }
                    // Moves the leftover partial frame to the start of prebuf so the next read
                    // appends after it.
                    System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
                    precount -= prepos;
                    prepos = 0;
                    return;
                }
            }
            else if (precount < prebuf.length) {
                return;
            }
            else if (prepos > 0) {
                System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
                precount -= prepos;
                prepos = 0;
            }
            else {
                return;
            }
        }
    }

    /**
     * Fast path only when no encoded bytes are waiting, no mark is set and VBR is off; it discards
     * raw PCM for whole frames without encoding them and reports the packet bytes those frames
     * would have produced. Every other case uses the inherited skip.
     */
    public synchronized long skip(long n)
            throws IOException {
        int avail = count - pos;
        if (n > 0 && avail <= 0 && markpos < 0 && !encoder.getEncoder().getVbr()) {
            if ((avail = (precount - prepos) + in.available()) > 0) {
                int packetsize = 0;
                int blocksize = 0;
                switch (mode) {
                case 0:
                    packetsize = NbCodec.NB_FRAME_SIZE[NbEncoder
                            .NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                    // Rounds the frame's bit count up to whole bytes: 160 bits gives 20 bytes, 161
                    // bits gives 21.
                    packetsize = (packetsize + 7) >> 3;
                    // Raw PCM bytes per frame in this mode (160 samples of two bytes); modes 1 and
                    // 2 use 640 and 1280.
                    blocksize = (320);
                    break;
                case 1:
                    packetsize = NbCodec.NB_FRAME_SIZE[SbEncoder
                            .NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                    packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder
                            .WB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                    packetsize = (packetsize + 7) >> 3;
                    blocksize = (640);
                    break;
                case 2:
                    packetsize = NbCodec.NB_FRAME_SIZE[SbEncoder
                            .NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                    packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder
                            .WB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                    packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder
                            .UWB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                    packetsize = (packetsize + 7) >> 3;
                    blocksize = (1280);
                    break;
                default:
                    return 0;
                }
                if (n > packetsize && avail > blocksize) {
                    int packets = 0;
                    // First tries to skip using prebuf alone: with n=100, packetsize 20 and 1000
                    // pending bytes, min(5, 1000/320=3) gives 3 frames, so 960 raw bytes are
                    // dropped and 60 returned.
                    if (((packets = (int) Math.min(n / packetsize, (precount - prepos) / blocksize)) > 0)) {
                        prepos += packets * blocksize;
                        return packets * packetsize;
                    }
                    else {
                        // Otherwise all pending raw bytes are dropped and counted as skipped, and
                        // the rest of the frames is skipped from the wrapped stream.
                        packets = (int) Math.min(n / packetsize, avail / blocksize);
                        long skipped = precount - prepos;
                        precount = 0;
                        prepos = 0;
                        while (skipped < packets * blocksize) {
                            long temp;
                            // When the wrapped stream stops skipping, only a skipped total that
                            // lands on a frame boundary is reported, as whole packets; stopping
                            // mid-frame throws.
                            if ((temp = in.skip(packets * blocksize - skipped)) <= 0) {
                                if (skipped <= 0) {
                                    return 0;
                                }
                                else if (skipped % blocksize == 0) {
                                    return (skipped / blocksize) * packetsize;
                                }
                                else {
                                    throw new IOException(
                                            "Underlying inputstream not skipping data even though it is available");
                                }
                            }
                            else {
                                skipped += temp;
                            }
                        }
                        return packets * packetsize;
                    }
                }
            }
        }
        return super.skip(n);
    }

    public synchronized int available()
            throws IOException {
        super.available();
        // Starts from encoded bytes ready in buf and adds an estimate for unencoded bytes, both
        // pending in prebuf and available from the wrapped stream.
        int avail = count - pos;
        int unencoded = (precount - prepos) + in.available();
        // With VBR the packet size is unknown, so this adds a count per whole frame (one per frame
        // in mode 0, two in modes 1 and 2) rather than a byte size.
        if (encoder.getEncoder().getVbr()) {
            switch (mode) {
            case 0:
                return avail + (unencoded / 320);
            case 1:
                return avail + 2 * (unencoded / 640);
            case 2:
                return avail + 2 * (unencoded / 1280);
            default:
                return avail;
            }
        }
        else {
            int packetsize = 0;
            switch (mode) {
            case 0:
                packetsize = NbCodec.NB_FRAME_SIZE[NbEncoder
                        .NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                packetsize = (packetsize + 7) >> 3;
                // Constant bitrate adds whole frames times packet size: 1000 unencoded bytes with
                // a 20-byte packet add 3 × 20 = 60.
                avail += (unencoded / 320) * packetsize;
                break;
            case 1:
                packetsize = NbCodec.NB_FRAME_SIZE[SbEncoder
                        .NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder
                        .WB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                packetsize = (packetsize + 7) >> 3;
                avail += (unencoded / 640) * packetsize;
                break;
            case 2:
                packetsize = NbCodec.NB_FRAME_SIZE[SbEncoder
                        .NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder
                        .WB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder
                        .UWB_QUALITY_MAP[encoder.getEncoder().getMode()]];
                packetsize = (packetsize + 7) >> 3;
                avail += (unencoded / 1280) * packetsize;
                break;
            default:
                break;
            }
            return avail;
        }
    }

    public int totalRead(int inputSize) {
        inputSize = super.totalRead(inputSize);
        Encoder enc = encoder.getEncoder();
        // A fixed encoded size per frame only holds without VBR, VAD and DTX; otherwise -1 is
        // returned.
        if (!enc.getVbr() && !enc.getVad() && !enc.getDtx()) {
            // Rounds up, since fill() pads the last frame: 1000 bytes with frameSize 320 give 4
            // frames, and a 160-bit frame gives 4 × 20 = 80 bytes.
            int frames = (inputSize + frameSize - 1) / frameSize;
            return frames * ((enc.getEncodedFrameSize() + 7) >> 3);
        }
        else {
            return -1;
        }
    }

    /**
     * Skips n PCM samples by skipping whole encoded packets and returns the samples actually
     * skipped; with VBR it skips nothing and returns 0.
     */
    public int skipSamples(int n) throws IOException {
        if (encoder.getEncoder().getVbr()) {
            return 0;
        }
        int packetsize = 0;
        int blocksize = 0;
        switch (mode) {
        case 0:
            packetsize = NbCodec
                    .NB_FRAME_SIZE[NbEncoder.NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
            packetsize = (packetsize + 7) >> 3;
            // Here blocksize counts samples, not bytes, so it is half the value used in skip for
            // the same mode.
            blocksize = (160);
            break;
        case 1:
            packetsize = NbCodec.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
            packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[encoder.getEncoder().getMode()]];
            packetsize = (packetsize + 7) >> 3;
            blocksize = (320);
            break;
        case 2:
            packetsize = NbCodec.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[encoder.getEncoder().getMode()]];
            packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[encoder.getEncoder().getMode()]];
            packetsize += SbCodec.SB_FRAME_SIZE[SbEncoder.UWB_QUALITY_MAP[encoder.getEncoder().getMode()]];
            packetsize = (packetsize + 7) >> 3;
            blocksize = (640);
            break;
        default:
            break;
        }
        // Limits the skip to whole frames both reachable through available() and contained in n.
        int blocks = Math.min(available() / packetsize, n / blocksize);
        if (n <= 0) {
            return 0;
        }
        int toskip = blocks * packetsize;
        int skipped = 0;
        while (toskip > 0) {
            if ((skipped = (int) skip(toskip)) <= 0) {
                // When skip stops on a packet boundary, the samples skipped so far are returned:
                // blocks 5, blocksize 160 and 40 bytes left at packetsize 20 give 800 - 2 × 160 =
                // 480.
                if (toskip % packetsize == 0) {
                    return blocks * blocksize - toskip / packetsize *
                            blocksize;
                }
                if (skipped < 0) {
                    throw new EOFException("Reached end of file - skip() returned " + skipped);
                }
                else {
                    throw new IOException(
                            "The stream is now in a corrupt state because skip() refused to skip bytes");
                }
            }
            else {
                toskip -= skipped;
            }
        }
        return blocks * blocksize;
    }

    /**
     * Owned by this stream and set up once in the constructor with the mode, default quality,
     * sample rate and one channel.
     */
    private SpeexEncoder encoder;
    /**
     * Bytes of raw PCM per encoder frame.
     */
    private int frameSize;
    /**
     * Codec mode 0, 1 or 2 as chosen from the sample rate; it selects the frame-size tables and
     * block sizes in skip, available and skipSamples.
     */
    private int mode;
}

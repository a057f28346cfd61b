/*
 * Builds chains of audio stream filters that convert between encodings, sample rates, channel
 * counts and the two file formats 11 and 12, which buildHeader wraps in AU and WAV headers
 * respectively. A Properties table maps keys such as "ALAW_PCM_IS" to filter class names, and the
 * two private list builders search it for a direct route, a route through PCM, or a route through
 * GSM610. getFilterInputStream first reads the source header for file formats 11 and 12. It then
 * wraps the stream through InputStreamFactory, fills in an unknown output data size, and hands the
 * filter a freshly built output header. Static helpers snap any frequency to one of seven standard
 * rates and pick resampling multiples or low-pass coefficient tables for a rate pair.
 */
package com.cyvarel.media.filters;

import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatFactory;
import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.MediaConstants;
import com.cyvarel.media.MediaFormat;
import com.cyvarel.media.UnknownEncodingException;
import com.cyvarel.media.UnknownFileFormatException;
import com.cyvarel.media.dsp.audio.ConvolutionFilters;
import com.cyvarel.media.packing.au.ALawAuFileHeader;
import com.cyvarel.media.packing.au.AuFileHeader;
import com.cyvarel.media.packing.au.G721AuFileHeader;
import com.cyvarel.media.packing.au.MuLawAuFileHeader;
import com.cyvarel.media.packing.au.Pcm16AuFileHeader;
import com.cyvarel.media.packing.au.Pcm8AuFileHeader;
import com.cyvarel.media.packing.wav.ALawWavFileHeader;
import com.cyvarel.media.packing.wav.DviAdpcmWavFileHeader;
import com.cyvarel.media.packing.wav.G72xWavFileHeader;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;
import com.cyvarel.media.packing.wav.MsAdpcmWavFileHeader;
import com.cyvarel.media.packing.wav.MuLawWavFileHeader;
import com.cyvarel.media.packing.wav.PcmWavFileHeader;
import com.cyvarel.media.packing.wav.WavFileHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Implements MediaConstants only to inherit its constants; every conversion decision is driven by
 * the integer encoding and file format codes returned by AudioFormat.
 */
public class FilterFactory implements MediaConstants {

  /**
   * Name of the library file that the single-argument String constructor looks for inside the
   * given directory.
   */
  public static final String FILTERS_LIST_FILE = "filterslib.txt";

  /**
   * The row is the input-rate index and the column is the output-rate index, both from
   * getFrequencyIndex. For example, 8000 to 16000 reads row 0, column 2, giving 2.
   * getDownSamplingMultiple reads the same table with the indices swapped.
   */
  public static final int[][] UP_SAMPLING_MULTIPLES = {
      {0, 11, 2, 11, 4, 11, 6},
      {8, 0, 3, 2, 3, 4, 9},
      {0, 2, 0, 4, 2, 11, 3},
      {4, 0, 3, 0, 3, 2, 9},
      {0, 0, 0, 2, 0, 4, 3},
      {2, 0, 4, 0, 3, 0, 0},
      {0, 2, 0, 4, 2, 0, 0}
  };

  // filter library key prefix, indexed by encoding
  public static String[] formatInterpreter = new String[] {
    "",  //0
    "PCMBE",  //1
    "PCM",  //2
    "PCMFP", "4", "5", "6", "7", "8", "9",  //3-9
    "10", //10
    "ALAW",  //11
    "MULAW", //12
    "13", "14", "15", "16", //13-16
    "17", "18", "19", "20", //17-20
    "G721", //21
    "G722", //22
    "G723", //23
    "24", "25", "26", // 24-26
    "27", "28", "29", "30", //27-30
    "DVIADPCM", //31
    "MSADPCM", //32
    "33", "34", "35", "36", "37", "38", "39", "40", //33-40
    "GSM610WAV", //41
    "GSM610", //42
    "43", "44", "45", "46", "47", "48", "49", "50",  //43-50
    "MP3", //51
    "OGGVORBIS", //52
    "MSWMA", //53
    "54", "55", "56", "57", "58", "59", "60",  //54-60
    "G729", //61
    "SPEEX", //62
    "63", "64", "65", "66", "67", "68", "69", "70"  //63-70
  };

  /**
   * Maps library keys of the form IN_OUT_IS or IN_OUT_OS to filter class names. Every route lookup
   * reads from this table and nothing else.
   */
  private Properties property;

  public FilterFactory() {
    property = new Properties();
  }

  /**
   * The given table becomes the Properties defaults, so any key missing here is looked up in
   * defaultlib at lookup time rather than being copied in now.
   */
  public FilterFactory(Properties defaultlib) {
    property = new Properties(defaultlib);
  }

  /**
   * Chains to the no-argument constructor so the table exists before load. The finally block
   * closes the file even when load throws, and the exception still propagates to the caller.
   */
  public FilterFactory(File filterslib) throws IOException, FileNotFoundException{
    this();
    FileInputStream fis = new FileInputStream(filterslib);
    try {
      property.load(fis);
    }
    finally {
      fis.close();
    }
  }

  public FilterFactory(String path) throws IOException, FileNotFoundException{
    this(new File(path, FILTERS_LIST_FILE));
  }

  public FilterFactory(String path, String file) throws IOException, FileNotFoundException {
    this(new File(path, file));
  }

  public InputStreamFactory getInputStreamFactory(MediaFormat in, MediaFormat out)
      throws UnknownEncodingException {

    return getInputStreamFactory(in.getAudioFormat(), out.getAudioFormat());
  }

  /**
   * When rate and channels match, a single filter chain converts the encoding directly. Otherwise
   * the chain is split: prefilters bring the input to PCM (encoding 2), InputStreamFactory
   * resamples and remaps channels, and postfilters convert PCM to the output encoding.
   */
  public InputStreamFactory getInputStreamFactory(AudioFormat in, AudioFormat out)
      throws UnknownEncodingException {

    if (in.getSampleRate() == out.getSampleRate() &&
        in.getChannels() == out.getChannels()) {
      String[] filters = getInputStreamFilterList(in.getEncoding(), out.getEncoding());

      // 8 bit PCM is widened to 16 bit first
      if (in.getEncoding() == 2 &&
          in.getSampleSize() == 8) {
        int count = filters == null ? 0 : filters.length;
        String[] newfilters = new String[count + 1];
        if (filters != null) {
          System.arraycopy(filters, 0, newfilters, 1, count);
        }
        newfilters[0] =
            "com.cyvarel.media.filters.misc.Pcm8bit2Pcm16bitInputStream";
        filters = newfilters;
      }
      return new InputStreamFactory(filters, 0, in.getSampleRate());
    }
    else {
      String[] prefilters;

      // 8-bit PCM skips the library lookup because widening already yields PCM. For 16-bit PCM
      // input the lookup of 2 to 2 returns null, so no prefilter is used.
      if (in.getEncoding() == 2 &&
          in.getSampleSize() == 8) {
        prefilters = new String[1];
        prefilters[0] =
            "com.cyvarel.media.filters.misc.Pcm8bit2Pcm16bitInputStream";
      }
      else {
        prefilters = getInputStreamFilterList(in.getEncoding(), 2);
      }
      String[] postfilters = getInputStreamFilterList(2, out.getEncoding());
      // The last argument is the channel change, output minus input. Mono to stereo passes 1 and
      // stereo to mono passes -1.
      return new InputStreamFactory(prefilters, postfilters,
                                    in.getSampleRate(), out.getSampleRate(),
                                    out.getChannels() - in.getChannels());
    }
  }

  /**
   * Unlike the AudioFormat overload, this one writes the header-derived input format back into min
   * and the completed output format back into mout, so callers can read the real sizes afterwards.
   */
  public InputStream getFilterInputStream(MediaFormat min, MediaFormat mout, InputStream is)
    throws InstantiationException {

    AudioFormat in = min.getAudioFormat();
    AudioFormat out = mout.getAudioFormat();

    //if encoding, file format, sample rate and channels are the same return is
    if (in.getEncoding() == out.getEncoding() &&
        in.getFileFormat() == out.getFileFormat() &&
        in.getSampleRate() == out.getSampleRate() &&
        in.getChannels() == out.getChannels()) {
      return is;
    }

    try {
      // readHeader consumes the header bytes from is, so the filters see sample data only. The
      // parsed format then replaces the caller's description of the input.
      if (in.getFileFormat() == 11 ||
          in.getFileFormat() == 12) {
        in = readHeader(in.getFileFormat(), is);
        min.setAudioFormat(in);
      }

      InputStream filter;
      // A negative data size marks the output length as unknown. It is then taken from the
      // filter's totalRead for the input data size, and this only works when the factory returned
      // a MediaFilterInputStream.
      if((filter = getInputStreamFactory(in, out).getFilterInputStream(is)) instanceof MediaFilterInputStream &&
         out.getDataSize() < 0) {
        out = AudioFormatFactory.getAudioFormat(
          out.getFileFormat(), out.getEncoding(), out.getChannels(), out.getSampleRate(),
          ((MediaFilterInputStream)filter).totalRead(in.getDataSize()),
          out.getSampleSize(), out.getBlockSize(), out.getAvgBitRate());

        mout.setAudioFormat(out);
      }

      byte[] header;

      // The header is built from the possibly updated output format so it carries the computed
      // data size. buildHeader returns an empty array for file formats other than 11 and 12, so
      // nothing is inserted for them.
      if((header = buildHeader(out)).length > 0 &&
         filter instanceof MediaFilterInputStream) {
        ((MediaFilterInputStream)filter).insertData(header, true);
      }

      return filter;
    }
    catch (UnknownEncodingException e) {

      throw new InstantiationException("Necessary Filters not found in library");
    }
    catch (IOException e) {
      throw new InstantiationException("Could not read header from given InputStream");
    }
  }


  /**
   * Same steps as the MediaFormat overload, but the header-read input format and the completed
   * output format stay local and are not reported back to the caller.
   */
  public InputStream getFilterInputStream(AudioFormat in, AudioFormat out, InputStream is)
    throws InstantiationException {

    //if encoding, file format, sample rate and channels are the same return is
    if (in.getEncoding() == out.getEncoding() &&
        in.getFileFormat() == out.getFileFormat() &&
        in.getSampleRate() == out.getSampleRate() &&
        in.getChannels() == out.getChannels()) {
      return is;
    }


    try {
      if (in.getFileFormat() == 11 ||
          in.getFileFormat() == 12) {
        in = readHeader(in.getFileFormat(), is);
      }

      InputStream filter;
      if((filter = getInputStreamFactory(in, out).getFilterInputStream(is)) instanceof MediaFilterInputStream &&
         out.getDataSize() < 0) {

        // Only the data size changes; every other output field is passed through unchanged into
        // the rebuilt format.
        out = AudioFormatFactory.getAudioFormat(
          out.getFileFormat(), out.getEncoding(), out.getChannels(), out.getSampleRate(),
          ((MediaFilterInputStream)filter).totalRead(in.getDataSize()),
          out.getSampleSize(), out.getBlockSize(), out.getAvgBitRate());
      }

      byte[] header;
      if((header = buildHeader(out)).length > 0 &&
         filter instanceof MediaFilterInputStream) {
        ((MediaFilterInputStream)filter).insertData(header, true);
      }

      return filter;
    }
    catch (UnknownEncodingException e) {

      throw new InstantiationException("Necessary Filters not found in library");
    }
    catch (IOException e) {
      throw new InstantiationException("Could not read header from given InputStream");
    }

  }

  /**
   * Bypasses the library and instantiates the named filter class directly around is.
   */
  public InputStream getFilterInputStream(String classname, InputStream is)
      throws InstantiationException {

    return InputStreamFactory.getFilterInputStream(classname, is);
  }

  public InputStream getFilterInputStream(String classname, InputStream is, int size)
      throws InstantiationException {

    return InputStreamFactory.getFilterInputStream(classname, is, size);
  }

  public OutputStreamFactory getOutputStreamFactory(MediaFormat in, MediaFormat out)
      throws UnknownEncodingException{

    return getOutputStreamFactory(in.getAudioFormat(), out.getAudioFormat());
  }

  /**
   * Rate and channel count are not compared here. A matching encoding and file format therefore
   * yields a factory with a null filter list even when the rates differ.
   */
  public OutputStreamFactory getOutputStreamFactory(AudioFormat in, AudioFormat out)
      throws UnknownEncodingException{

    if (in.getEncoding() == out.getEncoding() &&
        in.getFileFormat() == out.getFileFormat()) {
      return new OutputStreamFactory(null);
    }
    else {
      return new OutputStreamFactory(getOutputStreamFilterList(in.getEncoding(),
          out.getEncoding()));
    }
  }

  public OutputStream getFilterOutputStream(MediaFormat in, MediaFormat out,
      OutputStream os) throws InstantiationException{

    return getFilterOutputStream(in.getAudioFormat(), out.getAudioFormat(), os);
  }

  public OutputStream getFilterOutputStream(AudioFormat in, AudioFormat out,
      OutputStream os) throws InstantiationException{

    try {
      return getOutputStreamFactory(in, out).getFilterOutputStream(os);
    }
    catch (UnknownEncodingException e) {
      throw new InstantiationException("Necessary Filters not found in library");
    }
  }

  public OutputStream getFilterOutputStream(String classname, OutputStream os)
    throws InstantiationException {

    return OutputStreamFactory.getFilterOutputStream(classname, os);
  }

  public OutputStream getFilterOutputStream(String classname, OutputStream os, int size)
    throws InstantiationException {

    return OutputStreamFactory.getFilterOutputStream(classname, os, size);
  }



  /**
   * Returns null for equal encodings. Otherwise it tries, in order, X_Y_IS, then X_PCM_IS with
   * PCM_Y_IS, then a GSM610 detour. Example: ALAW to MULAW tries ALAW_MULAW_IS first, then
   * ALAW_PCM_IS and PCM_MULAW_IS.
   */
  private String[] getInputStreamFilterList(int inEncoding, int outEncoding)
    throws UnknownEncodingException {

    if (inEncoding == outEncoding) {
      return null;
    }

    String in = formatInterpreter[inEncoding];
    String out = formatInterpreter[outEncoding];
    String codec, codec1, codec2;

    // X -> Y
    codec = in +"_"+ out +"_IS";
    codec = property.getProperty(codec);
    if (codec != null) {
      String[] filters = new String[1];
      filters[0] = codec;
      return filters;
    }

    // X -> PCM -> Y
    codec1 = in +"_PCM_IS";
    codec1 = property.getProperty(codec1);
    codec2 = "PCM_"+ out +"_IS";
    codec2 = property.getProperty(codec2);
    if (codec1 != null && codec2 != null) {
      String[] filters = new String[2];
      filters[0] = codec1;
      filters[1] = codec2;
      return filters;
    }

    // The GSM610 detour is tried only when exactly one PCM half was found. If X to PCM exists, the
    // chain goes X to PCM to GSM610 to Y. If only PCM to Y exists, it goes X to GSM610 to PCM to
    // Y. With neither half present, the method throws immediately.
    if (codec1 != null) {

      // X -> PCM -> GSM -> Y
      String codec3 = "PCM_GSM610_IS";
      codec3 = property.getProperty(codec3);
      String codec4 = "GSM610_"+ out +"_IS";
      codec4 = property.getProperty(codec4);
      if (codec3 != null && codec4 != null) {
        String[] filters = new String[3];
        filters[0] = codec1;
        filters[1] = codec3;
        filters[2] = codec4;
        return filters;
      }
    }
    else if (codec2 != null) {

      // X -> GSM -> PCM -> Y
      String codec3 = in +"_GSM610_IS";
      codec3 = property.getProperty(codec3);
      String codec4 = "GSM610_PCM_IS";
      codec4 = property.getProperty(codec4);
      if (codec3 != null && codec4 != null) {
        String[] filters = new String[3];
        filters[0] = codec3;
        filters[1] = codec4;
        filters[2] = codec2;
        return filters;
      }
    }

    throw new UnknownEncodingException("Necessary Filters not found in library");
  }

  /**
   * Uses the same search order as the input builder with _OS keys. Each list is stored in reverse,
   * the step producing the final encoding first and the step reading the source encoding last.
   */
  private String[] getOutputStreamFilterList(int inEncoding, int outEncoding)
    throws UnknownEncodingException {

    if (inEncoding == outEncoding) {
      return null;
    }

    String in = formatInterpreter[inEncoding];
    String out = formatInterpreter[outEncoding];
    String codec, codec1, codec2;

    // X -> Y
    codec = in +"_"+ out +"_OS";
    codec = property.getProperty(codec);
    if (codec != null) {
      String[] filters = new String[1];
      filters[0] = codec;
      return filters;
    }

    // X -> PCM -> Y
    codec1 = in +"_PCM_OS";
    codec1 = property.getProperty(codec1);
    codec2 = "PCM_"+ out +"_OS";
    codec2 = property.getProperty(codec2);
    if (codec1 != null && codec2 != null) {
      String[] filters = new String[2];
      filters[0] = codec2;
      filters[1] = codec1;
      return filters;
    }

    if (codec1 != null) {

      // X -> PCM -> GSM -> Y
      String codec3 = "PCM_GSM610_OS";
      codec3 = property.getProperty(codec3);
      String codec4 = "GSM610_"+ out +"_OS";
      codec4 = property.getProperty(codec4);
      if (codec3 != null && codec4 != null) {
        String[] filters = new String[3];
        filters[0] = codec4;
        filters[1] = codec3;
        filters[2] = codec1;
        return filters;
      }
    }
    else if (codec2 != null) {

      // X -> GSM -> PCM -> Y
      String codec3 = in +"_GSM610_OS";
      codec3 = property.getProperty(codec3);
      String codec4 = "GSM610_PCM_OS";
      codec4 = property.getProperty(codec4);
      if (codec3 != null && codec4 != null) {
        String[] filters = new String[3];
        filters[0] = codec2;
        filters[1] = codec4;
        filters[2] = codec3;
        return filters;
      }
    }

    throw new UnknownEncodingException("Necessary Filters not found in library");
  }

  /**
   * Both rates are snapped first, so getUpSamplingMultiple(44, 48000) reads row 5, column 6, which
   * is 0.
   */
  public static final int getUpSamplingMultiple(int inFreq, int outFreq) {
    return UP_SAMPLING_MULTIPLES[getFrequencyIndex(inFreq)][getFrequencyIndex(outFreq)];
  }

  /**
   * Swaps the indices: downsampling from A to B reads the entry for upsampling from B to A.
   */
  public static final int getDownSamplingMultiple(int inFreq, int outFreq) {
    return UP_SAMPLING_MULTIPLES[getFrequencyIndex(outFreq)][getFrequencyIndex(inFreq)];
  }

  /**
   * Returns null for equal rates and for any upward conversion. It also returns null for 48000 to
   * 44100, because the 44100 output rate has no case. Every other downward pair of the seven
   * standard rates gets a coefficient table.
   */
  public static final double[] getResamplingFilter(int inFreq, int outFreq) {

    inFreq = getFrequency(inFreq);
    outFreq = getFrequency(outFreq);

    if (outFreq >= inFreq) {
      return null;
    }
    else {

      switch (outFreq) {
        case 8000:
          switch (inFreq) {
            case 11025:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC36;
            case 16000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC25;
            case 22050:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC18;
            case 32000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC12;
            case 44100:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC09;
            case 48000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC08;
          }
          break;
        case 11025:
          switch (inFreq) {
            case 16000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC34;
            case 22050:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC25;
            case 32000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC16;
            case 44100:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC12;
            case 48000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC12;
          }
          break;
        case 16000:
          switch (inFreq) {
            case 22050:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC36;
            case 32000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC25;
            case 44100:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC18;
            case 48000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC16;
          }
          break;
        case 22050:
          switch (inFreq) {
            case 32000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC34;
            case 44100:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC25;
            case 48000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC25;
          }
          break;
        case 32000:
          switch (inFreq) {
            case 44100:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC36;
            case 48000:
              return ConvolutionFilters.HAMMING_WINDOWED_IDEAL_FILTER_FC36;
          }
          break;
      }
      return null;
    }
  }

  /**
   * Example: 44 becomes 44000, which falls in the 38050 to 46049 band and returns 44100. Zero and
   * negative inputs become at most 0 after scaling and return 8000.
   */
  public static final int getFrequency(int freq) {

    // values below 100 are taken as kHz
    if (freq < 100) {
      // The upper band limits are not exact midpoints between neighbouring rates, so values near a
      // boundary are assigned by these limits only.
      freq *= 1000;
    }

    if (freq < 9512) {
      return 8000;
    }
    else if (freq < 13512) {
      return 11025;
    }
    else if (freq < 19025) {
      return 16000;
    }
    else if (freq < 27025) {
      return 22050;
    }
    else if (freq < 38050) {
      return 32000;
    }
    else if (freq < 46050) {
      return 44100;
    }
    else {
      return 48000;
    }
  }

  public static final int getFrequencyIndex(int freq) {

    // getFrequency only ever returns the seven listed rates, so the default branch is never taken.
    switch (getFrequency(freq)) {
      case 8000:
        return 0;
      case 11025:
        return 1;
      case 16000:
        return 2;
      case 22050:
        return 3;
      case 32000:
        return 4;
      case 44100:
        return 5;
      case 48000:
        return 6;
      default:
        return 0;
    }
  }

  /**
   * Looks up the format descriptor by index in MediaFormat.FILE_FORMATS and parses the header from
   * the stream. Both parse exceptions become IOException so the caller reports them as a header
   * read failure.
   */
  private AudioFormat readHeader(int format, InputStream is)
    throws IOException {
    try {
      return AudioFormatFactory.getAudioFormat(
        MediaFormat.FILE_FORMATS[format], is);
    }
    catch (UnknownFileFormatException e) {
      throw new IOException("Error reading header: Unknown File Format");
    }
    catch (BadFileFormatException e) {
      throw new IOException("Error reading header: Bad File Format");
    }
  }

  /**
   * Any negative field is replaced by a default: data size 0, rate 8000, channels 1. File format
   * 11 produces AU headers and 12 produces WAV headers.
   */
  private byte[] buildHeader(AudioFormat af) {
    switch(af.getFileFormat()) {
      case 11:
        switch(af.getEncoding()) {
          case 12:
            return new MuLawAuFileHeader(
              af.getDataSize() < 0 ? 0 : af.getDataSize(),
              af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
              af.getChannels() < 0 ? 1 : af.getChannels(),
              "").getBytes();

          // Encoding 1 is the table's PCMBE. Sizes other than 16 or 8 fall back to the generic AU
          // header with -1 as its second argument.
          case 1:
            if (af.getSampleSize() == 16) {
              return new Pcm16AuFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels(),
                "").getBytes();
            }
            else if (af.getSampleSize() == 8) {
              return new Pcm8AuFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels(),
                "").getBytes();
            }
            else {
              return new AuFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                -1,
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels(),
                "").getBytes();
            }
          case 11:
            return new ALawAuFileHeader(
              af.getDataSize() < 0 ? 0 : af.getDataSize(),
              af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
              af.getChannels() < 0 ? 1 : af.getChannels(),
              "").getBytes();
          case 21:
            return new G721AuFileHeader(
              af.getDataSize() < 0 ? 0 : af.getDataSize(),
              af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
              af.getChannels() < 0 ? 1 : af.getChannels(),
              "").getBytes();
          default:
            return new AuFileHeader(
              af.getDataSize() < 0 ? 0 : af.getDataSize(),
              -1,
              af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
              af.getChannels() < 0 ? 1 : af.getChannels(),
              "").getBytes();
        }

      // WAV headers are serialised through writeChunk into an in-memory buffer instead of being
      // returned directly by getBytes.
      case 12:
        ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
        try {
          switch(af.getEncoding()) {
            case 2:
              new PcmWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleSize() < 0 ? 16 : af.getSampleSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels()).writeChunk(baos);
              break;

            case 11:
              new ALawWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels()).writeChunk(baos);
              break;

            case 12:
              new MuLawWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels()).writeChunk(baos);
              break;

            // The three G72x encodings, 21, 23 and 22, share one header class and differ only in
            // the default sample size used when none is given: 4, 5 and 8 respectively.
            case 21:
              new G72xWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleSize() < 0 ? 4 : af.getSampleSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels(),
                af.getBlockSize()).writeChunk(baos);
              break;

            case 23:
              new G72xWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleSize() < 0 ? 5 : af.getSampleSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels(),
                af.getBlockSize()).writeChunk(baos);
              break;

            case 22:
              new G72xWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleSize() < 0 ? 8 : af.getSampleSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels(),
                af.getBlockSize()).writeChunk(baos);
              break;

            // The data size is divided by 65 before the header is built, for example 6500 becomes
            // 100. Channels are not passed to this header.
            case 41:
              new GsmWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize() / 65,
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate()).writeChunk(baos);
              break;

            case 31:
              new DviAdpcmWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleSize() < 0 ? 4 : af.getSampleSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels(),
                af.getBlockSize()).writeChunk(baos);
              break;

            case 32:
              new MsAdpcmWavFileHeader(
                af.getDataSize() < 0 ? 0 : af.getDataSize(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getChannels() < 0 ? 1 : af.getChannels(),
                af.getBlockSize()).writeChunk(baos);
              break;

            // Unlisted encodings get the generic WAV header, with 0 as its first argument and the
            // number of samples included. A negative sample size becomes 0 here rather than a
            // codec default.
            default:
              new WavFileHeader(
                0,
                af.getChannels() < 0 ? 1 : af.getChannels(),
                af.getSampleRate() < 0 ? 8000 : af.getSampleRate(),
                af.getSampleSize() < 0 ? 0 : af.getSampleSize(),
                af.getNumberOfSamples() < 0 ? 0 : af.getNumberOfSamples(),
                af.getDataSize() < 0 ? 0 : af.getDataSize()
                ).writeChunk(baos);
          }

          return baos.toByteArray();
        }
        catch (IOException e) {
          return baos.toByteArray();
        }

      // Formats other than 11 and 12 have no header, and the empty array tells
      // getFilterInputStream to insert nothing.
      default:
        return new byte[0];
    }
  }
}

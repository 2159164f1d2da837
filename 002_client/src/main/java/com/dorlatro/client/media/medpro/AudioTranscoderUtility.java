package com.dorlatro.client.media.medpro;

import com.dorlatro.client.media.spi.ClientAudioFormats;
import com.dorlatro.client.media.spi.ClientFileFormatType;
import com.dorlatro.medpro.AudioFormats;
import com.dorlatro.medpro.MediaException;
import com.dorlatro.medpro.PcmAudioFormats;
import com.dorlatro.sampled.spi.FileFormatType;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.tritonus.share.sampled.AudioFileTypes;
import org.xiph.speex.spi.SpeexEncoding;
import org.xiph.speex.spi.SpeexFileFormatType;

/**
 * Maps the VR media encodings and file types onto Java Sound audio formats
 * and file types.
 * 
 * If a file and media type cannot be mapped to a format this class will throw a
 * media exception.
 * 
 * This class will return file types / audio formats suitable for writing.
 * 
 */
public class AudioTranscoderUtility {

  /**
   * Return the AudioFormat associated with the VR supported encodings.
   * 
   * @param mediaType
   *          mediaType to return AudioFormat for.
   * @return format.
   * @throws MediaException
   *           if we do not support the passed mediaType.
   */
  public static AudioFormat getEncodeAudioFormat(
      final MediaEncodingType mediaType) throws MediaException {

    AudioFormat af = null;
    // Gives formats for writing; TRCSPX falls through to Speex, and HQVQ and AMBE cannot be
    // written.
    switch (mediaType) {
    case PCM:
      af = PcmAudioFormats.NB_MONO;
      break;
    case PCM_DUPLEX:
      af = PcmAudioFormats.NB_STEREO;
      break;
    case G711ALAW:
      af = AudioFormats.ALAW_FORMAT;
      break;
    case G711ALAW_DUPLEX:
      af = AudioFormats.ALAW_DUPLEX_FORMAT;
      break;
    case G711ULAW:
      af = AudioFormats.ULAW_FORMAT;
      break;
    case G711ULAW_DUPLEX:
      af = AudioFormats.ULAW_DUPLEX_FORMAT;
      break;
    case MPEG1L3:
      af = ClientAudioFormats.MPEG1L3_FORMAT;
      break;
    case MPEG1L3_DUPLEX:
      af = ClientAudioFormats.MPEG1L3_DUPLEX_FORMAT;
      break;
    case TRCSPX:
      // TRCSPX in core means Speex
    case SPEEX:
      af = ClientAudioFormats.SPEEX_FORMAT;
      break;
    case SPEEX_DUPLEX:
      af = ClientAudioFormats.SPEEX_DUPLEX_FORMAT;
      break;
    case HQVQ:
    case AMBE_34:
    case AMBE_34_DUPLEX:
      throw new MediaException("error.media.unsupported.format");
    default:
      throw new MediaException("error.media.unsupported.format");
    }
    return af;
  }

  /**
   * Return the AudioFormat suitable for decoding files in the VR supported
   * encodings.
   * 
   * @param mediaType
   *          mediaType to return AudioFormat for.
   * @return format.
   * @throws MediaException
   *           if we do not support the passed mediaType.
   */
  public static AudioFormat getDecodeAudioFormat(
      final MediaEncodingType mediaType) throws MediaException {

    AudioFormat af = null;
    // Gives formats for reading. MPEG1L3 and Speex throw here, so callers must read those formats
    // from the file header instead.
    switch (mediaType) {
    case PCM:
      af = PcmAudioFormats.NB_MONO;
      break;
    case PCM_DUPLEX:
      af = PcmAudioFormats.NB_STEREO;
      break;
    case G711ALAW:
      af = AudioFormats.ALAW_FORMAT;
      break;
    case G711ALAW_DUPLEX:
      af = AudioFormats.ALAW_DUPLEX_FORMAT;
      break;
    case G711ULAW:
      af = AudioFormats.ULAW_FORMAT;
      break;
    case G711ULAW_DUPLEX:
      af = AudioFormats.ULAW_DUPLEX_FORMAT;
      break;
    case MPEG1L3:
      // MPEG1L3 is read natively from files
      // and is not generally "decoded"
      // into an AudioFormat.
    case MPEG1L3_DUPLEX:
    case SPEEX:
      // Speex is read natively from files
      // and is not generally "decoded"
      // into an AudioFormat
    case SPEEX_DUPLEX:
      throw new MediaException("error.media.unsupported.format");
    // For reading, TRCSPX has its own format, unlike getEncodeAudioFormat, which maps it to Speex.
    case TRCSPX:
      af = AudioFormats.TRCSPX_FORMAT;
      break;
    case HQVQ:
      af = AudioFormats.HQVQ_FORMAT;
      break;
    case AMBE_34:
      af = AudioFormats.AMBE_34_FORMAT;
      break;
    case AMBE_34_DUPLEX:
      af = AudioFormats.AMBE_34_DUPLEX_FORMAT;
      break;
    default:
      throw new MediaException("error.media.unsupported.format");
    }
    return af;
  }

  /**
   * Return the audioformat for the passed file.
   * 
   * @param audioFile
   *          file to find audioformat for.
   * @return format.
   * @throws MediaException
   *           if file is not supported, does not exist or cannot be read.
   */
  public static AudioFormat getFileAudioFormat(final File audioFile)
      throws MediaException {

    AudioFormat af = null;

    AudioInputStream ais = null;
    try {
      // Only the header is needed; the stream is closed in finally and a close failure is ignored
      // once the format is known.
      ais = AudioSystem.getAudioInputStream(audioFile);
      af = ais.getFormat();
    } catch (IOException e) {
      throw new MediaException("error.media.bad.file", new String[] { e
          .getLocalizedMessage() }, e);
    } catch (UnsupportedAudioFileException e) {
      throw new MediaException("error.media.unsupported.file", e);
    } finally {
      if (ais != null) {
        try {
          ais.close();
        } catch (IOException e) {
          // ignored, the format has already been read
        }
      }
    }
    return af;
  }

  /**
   * Return the MediaEncodingType type for the passed AudioFormat.
   * 
   * @param af
   *          AudioFormat to determine MediaEncodingType type for.
   * @return the MediaEncodingType type.
   * @throws MediaException
   *           if encoding type cannot be determined.
   */
  public static MediaEncodingType getMediaEncodingType(final AudioFormat af)
      throws MediaException {
    MediaEncodingType met = null;
    // Order matters: the first format that matches wins, so the exact TRCSPX format is tried
    // before the general Speex formats.
    if (af.matches(AudioFormats.ALAW_FORMAT)) {
      met = MediaEncodingType.G711ALAW;
    } else if (af.matches(AudioFormats.ALAW_DUPLEX_FORMAT)) {
      met = MediaEncodingType.G711ALAW_DUPLEX;
    } else if (af.matches(AudioFormats.ULAW_FORMAT)) {
      met = MediaEncodingType.G711ULAW;
    } else if (af.matches(AudioFormats.ULAW_DUPLEX_FORMAT)) {
      met = MediaEncodingType.G711ULAW_DUPLEX;
    } else if (af.matches(AudioFormats.HQVQ_FORMAT)) {
      met = MediaEncodingType.HQVQ;
    } else if (af.matches(AudioFormats.TRCSPX_FORMAT)) {
      // we currently store this as Speex
      met = MediaEncodingType.TRCSPX;
    } else if (af.matches(ClientAudioFormats.SPEEX_FORMAT)) {
      met = MediaEncodingType.SPEEX;
    } else if (af.matches(ClientAudioFormats.SPEEX_DUPLEX_FORMAT)) {
      met = MediaEncodingType.SPEEX_DUPLEX;
    } else if (af.matches(new AudioFormat(8000f, 16, 1, true, af.isBigEndian()))) {
      // 8 kHz 16-bit PCM of either byte order: AU and AIFC hold it big-endian
      met = MediaEncodingType.PCM;
    } else if (af.matches(new AudioFormat(8000f, 16, 2, true, af.isBigEndian()))) {
      met = MediaEncodingType.PCM_DUPLEX;
    } else if (af.matches(ClientAudioFormats.MPEG1L3_FORMAT)) {
      met = MediaEncodingType.MPEG1L3;
    } else if (af.matches(ClientAudioFormats.MPEG1L3_DUPLEX_FORMAT)) {
      met = MediaEncodingType.MPEG1L3_DUPLEX;
    } else if (af.matches(AudioFormats.AMBE_34_FORMAT)) {
      met = MediaEncodingType.AMBE_34;
    } else if (af.matches(AudioFormats.AMBE_34_DUPLEX_FORMAT)) {
      met = MediaEncodingType.AMBE_34_DUPLEX;
    } else if (af.matches(ClientAudioFormats.SKYREC_FORMAT)) {
      // SKYREC audio is reported as single-channel A-law.
      met = MediaEncodingType.G711ALAW;
    }
    if (met == null) {
      // Fallback by encoding alone, used when no exact format matched: one channel gives the mono
      // type and any other count gives the duplex type.
      if (af.getEncoding().equals(ClientAudioFormats.MPEG2DOT5L3_ENCODING)) {
        // This may also be duplex MPEG1L3
        met = (af.getChannels() == 1) ? MediaEncodingType.MPEG1L3
            : MediaEncodingType.MPEG1L3_DUPLEX;
      } else if (af.getEncoding().equals(SpeexEncoding.SPEEX)) {
        // Speex encoding but not clearly one of the others.
        // This would include TRCSPX, which is basically encoded in this way.
        met = (af.getChannels() == 1) ? MediaEncodingType.SPEEX
            : MediaEncodingType.SPEEX_DUPLEX;
      }
    }

    // Anything left unmatched is rejected rather than returned as null.
    if (met == null) {
      throw new MediaException("error.media.unsupported.format");
    }
    return met;
  }

  /**
   * Return the AudioFileType type for the passedfile.
   * 
   * @param audioFile
   *          file to return type for.
   * @return file type.
   * @throws MediaException
   *           if type is unsupported.
   */
  public static AudioFileFormat.Type getFileFormatType(final File audioFile)
      throws MediaException {

    String fileName = audioFile.getAbsolutePath();
    // The extension is whatever follows the last dot in the absolute path. With no dot the whole
    // path is used; it matches no case and throws.
    String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
    AudioFileFormat.Type fileFormatType = null;

    // Matching ignores case, so "MP3" and "mp3" give the same type.
    if (fileExt.compareToIgnoreCase("mp3") == 0) {
      fileFormatType = AudioFileTypes.getType("MP3", "mp3");

    } else if (fileExt.compareToIgnoreCase("wav") == 0) {
      fileFormatType = AudioFileFormat.Type.WAVE;

    } else if (fileExt.compareToIgnoreCase("spx") == 0) {
      fileFormatType = SpeexFileFormatType.SPEEX;

    } else if (fileExt.compareToIgnoreCase("aiff") == 0) {
      fileFormatType = AudioFileFormat.Type.AIFF;
    } else if (fileExt.compareToIgnoreCase("aifc") == 0) {
      fileFormatType = AudioFileFormat.Type.AIFC;

    } else if (fileExt.compareToIgnoreCase("au") == 0) {
      fileFormatType = AudioFileFormat.Type.AU;

    } else if (fileExt.compareToIgnoreCase("alaw") == 0) {
      fileFormatType = FileFormatType.ALAW;

    } else if (fileExt.compareToIgnoreCase("ulaw") == 0) {
      fileFormatType = FileFormatType.ULAW;

    } else if (fileExt.compareToIgnoreCase("trc") == 0) {
      fileFormatType = FileFormatType.TRC;

    } else if (fileExt.compareToIgnoreCase("trcx") == 0) {
      fileFormatType = FileFormatType.TRCX;

    } else if (fileExt.compareToIgnoreCase("skyrec") == 0) {
      fileFormatType = ClientFileFormatType.SKYREC;

    } else {
      throw new MediaException("error.media.unsupported.file");
    }
    return fileFormatType;
  }
}

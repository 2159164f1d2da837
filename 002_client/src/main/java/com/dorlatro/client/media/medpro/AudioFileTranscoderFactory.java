package com.dorlatro.client.media.medpro;

import com.dorlatro.medpro.MediaException;

import java.io.File;

import javax.sound.sampled.AudioFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will return an object that can be used to transcode between VR
 * supported audio formats.
 * 
 */
public class AudioFileTranscoderFactory {

  /** Logger. */
  private static Logger logger = LoggerFactory
      .getLogger(AudioFileTranscoder.class);

  /** Singleton instance. */
  private static AudioFileTranscoderFactory instance = new AudioFileTranscoderFactory();

  /**
   * Constructor which is private since singleton.
   */
  private AudioFileTranscoderFactory() {
  }

  /**
   * Return singleton instance.
   * 
   * @return instance.
   */
  public static AudioFileTranscoderFactory getInstance() {
    return instance;
  }

  /**
   * Return a transcoder to move between the specified formats &amp; files.
   * 
   * @param fromFile
   *          source audio file.
   * @param fromFormat
   *          source media type.
   * @param toFile
   *          destination audio file.
   * @param toFormat
   *          destination media type.
   * @return a transcoder capable of performing the requested conversion.
   * @throws MediaException
   *           if the conversion cannot be performed with this implementation of
   *           the transcoder.
   */
  public AudioFileTranscoder getAudioFileTranscoder(final File fromFile,
      final MediaEncodingType fromFormat, final File toFile,
      final MediaEncodingType toFormat) throws MediaException {

    // Both file types must resolve before anything else is checked, so an unrecognised file
    // extension fails with the file error rather than a conversion error.
    MediaFileType fromFileType = MediaUtility.getMediaFileType(fromFile);
    MediaFileType toFileType = MediaUtility.getMediaFileType(toFile);
    if ((fromFileType == null) || (toFileType == null)) {
      throw new MediaException("error.media.unsupported.file");
    }

    // TRCSPX is speex in VR core
    MediaEncodingType toFormatToUse = toFormat;
    // Only the target is remapped: TRCSPX is written as Speex, so the supported-conversion check
    // and the encode format both see SPEEX.
    if (toFormat == MediaEncodingType.TRCSPX) {
      toFormatToUse = MediaEncodingType.SPEEX;
    }

    // If we can, check that implementation supports conversion.
    if (fromFormat != null) {
      // With no source encoding given the check is skipped, and the real format is later read from
      // the file itself.
      if (!MediaUtility.isConversionSupported(fromFormat, fromFileType,
          toFormatToUse, toFileType)) {
        logger.warn("Conversion not possible: (" + fromFileType + " "
            + fromFormat + ") to (" + toFileType + " " + toFormatToUse + ")");
        throw new MediaException("error.media.unsupported.conversion");
      }
    }

    // We can be certain about some formats.
    AudioFormat fromAudioFormat = null;
    // These encodings, and an unknown source, take their format from the file header, because
    // getDecodeAudioFormat throws for MPEG1L3 and Speex and gives PCM little-endian only.
    if ((fromFormat == null) || (fromFormat == MediaEncodingType.PCM)
        || (fromFormat == MediaEncodingType.PCM_DUPLEX) || (fromFormat == MediaEncodingType.MPEG1L3)
        || (fromFormat == MediaEncodingType.MPEG1L3_DUPLEX)
        || (fromFormat == MediaEncodingType.SPEEX)
        || (fromFormat == MediaEncodingType.SPEEX_DUPLEX)) {
      fromAudioFormat = AudioTranscoderUtility.getFileAudioFormat(fromFile);
    } else {
      // Every other encoding uses the fixed decode format for that type, which need not match the
      // file header.
      fromAudioFormat = AudioTranscoderUtility.getDecodeAudioFormat(fromFormat);
    }
    AudioFormat toAudioFormat = AudioTranscoderUtility
        .getEncodeAudioFormat(toFormatToUse);

    return new AudioFileTranscoder(fromFile, fromAudioFormat, toFile,
        toAudioFormat);
  }

  /**
   * Return a transcoder to convert a VR audio file to another format.
   * 
   * @param fromFile
   *          source audio file.
   * @param toFile
   *          destination audio file.
   * @param toFormat
   *          destination audio format.
   * @return a transcoder to convert the file to the specified format.
   * @throws MediaException
   *           if conversion not supported by implementation.
   */
  public AudioFileTranscoder getAudioFileTranscoder(final File fromFile,
      final File toFile, final MediaEncodingType toFormat)
      throws MediaException {

    // Opens and reads the file header, so a missing or unreadable source fails here with a
    // MediaException.
    AudioFormat fromAf = AudioTranscoderUtility.getFileAudioFormat(fromFile);
    MediaEncodingType fromFormat = null;
    try {
      // The encoding is derived from the header so the four-argument overload can run its
      // supported-conversion check with a known source type.
      fromFormat = AudioTranscoderUtility.getMediaEncodingType(fromAf);
    } catch (MediaException e) {
      logger.warn("Unknown format " + fromAf.toString() + "in file " + fromFile);
      throw e;
    }
    return getAudioFileTranscoder(fromFile, fromFormat, toFile, toFormat);
  }
}

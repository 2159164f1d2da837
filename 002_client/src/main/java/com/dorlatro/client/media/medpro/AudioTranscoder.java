package com.dorlatro.client.media.medpro;

import com.dorlatro.medpro.MediaException;
import com.dorlatro.medpro.PcmAudioFormats;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will perform transcoding, directly where possible and otherwise
 * via 8khz PCM.
 * 
 */
public abstract class AudioTranscoder {

  /** Logger. */
  private static Logger logger = LoggerFactory
      .getLogger(AudioTranscoder.class);

  /** File to write data to. */
  protected File toFile;

  /** AudioFormat to write as. */
  protected AudioFormat toAudioFormat;

  /**
   * Return an AudioFormat describing the source audio.
   * 
   * @return the source AudioFormat.
   * @throws MediaException
   *           on failure.
   */
  protected abstract AudioFormat getFromAudioFormat() throws MediaException;

  /**
   * Return an AudioInputStream over the source audio.
   * 
   * @return the audio input stream.
   * @throws MediaException
   *           on failure.
   */
  protected abstract AudioInputStream getFromAudioInputStream()
      throws MediaException;

  /**
   * Constructor.
   * 
   * @param toFile
   *          File to write to, cannot be null.
   * @param toAudioFormat
   *          AudioFormat to write, cannot be null.
   */
  public AudioTranscoder(final File toFile, final AudioFormat toAudioFormat) {

    if (toFile == null) {
      throw new IllegalArgumentException("Specify target audio file");
    }
    if (toAudioFormat == null) {
      throw new IllegalArgumentException("Specify target audio format");
    }
    this.toFile = toFile;
    this.toAudioFormat = toAudioFormat;
  }

  /**
   * Return whether convertion is supported. Try to be able to convert to 8khz
   * PCM a peak at source, then if that is ok then also 8khz PCM to target.
   * 
   * @return true if conversion supported.
   */
  public boolean isConversionSupported() {

    AudioFormat fromAudioFormat = null;
    try {
      fromAudioFormat = getFromAudioFormat();
    } catch (MediaException e) {
      logger.error("Cannot determine source audio format", e);
      return false;
    }
    // AudioSystem takes the target first and the source second.
    boolean isSupported = AudioSystem.isConversionSupported(toAudioFormat,
        fromAudioFormat);
    if (!isSupported) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot transcode directly: " + fromAudioFormat + " -> "
            + toAudioFormat);
      }

      // If source is n-channel, target 8khz PCM (n-channel).
      AudioFormat pcmFormat;
      // Anything that is not one channel is treated as two: three or more channels still choose
      // the stereo PCM format.
      if (fromAudioFormat.getChannels() == 1) {
        pcmFormat = PcmAudioFormats.NB_MONO;
      } else { // ASSUME 2 CHANNELS
        pcmFormat = PcmAudioFormats.NB_STEREO;
      }

      // Check we can read source audio as this PCM.
      isSupported = AudioSystem.isConversionSupported(pcmFormat,
          fromAudioFormat);
      if (logger.isDebugEnabled()) {
        if (isSupported) {
          logger.debug("Ok to convert via PCM: " + fromAudioFormat + " -> "
              + pcmFormat);
        } else {
          logger.debug("Cannot convert via PCM: " + fromAudioFormat + " -> "
              + pcmFormat);
        }
      }

      // If so check we can write as target.
      if (isSupported) {
        // The PCM channel count for the second hop follows the target, so mono to stereo is
        // checked as stereo PCM to target.
        if (toAudioFormat.getChannels() == 1) {
          pcmFormat = PcmAudioFormats.NB_MONO;
        } else { // ASSUME 2 CHANNELS
          pcmFormat = PcmAudioFormats.NB_STEREO;
        }

        isSupported = AudioSystem
            .isConversionSupported(toAudioFormat, pcmFormat);
        if (logger.isDebugEnabled()) {
          if (isSupported) {
            logger.debug("Ok to convert via PCM: " + pcmFormat + " -> "
                + toAudioFormat);
          } else {
            logger.debug("Cannot convert via PCM: " + pcmFormat + " -> "
                + toAudioFormat);
          }
        }
      }
    }
    return isSupported;
  }

  /**
   * Transcode the data.
   * 
   * @return the number of bytes written.
   * @throws MediaException
   *           on failure.
   */
  public long transcode() throws MediaException {

    // Make sure we can convert.
    AudioFormat fromAudioFormat = getFromAudioFormat();
    // Fails before any stream is opened, so a refused conversion leaves nothing to close and
    // writes nothing.
    if (!isConversionSupported()) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot transcode: " + fromAudioFormat + " -> "
            + toAudioFormat);
      }
      throw new MediaException("error.media.unsupported.conversion");
    }

    long written = 0;
    AudioInputStream fromAis = getFromAudioInputStream();
    // Decided again here with the same test isConversionSupported used first, so the route taken
    // matches the one checked.
    boolean isDirectConversionSupported = AudioSystem.isConversionSupported(
        toAudioFormat, fromAudioFormat);
    if (logger.isDebugEnabled()) {
      logger.debug("Direct conversion? -> " + isDirectConversionSupported);
    }

    // Open streams.
    AudioInputStream toAis = null;
    try {
      // Convert directly ...
      if (isDirectConversionSupported) {

        toAis = AudioSystem.getAudioInputStream(toAudioFormat, fromAis);
      } else {
        // If not convert source to PCM first

        // If source is 1-channel, target PCM is 8khz PCM (1-channel).
        AudioFormat pcmFormat;
        // The first hop keeps the source channel count; any change of channel count is done as a
        // separate PCM to PCM step.
        if (fromAudioFormat.getChannels() == 1) {
          pcmFormat = PcmAudioFormats.NB_MONO;
        } else { // ASSUME 2 CHANNELS
          pcmFormat = PcmAudioFormats.NB_STEREO;
        }
        AudioInputStream pcmAis = AudioSystem.getAudioInputStream(pcmFormat,
            fromAis);

        // Channel conversion may also need to be done.
        if (fromAudioFormat.getChannels() != toAudioFormat.getChannels()) {
          if (logger.isDebugEnabled()) {
            logger.debug("Using channel conversion stream");
          }

          // Convert PCM to target channels.
          if (toAudioFormat.getChannels() == 1) {
            pcmFormat = PcmAudioFormats.NB_MONO;
          } else { // ASSUME 2 CHANNELS
            pcmFormat = PcmAudioFormats.NB_STEREO;
          }
          // PCM to PCM channel conversion, for example stereo 8 kHz PCM to mono 8 kHz PCM, done
          // before the final encode.
          AudioInputStream chAis = AudioSystem.getAudioInputStream(pcmFormat,
              pcmAis);
          // ... and convert to target.
          toAis = AudioSystem.getAudioInputStream(toAudioFormat, chAis);
        } else {
          // ... and convert to target.
          toAis = AudioSystem.getAudioInputStream(toAudioFormat, pcmAis);
        }
      }

      // write
      written = AudioSystem.write(toAis, AudioTranscoderUtility
          .getFileFormatType(toFile), toFile);
    } catch (IOException e) {
      throw new MediaException("error.media.bad.file", new String[] { e
          .getLocalizedMessage() }, e);
    } catch (IllegalArgumentException e) {
      // AudioSystem signals unsupported stream conversions with IllegalArgumentException; it is
      // mapped to a media error.
      throw new MediaException("error.media.unsupported.format", e);
    } finally {
      // Close streams.
      if (toAis != null) {
        try {
          toAis.close();
        } catch (IOException e) {
          logger.warn("Failed to close destination audio stream", e);
        }
      }
      // The source stream is always closed, even when the converted stream was never created.
      try {
        fromAis.close();
      } catch (IOException e) {
        logger.warn("Failed to close source audio stream", e);
      }
    }

    // Stays 0 if write is never reached.
    return written;
  }
}

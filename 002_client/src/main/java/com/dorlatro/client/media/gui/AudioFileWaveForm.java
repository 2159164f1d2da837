package com.dorlatro.client.media.gui;

import com.dorlatro.medpro.MediaException;
import com.dorlatro.medpro.PcmAudioFormats;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds wave form segments for an audio file. A background thread first caches the samples to a
 * temporary file, and the segments are then computed from that cache for the current view port
 * size and time range. Listeners are told of each segment, of resets and of completion.
 */
public class AudioFileWaveForm extends AudioWaveForm {

  private static Logger logger = LoggerFactory.getLogger(AudioFileWaveForm.class); // NOSONAR

  /**
   * Audio file to process.
   */
  private File audioFile;

  /**
   * Temporary working file for cached audio samples.
   */
  private File samplesFile;

  /**
   * Number of audio samples.
   */
  private long audioSampleCnt;

  /**
   * Number of audio channels.
   */
  private int audioChannelCnt;

  /**
   * Size of rectangle to render wave form onto.
   */
  private Dimension viewPortDim;

  /**
   * Start time of the view port in milliseconds.
   */
  private long viewPortStartTime;

  /**
   * End time of the view port in milliseconds.
   */
  private long viewPortEndTime;

  /**
   * Segments of wave form shape.
   */
  private AudioWaveFormSegment[] waveFormSegments;

  /**
   * Segments of grid lines.
   */
  private AudioWaveFormGridSegment[] gridSegments;

  /**
   * Thread to cache audio samples.
   */
  private Thread cachingThread;

  /**
   * Thread to create wave form segments.
   */
  private Thread segmentsThread;

  /**
   * True if in the process of discarding existing wave form segments.
   */
  private boolean endProcessing;

  /**
   * Semaphore to lock changes to the wave form segments.
   */
  private Semaphore cachingSemaphore;

  /**
   * Runs once per instance. When caching ends, with or without an error, it releases the only
   * permit of cachingSemaphore. Until then the setters cannot acquire it and only store their
   * values. Segments are started here only if a view port size was set before caching finished.
   */
  private class CachingThread extends Thread {
    public void run() {
      boolean cached = false;
      try {
        cacheSamples();
        cached = true;
      } catch (MediaException e) {
        logger.error("Cannot cache waveform samples", e);
        // Stops further processing so no segments are built from a partial cache, and tells
        // listeners the wave form is complete because no segments thread will run to do it.
        endProcessing = true;
        for (AudioWaveFormListener l : listenerList) {
          l.handleAudioWaveFormCompleted();
        }
      }
      // Locked against the setters, so a size they store while caching ends is not missed; the
      // permit goes first, so the duration is known when the segments tell they are complete.
      synchronized (AudioFileWaveForm.this) {
        cachingSemaphore.release();
        if (cached && viewPortDim != null) {
          segmentsThread = new SegmentsThread();
          segmentsThread.start();
        }
      }
    }
  }

  /**
   * Builds segments from the cached samples. It checks endProcessing to stop early when it is
   * cancelled by dispose or a setter.
   */
  private class SegmentsThread extends Thread {
    public void run() {
      try {
        createWaveForm();
      } catch (MediaException e) {
        logger.error("Cannot create waveform segments", e);
      }
    }
  }

  /**
   * The file is converted to PCM format and samples are cached in a temporary
   * file.
   * 
   * @throws MediaException
   */
  private void cacheSamples() throws MediaException {
    // open input stream
    AudioInputStream fileAis = null;
    try {
      fileAis = AudioSystem.getAudioInputStream(audioFile);
    } catch (UnsupportedAudioFileException e) {
      errorCode = "error.media.unsupported.file";
      throw new MediaException(errorCode, e);
    } catch (IOException e) {
      errorCode = "error.media.bad.file";
      errorArgs = new String[] { e.getLocalizedMessage() };
      throw new MediaException(errorCode, errorArgs, e);
    }

    // create PCM input stream if necessary
    AudioInputStream workingAis = fileAis;
    AudioInputStream pcmAis = null; // only created if necessary
    AudioFormat fileAf = fileAis.getFormat();
    // Byte order is taken from the file only when it is already in the target format. Converted
    // streams are read as little-endian.
    boolean isBigEndian = false;
    audioChannelCnt = fileAf.getChannels();
    try {
      if (!fileAf.matches(audioChannelCnt == 1 ? PcmAudioFormats.NB_MONO : PcmAudioFormats.NB_STEREO)) {
        pcmAis = audioChannelCnt == 1 ? AudioSystem.getAudioInputStream(PcmAudioFormats.NB_MONO, fileAis)
            : AudioSystem.getAudioInputStream(PcmAudioFormats.NB_STEREO, fileAis);
        workingAis = audioChannelCnt == 1 ? AudioSystem.getAudioInputStream(PcmAudioFormats.NB_MONO, pcmAis)
            : AudioSystem.getAudioInputStream(PcmAudioFormats.NB_STEREO, pcmAis);
      } else {
        isBigEndian = fileAf.isBigEndian();
      }
    } catch (IllegalArgumentException e) {
      logger.error("Unable to create PCM audio stream", e);
      try {
        workingAis.close();
      } catch (IOException ioe) {
        logger.warn("Failed to close working audio stream", e);
      }
      errorCode = "error.media.no.waveform";
      throw new MediaException(errorCode, e);
    }

    // create working tmp file
    DataOutputStream dos = null;
    try {
      dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(samplesFile), 256 * 1024));
    } catch (FileNotFoundException e) {
      logger.error("Unexpected - missing samples file", e);
      errorCode = "error.system.cannot.access.tmp.files";
      throw new RuntimeException("Cannot access working tmp files.", e);
    }

    // read samples into tmp file
    audioSampleCnt = 0;
    double normalisedSample;
    int byteCnt;
    int sample;
    // Holds one second of audio for all channels, so each read fills up to that much.
    byte[] tmpBuf = new byte[AudioWaveFormConstants.BYTES_PER_SEC * audioChannelCnt];
    try {
      byteCnt = -1;
      // A read of zero or fewer bytes ends the loop, which covers end of stream.
      while (!endProcessing && (byteCnt = workingAis.read(tmpBuf)) > 0) {
        for (int idx = 0; idx < byteCnt; idx += AudioWaveFormConstants.BYTES_PER_SAMPLE) {
          normalisedSample = 0;
          if (isBigEndian) {
            // The high byte is not masked, so the shift keeps its sign and gives a signed 16-bit
            // value. The low byte is masked to 0..255 so it does not sign-extend over the high
            // bits.
            sample = tmpBuf[idx] << 8 | tmpBuf[idx + 1] & 0xFF;
          } else {
            sample = tmpBuf[idx + 1] << 8 | tmpBuf[idx] & 0xFF;
          }
          // Scales the sample by SAMPLE_RANGE so the value is independent of the sample width.
          normalisedSample = sample / AudioWaveFormConstants.SAMPLE_RANGE;
          dos.writeDouble(normalisedSample);
          audioSampleCnt++;
          if (endProcessing)
            break;
        }
      }
    } catch (IOException ioe) {
      logger.error("Unexpected - cannot read samples", ioe);
      errorCode = "error.media.no.waveform";
      throw new MediaException(errorCode, ioe);
    } finally {
      if (dos != null) {
        try {
          dos.close();
        } catch (IOException e) {
          logger.warn("Failed to close working tmp file", e);
        }
      }
      try {
        workingAis.close();
      } catch (IOException e) {
        logger.warn("Failed to close working audio stream", e);
      }
    }
  }

  /**
   * Generate wave form shape to fit the view port using bars where a bar is
   * drawn between each minimum and maximum.
   * 
   * @throws MediaException
   */
  private void createWaveFormAsBars() throws MediaException {
    long startSampleIdx = 0;
    long endSampleIdx = audioSampleCnt;
    if (viewPortStartTime < viewPortEndTime) {
      // Converts milliseconds to an index into the interleaved cache. If SAMPLES_IN_SEC were 8000,
      // then 250 ms of stereo gives 250 * 8000 / 1000 * 2 = 4000.
      startSampleIdx = viewPortStartTime * AudioWaveFormConstants.SAMPLES_IN_SEC / 1000 * audioChannelCnt;
      endSampleIdx = viewPortEndTime * AudioWaveFormConstants.SAMPLES_IN_SEC / 1000 * audioChannelCnt;
    }
    // setViewPortDimension rejects widths below 3, so the divisor is at least 2. Rounded up, so the
    // lines of the range fit in the columns and the last column reaches the end of the range.
    long samplesPerLine = (endSampleIdx - startSampleIdx + viewPortDim.width - 2) / (viewPortDim.width - 1);

    waveFormSegments = new AudioWaveFormSegment[viewPortDim.width * audioChannelCnt];
    int segmentIdx = 0;

    // pad start with zeros if necessary
    if (startSampleIdx < 0) {
      long endIdx = endSampleIdx >= 0 ? 0 : endSampleIdx;
      // y depends on channel
      double[] y = new double[audioChannelCnt];
      for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
        y[chIdx] = AudioWaveFormUtility.getY(0, viewPortDim, chIdx + 1, audioChannelCnt);
      }
      for (long idx = startSampleIdx; idx <= endIdx; idx += samplesPerLine) {
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          waveFormSegments[segmentIdx] = new AudioWaveFormSegment();
          waveFormSegments[segmentIdx].x1 = (segmentIdx / audioChannelCnt) - chIdx;
          waveFormSegments[segmentIdx].y1 = y[chIdx];
          waveFormSegments[segmentIdx].x2 = waveFormSegments[segmentIdx].x1;
          waveFormSegments[segmentIdx].y2 = y[chIdx];
          segmentIdx++;
        }
        if (endProcessing) {
          waveFormSegments = null;
          return;
        }
      }
      for (AudioWaveFormListener l : listenerList) {
        l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx - 1]);
      }
      startSampleIdx = endIdx;
      if (startSampleIdx >= endSampleIdx) {
        return;
      }
    }

    // pad end with zeros if necessary
    if (startSampleIdx >= audioSampleCnt) {
      // y depends on channel
      double[] y = new double[audioChannelCnt];
      for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
        y[chIdx] = AudioWaveFormUtility.getY(0, viewPortDim, chIdx + 1, audioChannelCnt);
      }
      for (long idx = segmentIdx; idx < waveFormSegments.length; idx += audioChannelCnt) {
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          waveFormSegments[segmentIdx] = new AudioWaveFormSegment();
          waveFormSegments[segmentIdx].x1 = (segmentIdx / audioChannelCnt) - chIdx;
          waveFormSegments[segmentIdx].y1 = y[chIdx];
          waveFormSegments[segmentIdx].x2 = waveFormSegments[segmentIdx].x1;
          waveFormSegments[segmentIdx].y2 = y[chIdx];
          segmentIdx++;
        }
        if (endProcessing) {
          waveFormSegments = null;
          return;
        }
      }
      for (AudioWaveFormListener l : listenerList) {
        l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx - 1]);
      }
      return;
    }

    // read from tmp file
    double[] minSample;
    double[] maxSample;
    double normalisedSample;
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(new BufferedInputStream(new FileInputStream(samplesFile), 256 * 1024));

      // skip to start if necessary
      if (startSampleIdx > 0) {
        int smplIdx = 0;
        while (smplIdx < startSampleIdx) {
          try {
            dis.readDouble();
            smplIdx++;
          } catch (EOFException e) {
            throw new MediaException("Unexpected EOF while trying to reach start sample", e);
          } catch (IOException e) {
            break; // will only be here if an unexpected problem occurs
          }
        }
      }

      // read samples and draw lines of wave form
      minSample = new double[audioChannelCnt];
      maxSample = new double[audioChannelCnt];
      while (startSampleIdx < audioSampleCnt && segmentIdx < waveFormSegments.length) {
        // Min and max start at zero, so every bar reaches the centre line even when all its
        // samples have the same sign.
        Arrays.fill(minSample, 0);
        Arrays.fill(maxSample, 0);
        // Steps by the channel count because each inner pass reads one sample for every channel.
        for (int smplIdx = 0; smplIdx < samplesPerLine; smplIdx += audioChannelCnt) {
          normalisedSample = 0;
          for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
            try {
              normalisedSample = dis.readDouble();
            } catch (EOFException e) {
              break;
            } catch (IOException e) {
              // will only be here if an unexpected problem occurs
              break;
            }
            if (normalisedSample > maxSample[chIdx]) {
              maxSample[chIdx] = normalisedSample;
            } else if (normalisedSample < minSample[chIdx]) {
              minSample[chIdx] = normalisedSample;
            }
          }
          if (endProcessing) {
            waveFormSegments = null;
            break;
          }
        }
        startSampleIdx += samplesPerLine;
        if (endProcessing) {
          waveFormSegments = null;
          break;
        }
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          waveFormSegments[segmentIdx] = new AudioWaveFormSegment();
          waveFormSegments[segmentIdx].x1 = (segmentIdx / audioChannelCnt) - chIdx;
          waveFormSegments[segmentIdx].y1 = AudioWaveFormUtility.getY(maxSample[chIdx], viewPortDim, chIdx + 1,
              audioChannelCnt);
          waveFormSegments[segmentIdx].x2 = waveFormSegments[segmentIdx].x1;
          waveFormSegments[segmentIdx].y2 = AudioWaveFormUtility.getY(minSample[chIdx], viewPortDim, chIdx + 1,
              audioChannelCnt);
          for (AudioWaveFormListener l : listenerList) {
            l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx]);
          }
          segmentIdx++;
        }
      }

    } catch (FileNotFoundException e) {
      errorCode = "error.system.cannot.access.tmp.files";
      throw new RuntimeException("Cannot access working tmp files.", e);
    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (IOException e) {
          logger.warn("Failed to close working tmp file", e);
        }
      }
    }

    // if processing was stopped, clear all already created segments
    if (endProcessing) {
      waveFormSegments = null;
      return;
    }

    // pad end with zeros if necessary
    if (waveFormSegments != null && segmentIdx < waveFormSegments.length - 1) {
      // y depends on channel
      double[] y = new double[audioChannelCnt];
      for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
        y[chIdx] = AudioWaveFormUtility.getY(0, viewPortDim, chIdx + 1, audioChannelCnt);
      }
      for (long idx = segmentIdx; idx < waveFormSegments.length; idx += audioChannelCnt) {
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          waveFormSegments[segmentIdx] = new AudioWaveFormSegment();
          waveFormSegments[segmentIdx].x1 = (segmentIdx / audioChannelCnt) - chIdx;
          waveFormSegments[segmentIdx].y1 = y[chIdx];
          waveFormSegments[segmentIdx].x2 = waveFormSegments[segmentIdx].x1;
          waveFormSegments[segmentIdx].y2 = y[chIdx];
          segmentIdx++;
        }
        if (endProcessing) {
          waveFormSegments = null;
          return;
        }
      }
      for (AudioWaveFormListener l : listenerList) {
        l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx - 1]);
      }
    }
  }

  /**
   * Generate wave form shape to fit the view port using a continuous curve
   * line.
   * 
   * @throws MediaException
   */
  private void createWaveFormAsCurve() throws MediaException {
    long startSampleIdx = 0;
    long endSampleIdx = audioSampleCnt;
    if (viewPortStartTime < viewPortEndTime) {
      startSampleIdx = viewPortStartTime * AudioWaveFormConstants.SAMPLES_IN_SEC / 1000 * audioChannelCnt;
      endSampleIdx = viewPortEndTime * AudioWaveFormConstants.SAMPLES_IN_SEC / 1000 * audioChannelCnt;
    }

    // Horizontal pixels per sample of one channel, so the last sample reaches the right edge.
    double dotsPerSample = (double) viewPortDim.width / ((endSampleIdx - startSampleIdx) / audioChannelCnt);

    // The range is interleaved, so it holds one segment for each sample of each channel.
    waveFormSegments = new AudioWaveFormSegment[(int) (endSampleIdx - startSampleIdx)];
    int segmentIdx = 0;

    double xStart = 0;
    double xEnd = xStart;
    double[] yStart = new double[audioChannelCnt];
    Arrays.fill(yStart, 0);
    double[] yEnd = new double[audioChannelCnt];
    Arrays.fill(yEnd, 0);

    // pad start with zeros if necessary
    if (startSampleIdx < 0) {
      long endIdx = endSampleIdx >= 0 ? 0 : endSampleIdx;
      for (long idx = startSampleIdx; idx < endIdx; idx += audioChannelCnt) {
        xEnd += dotsPerSample;
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          yEnd[chIdx] = AudioWaveFormUtility.getY(0, viewPortDim, chIdx + 1, audioChannelCnt);
          // The first segment starts and ends at the same point, so the curve does not begin with
          // a jump from zero.
          if (segmentIdx == 0) {
            yStart[chIdx] = yEnd[chIdx];
          }
          waveFormSegments[segmentIdx] = new AudioWaveFormSegment();
          waveFormSegments[segmentIdx].x1 = xStart;
          waveFormSegments[segmentIdx].y1 = yStart[chIdx];
          waveFormSegments[segmentIdx].x2 = xEnd;
          waveFormSegments[segmentIdx].y2 = yEnd[chIdx];
          segmentIdx++;
        }
        xStart = xEnd;
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          yStart[chIdx] = yEnd[chIdx];
        }
        if (endProcessing) {
          waveFormSegments = null;
          return;
        }
      }
      for (AudioWaveFormListener l : listenerList) {
        l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx - 1]);
      }
      startSampleIdx = endIdx;
      if (startSampleIdx >= endSampleIdx) {
        return;
      }
    }

    // pad end with zeros if necessary
    if (startSampleIdx >= audioSampleCnt) {
      for (long idx = segmentIdx; idx < waveFormSegments.length; idx += audioChannelCnt) {
        xEnd += dotsPerSample;
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          yEnd[chIdx] = AudioWaveFormUtility.getY(0, viewPortDim, chIdx + 1, audioChannelCnt);
          if (segmentIdx == 0) {
            yStart[chIdx] = yEnd[chIdx];
          }
          waveFormSegments[segmentIdx] = new AudioWaveFormSegment();
          waveFormSegments[segmentIdx].x1 = xStart;
          waveFormSegments[segmentIdx].y1 = yStart[chIdx];
          waveFormSegments[segmentIdx].x2 = xEnd;
          waveFormSegments[segmentIdx].y2 = yEnd[chIdx];
          segmentIdx++;
        }
        xStart = xEnd;
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          yStart[chIdx] = yEnd[chIdx];
        }
        if (endProcessing) {
          waveFormSegments = null;
          return;
        }
      }
      for (AudioWaveFormListener l : listenerList) {
        l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx - 1]);
      }
      return;
    }

    // read from tmp file
    double normalisedSample;
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(new FileInputStream(samplesFile));

      // skip to start if necessary
      if (startSampleIdx > 0) {
        int smplIdx = 0;
        while (smplIdx < startSampleIdx) {
          try {
            dis.readDouble();
            smplIdx++;
          } catch (EOFException e) {
            throw new MediaException("Unexpected EOF while trying to reach start sample", e);
          } catch (IOException e) {
            break; // will only be here if an unexpected problem occurs
          }
        }
      }

      // read samples and draw wave form; the end of the cache ends the loop
      while (startSampleIdx < audioSampleCnt && segmentIdx < waveFormSegments.length) {
        xEnd += dotsPerSample;
        normalisedSample = 0;
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          try {
            normalisedSample = dis.readDouble();
          } catch (EOFException e) {
            break;
          } catch (IOException e) {
            // will only be here if an unexpected problem occurs
            break;
          }
          yEnd[chIdx] = AudioWaveFormUtility.getY(normalisedSample, viewPortDim, chIdx + 1, audioChannelCnt);
          if (segmentIdx == 0) {
            yStart[chIdx] = yEnd[chIdx];
          }
          // if processing was stopped, clear all already created segments
          if (endProcessing) {
            waveFormSegments = null;
            return;
          }
          waveFormSegments[segmentIdx] = new AudioWaveFormSegment();
          waveFormSegments[segmentIdx].x1 = xStart;
          waveFormSegments[segmentIdx].y1 = yStart[chIdx];
          waveFormSegments[segmentIdx].x2 = xEnd;
          waveFormSegments[segmentIdx].y2 = yEnd[chIdx];
          for (AudioWaveFormListener l : listenerList) {
            l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx]);
          }
          segmentIdx++;
        }
        startSampleIdx += audioChannelCnt;
        xStart = xEnd;
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          yStart[chIdx] = yEnd[chIdx];
        }
      }
    } catch (FileNotFoundException e) {
      throw new RuntimeException("Cannot access working tmp files.", e);
    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (IOException e) {
          logger.warn("Failed to close working tmp file", e);
        }
      }
    }

    // if processing was stopped, clear all already created segments
    if (endProcessing) {
      waveFormSegments = null;
      return;
    }

    // pad end with zeros if necessary
    if (waveFormSegments != null && segmentIdx < waveFormSegments.length - 1) {
      for (long idx = segmentIdx; idx < waveFormSegments.length; idx += audioChannelCnt) {
        xEnd += dotsPerSample;
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          yEnd[chIdx] = AudioWaveFormUtility.getY(0, viewPortDim, chIdx + 1, audioChannelCnt);
          if (segmentIdx == 0) {
            yStart[chIdx] = yEnd[chIdx];
          }
          waveFormSegments[segmentIdx] = new AudioWaveFormSegment();
          waveFormSegments[segmentIdx].x1 = xStart;
          waveFormSegments[segmentIdx].y1 = yStart[chIdx];
          waveFormSegments[segmentIdx].x2 = xEnd;
          waveFormSegments[segmentIdx].y2 = yEnd[chIdx];
          for (AudioWaveFormListener l : listenerList) {
            l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx]);
          }
          segmentIdx++;
        }
        xStart = xEnd;
        for (int chIdx = 0; chIdx < audioChannelCnt; chIdx++) {
          yStart[chIdx] = yEnd[chIdx];
        }
        if (endProcessing) {
          waveFormSegments = null;
          return;
        }
      }
      for (AudioWaveFormListener l : listenerList) {
        l.handleAudioWaveFormSegment(waveFormSegments[segmentIdx - 1]);
      }
    }
  }

  /**
   * Generate wave form shape to fit the view port.
   * 
   * @throws MediaException
   */
  private void createWaveForm() throws MediaException {
    waveFormSegments = null;
    gridSegments = null;
    for (AudioWaveFormListener l : listenerList) {
      l.handleAudioWaveFormReset();
    }
    if (endProcessing || audioSampleCnt <= 0 || viewPortDim == null) {
      for (AudioWaveFormListener l : listenerList) {
        l.handleAudioWaveFormCompleted();
      }
      return;
    }
    // With no valid time range the whole file is shown. The count here is per channel, unlike the
    // interleaved cache indexes.
    long samplesInTimeRange = audioSampleCnt / audioChannelCnt;
    if (viewPortStartTime < viewPortEndTime) {
      samplesInTimeRange = (viewPortEndTime - viewPortStartTime) * AudioWaveFormConstants.SAMPLES_IN_SEC / 1000;
    }
    // Uses bars when there is more than one sample per pixel, and a curve otherwise.
    if (samplesInTimeRange > viewPortDim.width) {
      createWaveFormAsBars();
    } else {
      createWaveFormAsCurve();
    }
    gridSegments = AudioWaveFormUtility.createGrid(viewPortDim, audioChannelCnt);
    for (AudioWaveFormListener l : listenerList) {
      l.handleAudioWaveFormCompleted();
    }
  }

  /**
   * Start the process of recording samples to temp file.
   * 
   * @param audioFile
   *          Audio file to process.
   * @throws MediaException
   */
  public AudioFileWaveForm(File audioFile) throws MediaException {
    this.audioFile = audioFile;
    if (logger.isDebugEnabled()) {
      logger.debug("Audio wave form starting for: " + audioFile.getAbsolutePath());
    }

    try {
      // The cache file is removed when the JVM exits.
      samplesFile = File.createTempFile("awf", ".tmp");
      samplesFile.deleteOnExit();
      if (logger.isDebugEnabled()) {
        logger.debug("Audio wave form cache in: " + samplesFile.getAbsolutePath());
      }
    } catch (IOException e) {
      samplesFile = null;
      throw new RuntimeException("Cannot crate working tmp files.");
    }
    audioSampleCnt = 0;
    audioChannelCnt = 0;
    viewPortDim = null;
    viewPortStartTime = 0;
    viewPortEndTime = 0;
    waveFormSegments = null;
    gridSegments = null;
    segmentsThread = null;
    endProcessing = false;
    // No permits at first, so setters and getAudioDuration can tell that caching is still running.
    cachingSemaphore = new Semaphore(0, true);

    cachingThread = new CachingThread();
    cachingThread.start();
  }

  /**
   * Start the process of recording samples to temp file.
   * 
   * @param audioFile
   *          Audio file to process.
   * @param viewPortDim
   *          View port dimensions to calculate wave form segments for.
   * @throws MediaException
   */
  public AudioFileWaveForm(File audioFile, Dimension viewPortDim) throws MediaException {
    this(audioFile);
    setViewPortDimension(viewPortDim);
  }

  /**
   * Start the process of recording samples to temp file.
   * 
   * @param audioFile
   *          Audio file to process.
   * @param viewPortDim
   *          View port dimensions to calculate wave form segments for.
   * @param startTime
   *          Audio time at left edge of view port.
   * @param endTime
   *          Audio time at right edge of view port.
   * @throws MediaException
   */
  public AudioFileWaveForm(File audioFile, Dimension viewPortDim, long startTime, long endTime) throws MediaException {
    this(audioFile);

    // Stores the size directly so that setViewPortTimeRange starts the segments, and only once.
    this.viewPortDim = viewPortDim;
    setViewPortTimeRange(startTime, endTime);
  }

  @Override
  public void dispose() {
    endProcessing = true;
    try {
      cachingThread.join();
    } catch (InterruptedException e) { // NOSONAR
    }
    if (segmentsThread != null) {
      try {
        segmentsThread.join();
      } catch (InterruptedException e) { // NOSONAR
      }
      segmentsThread = null;
    }
    waveFormSegments = null;
    infoMessage = null;
    errorCode = null;
    errorArgs = null;
    for (AudioWaveFormListener l : listenerList) {
      l.handleAudioWaveFormReset();
    }
  }

  @Override
  public synchronized void setViewPortDimension(Dimension viewPortDim) {
    // Widths below 3 would make the bar divisor width - 1 smaller than 2.
    if (viewPortDim.height <= 1 || viewPortDim.width <= 2) {
      throw new IllegalArgumentException("Invalid view port dimensions: " + viewPortDim.toString());
    }
    if (viewPortDim.equals(this.viewPortDim))
      return;
    // While caching runs, the size is only stored. The caching thread starts the segments when it
    // finishes.
    if (!cachingSemaphore.tryAcquire()) {
      this.viewPortDim = viewPortDim;
      return;
    }
    // Cancels a running build and waits for it, then clears the flag so the new build is not
    // stopped at once.
    if (segmentsThread != null) {
      endProcessing = true;
      try {
        segmentsThread.join();
      } catch (InterruptedException e) { // NOSONAR
      }
      endProcessing = false;
      segmentsThread = null;
    }
    this.viewPortDim = viewPortDim;
    segmentsThread = new SegmentsThread();
    segmentsThread.start();
    // Returns the permit so later setters and getAudioDuration can acquire it again.
    cachingSemaphore.release();
  }

  @Override
  public synchronized void setViewPortTimeRange(long startTime, long endTime) {
    if (endTime < startTime) {
      throw new IllegalArgumentException("End time: " + endTime + " is before start time: " + startTime);
    }
    if (startTime == viewPortStartTime && endTime == viewPortEndTime)
      return;
    if (!cachingSemaphore.tryAcquire()) {
      viewPortStartTime = startTime;
      viewPortEndTime = endTime;
      return;
    }
    if (segmentsThread != null) {
      endProcessing = true;
      try {
        segmentsThread.join();
      } catch (InterruptedException e) { // NOSONAR
      }
      endProcessing = false;
      segmentsThread = null;
    }
    viewPortStartTime = startTime;
    viewPortEndTime = endTime;
    // Segments need a view port size. Without one, only the range is stored.
    if (viewPortDim != null) {
      segmentsThread = new SegmentsThread();
      segmentsThread.start();
    }
    cachingSemaphore.release();
  }

  @Override
  public AudioWaveFormSegment[] getWaveFormSegments() {
    return waveFormSegments;
  }

  @Override
  public AudioWaveFormGridSegment[] getGridSegments() {
    return gridSegments;
  }

  public long getAudioDuration() {
    // Returns 0 until caching is complete, because the sample count is still growing.
    if (audioSampleCnt <= 0)
      return 0;
    // Only looks at the permit: taking it, even briefly, would make a setter take caching as running.
    if (cachingSemaphore.availablePermits() == 0)
      return 0;
    // Splits the count into whole seconds plus remaining milliseconds, then divides by the channel
    // count because the cache is interleaved.
    long ms = audioSampleCnt % AudioWaveFormConstants.SAMPLES_IN_SEC;
    ms /= AudioWaveFormConstants.SAMPLES_IN_MS;
    long sec = (audioSampleCnt - ms) / AudioWaveFormConstants.SAMPLES_IN_SEC;
    return (sec * 1000 + ms) / audioChannelCnt;
  }

}

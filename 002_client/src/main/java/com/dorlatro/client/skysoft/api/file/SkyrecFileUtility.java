package com.dorlatro.client.skysoft.api.file;

import java.io.File;
import java.io.IOException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;

/**
 * Utility methods for creating and manipulating Skyrec files.
 *
 */
public class SkyrecFileUtility {
  
  /**
   * DateTimeFormatter is immutable, so getFileName may share this instance between threads.
   * Names are built in UTC, so the same start time gives the same file name whatever the host's
   * default zone is.
   */
  public static final DateTimeFormatter DATE_TIME_FORMAT = 
    DateTimeFormatter.ofPattern("yyyy-MM-dd__HH-mm-ss").withZone(ZoneOffset.UTC);
  
  /**
   * Produce a Skyrec file name from a recorderId, channelId,
   * and file begin time.
   * 
   * @param recorderId the recorderId
   * @param channelId the channelId
   * @param startTime file begin time
   * @return a formatted Skyrec file name
   */
  public static String getFileName(int recorderId, int channelId, 
                                   Date startTime) {
    // Example: recorder 3, channel 12, start 2000-01-01 00:00:05 UTC gives
    // "ExternAudioFile_3_12_2000-01-01__00-00-05.skyrec".
    return "ExternAudioFile_" 
      + recorderId 
      + "_" 
      + channelId 
      + "_" 
      + DATE_TIME_FORMAT.format(startTime.toInstant()) 
      + ".skyrec";
  }
  
  /**
   * Return the {@link SkyrecFileHeader} from the specified file.
   * 
   * @param skyrecFileName the file name to obtain the header from
   * @return a {@link SkyrecFileHeader}
   * @throws IOException if there is a problem reading the header
   */
  public static SkyrecFileHeader getHeader(String skyrecFileName)
    throws IOException {
    SkyrecFileReader fr = null;
    SkyrecFileHeader fh = null;
    
    try {
      // Any failure after the reader opens still reaches close in the finally block, so the file
      // handle is not left open.
      fr = new SkyrecFileReader(new File(skyrecFileName));
      fh = fr.getFileHeader();
    } finally {
      if(fr != null) { fr.close(); }
    }
    
    return fh;
  }
  
  /**
   * Create a silence Skyrec file.
   * 
   * @param skyrecFileName the file name to create
   * @param beginTime the beginning time in seconds
   * @param endTime the ending time in seconds
   * @throws IOException if there is a problem creating the file
   */
  public static void createSilenceFile(String skyrecFileName,
                                       int beginTime, int endTime)
    throws IOException {
    File skyrecFile = new File(skyrecFileName);
    
    SkyrecFileHeader fileHeader = new SkyrecFileHeader(beginTime);
    // The writer writes the header right away, so a failure here throws before the try block and
    // there is no writer to close.
    SkyrecFileWriter fileWriter = new SkyrecFileWriter(skyrecFile,fileHeader);
    
    int frameTimeSec     = beginTime;
    short frameTimeMs    = 0;
    // Each frame covers 100 ms, so ten frames make up one second of frame time.
    int alawPacketDuration = SkyrecFileConstants.AUDIO_FRAME_DURATION;
    // The buffer holds 8 bytes per millisecond: 100 ms of audio gives 800 bytes, the same buffer
    // reused for every frame.
    byte[] alawSamplesBuffer = new byte[alawPacketDuration * 8];
    // Every sample byte is filled with 0xD5, A-law silence.
    Arrays.fill(alawSamplesBuffer,(byte)0xD5);
    
    try {
      // The loop writes frames up to but not including endTime. If endTime <= beginTime, no frames
      // are written and the file holds only the header and trailer.
      while(frameTimeSec < endTime) {
        SkyrecFileFrame frame = new SkyrecFileFrame(frameTimeSec, frameTimeMs,
                                                    alawSamplesBuffer);
        fileWriter.addFrame(frame);
        
        frameTimeMs += alawPacketDuration;
        // After ten frames (0..900 ms) the time rolls to the next whole second with ms reset to 0.
        if(frameTimeMs >= 1000) {
          ++frameTimeSec;
          frameTimeMs = 0;
        }
      }
    } finally {
      fileWriter.close();
    }
  }
  
  /**
   * Create a no-audio Skyrec file.
   * 
   * @param skyrecFileName the file name to create
   * @param beginTime the beginning time in seconds
   * @param endTime the ending time in seconds
   * @throws IOException if there is a problem creating the file
   */
  public static void createNoAudioFile(String skyrecFileName,
                                       int beginTime, int endTime)
    throws IOException {
    File skyrecFile = new File(skyrecFileName);
    
    SkyrecFileHeader fileHeader = new SkyrecFileHeader(beginTime);
    SkyrecFileWriter fileWriter = new SkyrecFileWriter(skyrecFile,fileHeader);
    
    int frameTimeSec     = beginTime;
    short frameTimeMs    = 0;
    int alawPacketDuration = SkyrecFileConstants.AUDIO_FRAME_DURATION;
    // A null sample buffer marks each frame as having no audio; the frame timing still matches
    // createSilenceFile.
    byte[] alawSamplesBuffer = null;
    
    try {
      while(frameTimeSec < endTime) {
        SkyrecFileFrame frame = new SkyrecFileFrame(frameTimeSec, frameTimeMs,
                                                    alawSamplesBuffer);
        fileWriter.addFrame(frame);
        
        frameTimeMs += alawPacketDuration;
        if(frameTimeMs >= 1000) {
          ++frameTimeSec;
          frameTimeMs = 0;
        }
      }
    } finally {
      fileWriter.close();
    }
  }
  
}

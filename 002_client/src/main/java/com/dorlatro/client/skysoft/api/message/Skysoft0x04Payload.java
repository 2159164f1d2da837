/*
 * Builds the byte form of an AUDIO_DATA_REPLY payload. The layout is one recorder id byte, one
 * recorder status byte, then each channel segment in array order, with the four-byte separator
 * between segments. Each AudioSegment and ChannelSegment turns itself into bytes, and the outer
 * asBytes joins those byte arrays. All multi-byte numbers are written little endian, and only the
 * writing direction is present here.
 */
package com.dorlatro.client.skysoft.api.message;

import java.io.ByteArrayOutputStream;

/**
 * The AUDIO_DATA_REPLY payload object.
 *
 */
public class Skysoft0x04Payload {
  
  /**
   * The constructor requires 0 <= beginTime <= endTime, so a zero-length segment is allowed; the
   * setters store whatever value they are given.
   */
  public static class AudioSegment {
    
    private int beginTime;
    private int endTime;
    
    public AudioSegment(int beginTime, int endTime) {
      if(beginTime < 0) throw new IllegalArgumentException("beginTime must be >= 0");
      if(endTime < beginTime) throw new IllegalArgumentException("endTime must be >= beginTime");
      
      this.beginTime = beginTime;
      this.endTime   = endTime;
    }
    
    /**
     * Always returns exactly 8 bytes. For example, beginTime 300 (0x12C) and endTime 301 give 2C
     * 01 00 00 2D 01 00 00.
     */
    public byte[] asBytes() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      
      /* write beginTime (little endian) */
      byteStream.write(this.beginTime & 0xFF);
      byteStream.write((this.beginTime >> 8 ) & 0xFF);
      byteStream.write((this.beginTime >> 16) & 0xFF);
      byteStream.write((this.beginTime >> 24) & 0xFF);
      
      /* write endTime (little endian) */
      byteStream.write(this.endTime & 0xFF);
      byteStream.write((this.endTime >> 8 ) & 0xFF);
      byteStream.write((this.endTime >> 16) & 0xFF);
      byteStream.write((this.endTime >> 24) & 0xFF);
      
      return byteStream.toByteArray();
    }
    
    public int getBeginTime() { return beginTime; }
    public void setBeginTime(int beginTime) { this.beginTime = beginTime; }
    
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
    
  }
  
  public static class ChannelSegment {
    
    private int channelId;
    private SkysoftChannelStatus channelStatus;
    private AudioSegment[] audioSegments;
    
    /**
     * A null segment array becomes an empty array, so this channel's asBytes writes only its
     * 3-byte prefix.
     */
    public ChannelSegment(int channelId, SkysoftChannelStatus status) {
      this(channelId,status,null);
    }
    
    public ChannelSegment(int channelId, 
                          SkysoftChannelStatus status,
                          AudioSegment[] audioSegments) {
      if(channelId < 0) throw new IllegalArgumentException("channelId must be >= 0");
      
      this.channelId = channelId;
      this.channelStatus = status;
      this.audioSegments = (audioSegments == null) ? new AudioSegment[0]
                                                   : audioSegments;
    }
    
    /**
     * The length is 3 + 8 × number of audio segments. Only the low 16 bits of channelId are
     * written, and channelStatus must be non-null by the time this runs.
     */
    public byte[] asBytes() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      
      /* write channelId (little endian) */
      byteStream.write(this.channelId & 0xFF);
      byteStream.write((this.channelId >> 8) & 0xFF);
      
      /* write channel status */
      byteStream.write(this.channelStatus.value() & 0xFF);
      
      /* write audio segments */
      for(AudioSegment as : audioSegments) {
        byte[] asArray = as.asBytes();
        byteStream.write(asArray,0,asArray.length);
      }
      
      return byteStream.toByteArray();
    }
    
    public int getChannelId() { return channelId; }
    public SkysoftChannelStatus getChannelStatus() { return channelStatus; }
    public AudioSegment[] getAudioSegments() { return audioSegments; }
    
  }
  
  // Written between consecutive channel segments: FF FF FF FF
  private static final byte[] CHANNEL_SEPARATOR = new byte[] { 
    (byte)0xFF,
    (byte)0xFF,
    (byte)0xFF,
    (byte)0xFF
  };
  
  /**
   * Only the low 8 bits are written by asBytes, since the constructor checks only that the value
   * is not negative.
   */
  private int recorderId;
  private SkysoftRecorderStatus recorderStatus;
  private ChannelSegment[] channelSegments;
  
  /**
   * With no channel segments, asBytes returns just 2 bytes: the recorder id and the status.
   */
  public Skysoft0x04Payload(int recorderId, SkysoftRecorderStatus status) {
    this(recorderId,status,null);
  }
  
  public Skysoft0x04Payload(int recorderId, 
                            SkysoftRecorderStatus status,
                            ChannelSegment[] channelSegments) {
    if(recorderId < 0) throw new IllegalArgumentException("recorderId must be >= 0");
    
    this.recorderId = recorderId;
    this.recorderStatus = status;
    
    this.channelSegments = (channelSegments == null) ? new ChannelSegment[0]
                                                     : channelSegments;
  }
  
  /**
   * For example, two channels that each have one audio segment give 2 + 11 + 4 + 11 = 28 bytes.
   */
  public byte[] asBytes() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    
    /* write recorderId (single byte) */
    byteStream.write(this.recorderId & 0xFF);
    
    /* write recorder status */
    byteStream.write(this.recorderStatus.value() & 0xFF);
    
    /* write channel segments */
    for(int idx=0; idx<this.channelSegments.length; ++idx) {
      byte[] csBytes = this.channelSegments[idx].asBytes();
      byteStream.write(csBytes,0,csBytes.length);
      
      // The separator goes only between segments, never after the last one, so a single channel
      // produces no separator.
      if(idx < (this.channelSegments.length - 1)) {
        byteStream.write(CHANNEL_SEPARATOR,0,CHANNEL_SEPARATOR.length);
      }
    }
    
    return byteStream.toByteArray();
  }
  
}

package com.dorlatro.client.skysoft.api.message;

import com.dorlatro.client.skysoft.api.SkysoftException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The AUDIO_DATA_REQUEST payload object.
 *
 */
public class Skysoft0x01Payload {
  
  private int recorderId;
  private int beginTime;
  private int endTime;
  private int[] channelIds;
  
  /**
   * Create an empty Skyrec 0x01 payload instance.
   */
  public Skysoft0x01Payload() {
    // The defaults pass the validation below; the empty channel array means no channels are
    // requested.
    this(0,0,0,new int[0]);
  }
  
  /**
   * Create a populated Skyrec 0x01 payload.
   * 
   * @param recorderId
   * @param beginTime
   * @param endTime
   * @param channelIds
   */
  public Skysoft0x01Payload(int recorderId,
                            int beginTime,
                            int endTime,
                            int[] channelIds) {
    // The range check matches the single byte recorderId gets in asBytes.
    if((recorderId < 0) || (recorderId > 255))
      throw new IllegalArgumentException("recorderId must be between 0 and 255 (inclusive)");
    if(channelIds == null)
      throw new IllegalArgumentException("Specify channelIds");
    for(int idx=0; idx<channelIds.length; ++idx) {
      // Values 0..32767 fit the two bytes each ID gets in asBytes.
      if((channelIds[idx] < 0) || (channelIds[idx] > 32767))
        throw new IllegalArgumentException("Invalid channel ID: " + channelIds[idx] + " at index: " + idx);
    }
    
    this.recorderId = recorderId;
    this.beginTime = beginTime;
    this.endTime = endTime;
    this.channelIds = channelIds;
  }
  
  /**
   * Convert raw payload bytes into a Skyrec 0x01 payload.
   * 
   * @param rawBytes
   * @throws SkysoftException
   */
  public Skysoft0x01Payload(byte[] rawBytes) throws SkysoftException {
    // The minimum is 4 begin + 4 end + 1 recorder byte = 9 bytes. Any odd trailing byte after the
    // channel pairs is ignored.
    if(rawBytes.length < 9)
      throw new SkysoftException("Incorrect number of bytes for Skyrec 0x01 payload: " + rawBytes.length);
    
    ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
    // On a new stream the mark is at 0, so reset does not move the position.
    byteStream.reset();
    
    /* read beginTime, little endian */
    this.beginTime  =   byteStream.read()
                    + ( byteStream.read() << 8  )
                    + ( byteStream.read() << 16 )
                    + ( byteStream.read() << 24 );
    
    /* read endTime, little endian */
    this.endTime    =   byteStream.read()
                    + ( byteStream.read() << 8  )
                    + ( byteStream.read() << 16 )
                    + ( byteStream.read() << 24 );
    
    /* read recorderId */
    this.recorderId = byteStream.read();
    
    /* read channelIds */
    int idCnt = byteStream.available() / 2;
    // Example: a 13-byte payload leaves 4 bytes after the fixed fields, which gives 2 channel IDs.
    this.channelIds = new int[idCnt];
    
    for(int idx=0; idx<idCnt; ++idx) {
      this.channelIds[idx] =   byteStream.read()
                           + ( byteStream.read() << 8 );
    }
  }
  
  public byte[] asBytes() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    
    /* write beginTime (little endian) */
    byteStream.write(this.beginTime & 0xFF);
    // Example: 0x01020304 is written as bytes 04 03 02 01.
    byteStream.write((this.beginTime >> 8 ) & 0xFF);
    byteStream.write((this.beginTime >> 16) & 0xFF);
    byteStream.write((this.beginTime >> 24) & 0xFF);
    
    /* write endTime (little endian) */
    byteStream.write(this.endTime & 0xFF);
    byteStream.write((this.endTime >> 8 ) & 0xFF);
    byteStream.write((this.endTime >> 16) & 0xFF);
    byteStream.write((this.endTime >> 24) & 0xFF);
    
    /* write recorderId */
    byteStream.write(this.recorderId & 0xFF);
    
    /* write channelIds (little endian)*/
    for(int idx=0; idx<this.channelIds.length; ++idx) {
      // Only the low 16 bits of each channel ID are written.
      byteStream.write(this.channelIds[idx] & 0xFF);
      byteStream.write((this.channelIds[idx] >> 8) & 0xFF);
    }
    
    return byteStream.toByteArray();
  }
  
  /**
   * @return the beginTime
   */
  public int getBeginTime() {
    return this.beginTime;
  }
  
  /**
   * @return the endTime
   */
  public int getEndTime() {
    return this.endTime;
  }
  
  /**
   * @return the recorderId
   */
  public int getRecorderId() {
    return this.recorderId;
  }
  
  /**
   * @return the channelIds
   */
  public int[] getChannelIds() {
    // The internal array is returned, so changes made by the caller change this payload.
    return this.channelIds;
  }
  
}

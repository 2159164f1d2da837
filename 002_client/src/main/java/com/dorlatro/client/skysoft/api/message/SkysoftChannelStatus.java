/*
 * Pairs each channel status with its one-byte wire code. value() gives the code that
 * Skysoft0x04Payload writes, and valueOf(int) turns a code back into a constant.
 */
package com.dorlatro.client.skysoft.api.message;

/**
 * The possible status values per channel reported by the 
 * AUDIO_DATA_REPLY message.
 *
 */
public enum SkysoftChannelStatus {
  SUCESS(0),                // 0x00
  BAD_CHANNEL_ID(1),        // 0x01
  CANNOT_CREATE_FILE(2),    // 0x02
  INCOMPLETE_DATA(3),       // 0x03
  TRIMMING_ERROR(4),        // 0x04
  CANNOT_COPY_TO_SHARE(5);  // 0x05
  
  private final int value;
  
  /**
   * This overloads the built-in valueOf(String) and does not replace it. Any code outside 0 to 5
   * throws IllegalArgumentException.
   */
  public static SkysoftChannelStatus valueOf(int value) {
    SkysoftChannelStatus e = null;
    if(value == 0x00) {
      e = SUCESS;
    } else if(value == 0x01) {
      e = BAD_CHANNEL_ID;
    } else if(value == 0x02) {
      e = CANNOT_CREATE_FILE;
    } else if(value == 0x03) {
      e = INCOMPLETE_DATA;
    } else if(value == 0x04) {
      e = TRIMMING_ERROR;
    } else if(value == 0x05) {
      e = CANNOT_COPY_TO_SHARE;
    } else {
      throw new IllegalArgumentException("Invalid value: " + value);
    }
    return e;
  }
  
  SkysoftChannelStatus(int value) {
    this.value = value;
  }
  
  /**
   * Package-private, so only classes in this package can read the raw code.
   */
  int value() {
    return this.value;
  }
  
}

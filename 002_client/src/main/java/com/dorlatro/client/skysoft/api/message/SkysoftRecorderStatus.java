/*
 * Pairs each recorder status with the one-byte code that Skysoft0x04Payload writes right after the
 * recorder id.
 */
package com.dorlatro.client.skysoft.api.message;

/**
 * The possible status values reported by the 
 * AUDIO_DATA_REPLY message.
 *
 */
public enum SkysoftRecorderStatus {
  SUCESS(0),                // 0x00
  REPLY_TOO_LARGE(1),       // 0x01
  INVALID_TIME(2),          // 0x02
  TIME_TOO_LARGE(3),        // 0x03
  CANNOT_CREATE_FILES(4),   // 0x04
  BAD_RECORDER_ID(5),       // 0x05
  UNEXPECTED_ERROR(6),      // 0x06
  INTERNAL_ERROR(7);        // 0x07
  
  private final int value;
  
  /**
   * This overloads the built-in valueOf(String) rather than replacing it. It accepts only codes 0
   * through 7; any other value throws IllegalArgumentException.
   */
  public static SkysoftRecorderStatus valueOf(int value) {
    SkysoftRecorderStatus e = null;
    if(value == 0x00) {
      e = SUCESS;
    } else if(value == 0x01) {
      e = REPLY_TOO_LARGE;
    } else if(value == 0x02) {
      e = INVALID_TIME;
    } else if(value == 0x03) {
      e = TIME_TOO_LARGE;
    } else if(value == 0x04) {
      e = CANNOT_CREATE_FILES;
    } else if(value == 0x05) {
      e = BAD_RECORDER_ID;
    } else if(value == 0x06) {
      e = UNEXPECTED_ERROR;
    } else if(value == 0x07) {
      e = INTERNAL_ERROR;
    } else {
      throw new IllegalArgumentException("Invalid value: " + value);
    }
    return e;
  }
  
  SkysoftRecorderStatus(int value) {
    this.value = value;
  }
  
  /**
   * Package-private. Skysoft0x04Payload.asBytes masks the result with 0xFF and writes it as one
   * byte.
   */
  int value() {
    return this.value;
  }
  
}

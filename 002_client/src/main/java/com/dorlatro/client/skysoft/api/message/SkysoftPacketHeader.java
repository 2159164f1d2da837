/*
 * Maps each message type constant to the single byte that opens a SkysoftPacket. Codes 2 and 3
 * have no constant here.
 */
package com.dorlatro.client.skysoft.api.message;

/**
 * Enumeration of Skyrec message type codes.
 *
 */
public enum SkysoftPacketHeader {
  AUDIO_DATA_REQUEST(1),  // 0x01
  AUDIO_DATA_REPLY(4),    // 0x04
  HEARTBEAT_REQUEST(5),   // 0x05
  HEARTBEAT_REPLY(6);     // 0x06
  
  private final int value;
  
  /**
   * An unknown code throws IllegalArgumentException, and SkysoftPacket's byte-array constructor
   * turns that into a SkysoftException.
   */
  public static SkysoftPacketHeader valueOf(final int value) {
    SkysoftPacketHeader e = null;
    if(value == 0x01) {
      e = AUDIO_DATA_REQUEST;
    } else if(value == 0x04) {
      e = AUDIO_DATA_REPLY;
    } else if(value == 0x05) {
      e = HEARTBEAT_REQUEST;
    } else if(value == 0x06) {
      e = HEARTBEAT_REPLY;
    } else {
      throw new IllegalArgumentException("Invalid value: " + value);
    }
    return e;
  }
  
  SkysoftPacketHeader(int value) {
    this.value = value;
  }
  
  int value() {
    return this.value;
  }
  
}

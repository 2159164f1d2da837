package com.dorlatro.client.skysoft.api.message;

import com.dorlatro.client.skysoft.api.SkysoftException;
import com.dorlatro.debug.HexDumpUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A Skyrec packet: a one-byte header followed by the
 * payload bytes.
 *
 */
public class SkysoftPacket {
  
  private SkysoftPacketHeader header;
  private byte[] payloadBytes;
  
  /**
   * Create an empty Skyrec packet instance.  The header
   * value will be set to HEARTBEAT_REPLY.
   */
  public SkysoftPacket() {
    // A default packet is a HEARTBEAT_REPLY with no payload, so it encodes as the single byte
    // 0x06.
    this(SkysoftPacketHeader.HEARTBEAT_REPLY,new byte[0]);
  }
  
  /**
   * Create a populated SkysoftPacket instance.
   * @param header
   * @param payloadBytes
   */
  public SkysoftPacket(SkysoftPacketHeader header, byte[] payloadBytes) {
    this.header = header;
    this.payloadBytes = payloadBytes;
  }
  
  /**
   * Convert the passed in bytes to a Skysoft packet.
   * @param rawBytes
   * @throws SkysoftException
   */
  public SkysoftPacket(byte[] rawBytes) throws SkysoftException {
    if(rawBytes.length < 1)
      throw new SkysoftException("Not enough bytes in buffer - is it a Skyrec packet?");
    
    ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
    // On a new stream the mark is at 0, so reset does not move the position.
    byteStream.reset();
    
    int headerByte = byteStream.read();
    try {
      this.header = SkysoftPacketHeader.valueOf(headerByte);
    } catch(IllegalArgumentException e) {
      // The original IllegalArgumentException is replaced, so callers only have to handle
      // SkysoftException.
      throw new SkysoftException("Invalid MsgHdr value: " + headerByte);
    }
    
    if(rawBytes.length <= 1) {
      this.payloadBytes = new byte[0];
    } else {
      // Every byte after the header byte is the payload. Example: 10 raw bytes give a 9-byte
      // payload.
      this.payloadBytes = new byte[rawBytes.length-1];
      byteStream.read(this.payloadBytes,0,this.payloadBytes.length);
    }
  }
  
  /**
   * Convert the packet to native Skyrec byte format.
   * @return The packet as Skyrec formatted bytes.
   */
  public byte[] asBytes() {
    // This sizes the buffer for the one header byte plus the payload.
    int bSize = 1 + payloadBytes.length;
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(bSize);
    
    byteStream.write(this.header.value() & 0xFF);
    
    if(payloadBytes.length > 0) {
      byteStream.write(this.payloadBytes,0,this.payloadBytes.length);
    }
    
    return byteStream.toByteArray();
  }
  
  public SkysoftPacketHeader getHeader() {
    return header;
  }
  
  public void setHeader(SkysoftPacketHeader header) {
    this.header = header;
  }
  
  public byte[] getPayloadBytes() {
    return payloadBytes;
  }
  
  public void setPayloadBytes(byte[] payloadBytes) {
    this.payloadBytes = payloadBytes;
  }
  
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    
    sb.append("SKYSOFT " + header.toString());
    
    if(payloadBytes.length > 0) {
      sb.append("\n"
                + "PAYLOAD ["
                + payloadBytes.length
                + "]:\n"
                + HexDumpUtility.format(payloadBytes,0));
    }
    
    return sb.toString();
  }
  
}

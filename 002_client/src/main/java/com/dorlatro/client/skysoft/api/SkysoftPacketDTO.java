package com.dorlatro.client.skysoft.api;

import com.dorlatro.client.skysoft.api.message.SkysoftPacket;

import java.net.InetSocketAddress;

/**
 * DTO for Skysoft packets. Packet includes a request or response.
 * 
 */
public class SkysoftPacketDTO
{
   /**
    * Sender of the request; the response is sent back to this same address.
    */
   public InetSocketAddress replayAddress = null; // address of Skyrec device

   public SkysoftPacket packet = null; // request or response packet


   public SkysoftPacketDTO(InetSocketAddress replayAddress, SkysoftPacket packet)
   {
      this.replayAddress = replayAddress;
      this.packet = packet;
   }
}

package com.dorlatro.client.skysoft.api;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for Skysoft recorder. Calls a method to process each request packet and post response packet to some queue.
 * 
 */
public class SkysoftRecorderClient
{
   private static Logger logger = LoggerFactory.getLogger(SkysoftRecorderClient.class);

   private int recorderId = -1; // Skysoft recorder ID ([0, 255])

   /**
    * The connector's reader thread fills this queue and this client's own scheduled job drains it,
    * which is why it is a concurrent queue. It is unbounded.
    */
   private Queue<SkysoftPacketDTO> requestQueue = null; // queue of external requests


   /**
    * Process request. This method must be overridden in a sub-class to implement concrete logic.
    * 
    * @param requestDto
    *           item from request queue
    * @return Skysoft response
    */
   protected SkysoftPacketDTO processRequest(SkysoftPacketDTO requestDto)
   {
      // The default answers nothing, so pollResponse returns null and the connector sends no
      // reply.
      return null;
   }
   
   
   protected String getLogId(SkysoftPacketDTO dto)
   {
      return "[" + dto.replayAddress + "-" + recorderId + "] ";
   }

   public SkysoftRecorderClient(int recorderId)
   {
      // This range matches the single unsigned payload byte that the connector takes the recorder
      // ID from.
      if (recorderId < 0 || recorderId > 255)
         throw new IllegalArgumentException("recorderId must be between 0 and 255 (inclusive)");

      this.recorderId = recorderId;

      requestQueue = new ConcurrentLinkedQueue<SkysoftPacketDTO>();
   }


   public int getRecorderId()
   {
      return recorderId;
   }


   public boolean offerRequest(SkysoftPacketDTO dto)
   {
      if (logger.isDebugEnabled())
         logger.debug(getLogId(dto) + "New Skysoft request:\n" + dto.packet.toString());
      
      return requestQueue.offer(dto);
   }


   /**
    * Handles at most one queued request per call. The connector calls this every 100 ms, so one
    * client answers up to ten requests per second.
    */
   public SkysoftPacketDTO pollResponse()
   {
      SkysoftPacketDTO requestDto = requestQueue.poll();
      if (requestDto == null)
         return null; // no more responses
      
      if (logger.isDebugEnabled())
         logger.debug(getLogId(requestDto) + "Start processing Skysoft request:\n" + requestDto.packet.toString());
      
      SkysoftPacketDTO responseDto = processRequest(requestDto);
      
      if (logger.isDebugEnabled())
         logger.debug(getLogId(requestDto) + "Done processing Skysoft request. Response:\n"
               + ((responseDto == null || responseDto.packet == null) ? "null" : responseDto.packet.toString()));

      return responseDto;
   }
}

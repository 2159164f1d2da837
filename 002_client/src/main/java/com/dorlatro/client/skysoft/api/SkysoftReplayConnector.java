package com.dorlatro.client.skysoft.api;

import com.dorlatro.client.skysoft.api.message.SkysoftPacket;
import com.dorlatro.client.skysoft.api.message.SkysoftPacketHeader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skysoft connector class. Opens UDP port communicating with replay device. Reads incoming packets from
 * all replay devices. Packets are distributed to the Skysoft client of their recorder ID implementing specific logic.
 * For each Skysoft client there will be created a job to read something from client to send response. By default
 * jobs run each 100ms.
 * 
 */
public class SkysoftReplayConnector
{

   private static Logger logger = LoggerFactory.getLogger(SkysoftReplayConnector.class);

   private InetSocketAddress serviceAddress = null; // socket to open
   private DatagramChannel serviceChannel = null;
   private Object sendLock; // packets send lock

   private SkysoftRecorderClientFactory clientFactory = null; // create service recorder client
   /**
    * Filled only on the reader job's thread, with one client per recorder ID until shutdown clears
    * the map.
    */
   private Map<Integer, SkysoftRecorderClient> clientsMap = null; // recorder ID -> client maps
   
   private ScheduledThreadPoolExecutor executor; // executor to run scheduled jobs

   private void openServiceChannel() throws IOException
   {
      try
      {
         serviceChannel = DatagramChannel.open();
         // Non-blocking, so receive returns null once no datagram is waiting, which ends the read
         // loop.
         serviceChannel.configureBlocking(false);
         serviceChannel.bind(serviceAddress);
      }
      catch (IOException ioe)
      {
         closeServiceChannel();
         throw ioe;
      }
   }


   private void closeServiceChannel()
   {
      try
      {
         if (serviceChannel != null)
            serviceChannel.close();
      }
      catch (IOException ioe)
      {
         logger.warn("Failed to stop UDP service: " + serviceChannel, ioe);
      }
      finally
      {
         // Nulled even if close fails, so isChannelOpen reports closed and a later start opens a
         // new channel.
         serviceChannel = null;
      }
   }

   
   /**
    * 
    * @return TRUE if channel is open
    */
   private boolean isChannelOpen()
   {
      // Open means start opened a channel and shutdown has not closed it yet; the channel's own
      // state is not consulted.
      return (serviceChannel != null);
   }
   
   
   private void sendPacket(InetSocketAddress replayAddress, SkysoftPacket packet) throws IOException
   {
      // Sends come from the reader job (heartbeats) and from every client job, each on its own
      // pool thread. This lock keeps them from using the channel at the same time.
      synchronized (sendLock)
      {
         byte[] packetBytes = packet.asBytes();
         ByteBuffer bb = ByteBuffer.wrap(packetBytes);
         serviceChannel.send(bb, replayAddress);
      }
   }

   /**
    * Read packets from UDP socket. Heartbeats are answered directly, audio data requests go to the client of
    * their recorder ID.
    * 
    * @return packet counter
    */
   private int readPackets()
   {
      int packetCnt = 0;
      // presume the packet buffer to fit in MTU to avoid packet fragmentation
      // MTU may be 1500 bytes typically
      ByteBuffer rcvBuffer = ByteBuffer.allocate(2048);

      // read all available datagrams, they will be distributed to service recorder clients
      while (true)
      {
         rcvBuffer.clear();
         InetSocketAddress replayAddress = null;
         try
         {
            // A datagram longer than the 2048-byte buffer is cut to fit by receive, and the rest
            // is discarded.
            replayAddress = (InetSocketAddress) serviceChannel.receive(rcvBuffer);
         }
         catch (Exception e)
         {
            logger.error("Cannot read Skysoft packets", e);
            // The reader job runs again after 100 ms, so a failed receive only ends this pass.
            return packetCnt;
         }

         // nothing more
         if (replayAddress == null)
            return packetCnt;

         // Copies only the received bytes, since capacity minus remaining is the position. For
         // example, a 60-byte datagram gives a 60-byte array.
         byte[] packetBytes = Arrays.copyOf(rcvBuffer.array(), rcvBuffer.capacity() - rcvBuffer.remaining());

         SkysoftPacket request = null;
         try
         {
            request = new SkysoftPacket(packetBytes);
         }
         catch (SkysoftException skse)
         {
            logger.error("Cannot create Skysoft packet", skse);
            // Stops this pass; datagrams not yet read stay in the socket and are read on the next
            // run.
            return packetCnt;
         }

         // have to handle heartbeat
         if (request.getHeader() == SkysoftPacketHeader.HEARTBEAT_REQUEST)
         {
            // Heartbeats are answered here on the reader thread and never reach a recorder client.
            SkysoftPacket response = new SkysoftPacket();
            response.setHeader(SkysoftPacketHeader.HEARTBEAT_REPLY);

            try
            {
               sendPacket(replayAddress, response);
            }
            catch (IOException ioe)
            {
               logger.error("Failed to send Skysoft HEARTBEAT response to: " + replayAddress, ioe);
            }
         }
         else if (request.getHeader() == SkysoftPacketHeader.AUDIO_DATA_REQUEST)
         {
            if (logger.isDebugEnabled())
               logger.debug("Received Skysoft request:\n" + request.toString());
            
            // a request too short to name its recorder is dumped, it must not end the reader job
            if (request.getPayloadBytes().length < 9)
            {
               logger.warn("Dumping Skysoft packet from " + replayAddress + "\n" + request.toString());
               continue;
            }
            // Masking turns the signed byte into 0..255, the range SkysoftRecorderClient accepts.
            int recorderId = request.getPayloadBytes()[8] & 0xff; // recorder ID, 1 byte, unsigned

            // get client for this recorder ID
            SkysoftRecorderClient client = clientsMap.get(recorderId);
            if (client == null)
            {
               // no client, create one
               final SkysoftRecorderClient newClient = clientFactory.getClient(recorderId);
               if (newClient == null)
               {
                  logger.error("Skyrec recorder factory could not produce a client for recorded ID: " + recorderId);
                  logger.warn("Dumping Skysoft packet from " + replayAddress + "\n" + request.toString());
                  // Nothing is stored for this ID, so the next packet from this recorder asks the
                  // factory again.
                  continue;
               }

               if (logger.isDebugEnabled())
                  logger.debug("New client for recorder ID: " + recorderId);

               // keep
               clientsMap.put(recorderId, newClient);
               client = newClient;

               // create scheduled job for this client to poll for and send responses
               executor.setCorePoolSize(executor.getCorePoolSize() + 1);
               // Core size was raised by one just before this, so every client job has a thread of
               // its own next to the reader job.
               executor.scheduleWithFixedDelay(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     SkysoftPacketDTO dto = newClient.pollResponse();
                     if (dto == null || dto.packet == null)
                        // nothing to write
                        return;

                     try
                     {
                        if (logger.isDebugEnabled())
                           logger.debug("Sending Skysoft response:\n" + dto.packet.toString());
                        
                        // The reply goes to the address the request came from, carried in the DTO.
                        sendPacket(dto.replayAddress, dto.packet);
                     }
                     catch (IOException ioe)
                     {
                        logger.error("Failed to send Skysoft response to: " + dto.replayAddress, ioe);
                     }
                  }
               }, 100, 100, TimeUnit.MILLISECONDS);
            }

            SkysoftPacketDTO dto = new SkysoftPacketDTO(replayAddress, request);
            if (!client.offerRequest(dto))
            {
               logger.warn("Rejecting Skyrec packet with ID: " + request.getHeader() + " from " + replayAddress);
            }
         }
         else
         {
            logger.warn("Dumping Skysoft packet from " + replayAddress + "\n" + request.toString());
         }
      }
   }


   /**
    * Create Skysoft UDP X gateway.
    * 
    * @param serviceAddress
    *           local address for Skysoft X service
    * @param clientFactory
    *           factory to create service recorder clients
    */
   public SkysoftReplayConnector(InetSocketAddress serviceAddress, SkysoftRecorderClientFactory clientFactory)
   {
      // Both arguments are required. The channel is opened only by start, not here.
      if (serviceAddress == null)
         throw new IllegalArgumentException("Specify serviceAddress");

      if (clientFactory == null)
         throw new IllegalArgumentException("Specify clientFactory");

      this.serviceAddress = serviceAddress;
      serviceChannel = null;

      sendLock = new Object();
      this.clientFactory = clientFactory;
      // Hashtable is synchronized; the reader job fills the map and shutdown clears it.
      clientsMap = new Hashtable<Integer, SkysoftRecorderClient>();

      // one thread to start with, grown by one for each new client
      executor = new ScheduledThreadPoolExecutor(1);
      // With both policies off, shutdown drops pending and periodic jobs instead of letting them
      // run on.
      executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
      executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
   }


   /**
    * Start Skysoft service.
    * 
    * @throws SkysoftException
    */
   public void start() throws SkysoftException
   {
      // A second start while open is ignored and schedules no second reader job.
      if (isChannelOpen())
         // channel already open
         return;

      // shutdown ends the executor, so a start after it takes a new one
      if (executor == null)
      {
         executor = new ScheduledThreadPoolExecutor(1);
         executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
         executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
      }

      try
      {
         // open UDP channel
         openServiceChannel();
      }
      catch (IOException ioe)
      {
         throw new SkysoftException("Cannot start UDP service on " + serviceAddress, ioe);
      }

      // read incoming packets, create clients as appropriate and distribute requests
      executor.scheduleWithFixedDelay(new Runnable()
      {

         @Override
         public void run()
         {
            // check whether channel is open
            if (!isChannelOpen())
               // channel closed
               return;

            // read packets from Skysoft replay devices
            readPackets();
         }
      }, 500, 100, TimeUnit.MILLISECONDS); // read packets every 100ms with initial delay of 500ms

      logger.info("Skysoft connector active on: " + serviceAddress);
   }


   /**
    * Shutdown service.
    */
   public void shutdown()
   {
      // A call while closed returns at once, so a second shutdown does not touch the executor
      // already set to null.
      if (!isChannelOpen())
         // channel already closed
         return;

      // shutdown executor
      executor.shutdown();
      try
      {
         // Waits up to 30 s for running jobs to finish before interrupting them.
         if (!executor.awaitTermination(30, TimeUnit.SECONDS))
            executor.shutdownNow();
      }
      catch (InterruptedException e)
      {
         executor.shutdownNow();
      }
      // Cleared so the next start builds a fresh executor, because one that has been shut down
      // takes no new jobs.
      executor = null;

      // close UDP channel
      closeServiceChannel();

      // drop clients
      clientsMap.clear();

      // Clients were dropped above, so after a restart each recorder gets a new client and a new
      // job from the factory.
      logger.info("Skysoft connector ceased on: " + serviceAddress);
   }

}

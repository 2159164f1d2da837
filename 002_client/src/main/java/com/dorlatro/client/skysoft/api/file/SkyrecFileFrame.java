package com.dorlatro.client.skysoft.api.file;

import com.dorlatro.util.LittleEndianDataInputStream;
import com.dorlatro.util.LittleEndianDataOutputStream;
import com.dorlatro.util.MarkMatcher;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Skysoft Skyrec file frame.
 * 
 */
public class SkyrecFileFrame
{
   private int frameTimeSec; // frame time in [s]
   private short frameTimeMs; // fraction of opened second in [ms]
   /**
    * Null and an empty array differ: null is written as a silence frame, and an empty array as an
    * audio frame of length 0.
    */
   private byte[] data = null; // audio data or NULL if silence
                     

   /**
    * Skyrec file frame, default constructor.
    */
   public SkyrecFileFrame()
   {     
      frameTimeSec = 0;
      frameTimeMs = 0;   
      data = null;      
   }

   /**
    * Skyrec file frame, silence constructor.
    * @param frameTimeSec frame time in [s], >= 0
    * @param frameTimeMs fraction of second in [ms], >= 0
    */
   public SkyrecFileFrame(int frameTimeSec, short frameTimeMs)
   {
      this(frameTimeSec, frameTimeMs, null);
   }
   
   /**
    * Skyrec file frame, constructor.
    * @param frameTimeSec frame time in [s], >= 0
    * @param frameTimeMs fraction of second in [ms], >= 0
    * @param data frame data or NULL if frame is silence
    */
   public SkyrecFileFrame(int frameTimeSec, short frameTimeMs, byte[] data)
   {
      if (frameTimeSec < 0)
         throw new IllegalArgumentException("timePosition must be >= 0");

      if (frameTimeMs < 0)
         throw new IllegalArgumentException("timeDuration must be >= 0");

      this.frameTimeSec = frameTimeSec;
      this.frameTimeMs = frameTimeMs;

      this.data = data;
   }

   /**
    * Get frame time in [s].
    * @return frame time in [s]
    */
   public int getFrameTimeSec()
   {
      return frameTimeSec;
   }

   /**
    * Get fraction of frame second in [ms].
    * @return fraction of frame second in [ms]
    */
   public short getFrameTimeMs()
   {
      return frameTimeMs;
   }

   /**
    * Get frame data.
    * @return frame data or NULL if frame is silence
    */
   public byte[] getData()
   {
      return data;
   }

   /**
    * Write Skyrec file frame.
    * @param dos output stream
    * @throws IOException if there are IO problems
    */
   public void write(LittleEndianDataOutputStream dos) throws IOException
   {
      // Layout is the mark, then the time, then for audio the length, the data and the length
      // again, then the time and the mark repeated. For example, 1600 data bytes make a 1624-byte
      // frame, and a silence frame is 16 bytes.
      if (data != null)
         dos.write(SkyrecFileConstants.SKYREC_AUDIO_FRAME_HEADER);
      else
         dos.write(SkyrecFileConstants.SKYREC_SILENCE_FRAME_HEADER);

      dos.writeInt(frameTimeSec);
      dos.writeShort(frameTimeMs);
      
      if (data != null)
      {
         dos.writeInt(data.length);
         dos.write(data);
         dos.writeInt(data.length);
      }

      dos.writeInt(frameTimeSec);
      dos.writeShort(frameTimeMs);

      if (data != null)
         dos.write(SkyrecFileConstants.SKYREC_AUDIO_FRAME_HEADER);
      else
         dos.write(SkyrecFileConstants.SKYREC_SILENCE_FRAME_HEADER);
   }

   /**
    * Skips any bytes until an audio or silence mark matches, so junk between frames is tolerated.
    * readByte throws EOFException at end of stream, which callers take as the end of the file.
    */
   public final void read(LittleEndianDataInputStream dis) throws IOException
   {      
      MarkMatcher audioMatcher = new MarkMatcher(SkyrecFileConstants.SKYREC_AUDIO_FRAME_HEADER);
      audioMatcher.reset();
      
      MarkMatcher silenceMatcher = new MarkMatcher(SkyrecFileConstants.SKYREC_SILENCE_FRAME_HEADER);
      audioMatcher.reset();
      
      // skip to the next frame header
      while (true)
      {
         if (audioMatcher.isMatching() || silenceMatcher.isMatching())
            break;

         byte b = dis.readByte();
         audioMatcher.add(b);
         silenceMatcher.add(b);
      }

      boolean isSilence = silenceMatcher.isMatching();
      
      frameTimeSec = dis.readInt();
      frameTimeMs = dis.readShort();
      
      data = null;
      if (!isSilence)
      {
         // Negative lengths are rejected before any data is read.
         int dataLen = dis.readInt();
         if (dataLen < 0)
            throw new IOException("Invalid SKYREC frame data length: " + dataLen);
         data = readData(dis, dataLen);
         
         dis.readInt(); // data length again
      }
      
      // The repeated trailer fields are read only to advance and are not compared with the leading
      // ones.
      dis.readInt(); // frame time [s] again
      dis.readShort(); // frame time [ms] again
      
      // read returns -1 at end of stream instead of throwing, so a missing trailing mark does not
      // fail this frame.
      dis.read(); // trailing frame header
      dis.read();
   }

   /**
    * Reads in chunks of at most 8192 bytes, so a corrupt large length fails with EOFException at
    * the end of the stream instead of allocating the whole length up front.
    */
   private static byte[] readData(LittleEndianDataInputStream dis, int len) throws IOException
   {
      int chunkLen = Math.min(len, 8192);
      ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkLen);
      byte[] chunk = new byte[chunkLen];
      int remaining = len;
      while (remaining > 0)
      {
         // The last partial chunk uses an array of the exact size, so no bytes of the next frame
         // are consumed.
         byte[] buf = (remaining < chunk.length) ? new byte[remaining] : chunk;
         int n = dis.read(buf);
         if (n <= 0)
            throw new EOFException("Unexpected end of SKYREC frame data");
         bos.write(buf, 0, n);
         remaining -= n;
      }
      return bos.toByteArray();
   }

   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("SKYREC Frame {");
      sb.append("frameTimeSec = " + frameTimeSec);
      sb.append(", frameTimeMs = " + frameTimeMs);
      if (data != null)
         sb.append(", data.length = " + data.length);
      sb.append(", data = ");
      if (data != null)
         for (int idx = 0; idx < data.length; idx++)
         {
            sb.append("[" + String.valueOf(data[idx]) + "]");
            if (idx < data.length - 1)
               sb.append(", ");
         }
      else
         sb.append("null");
      sb.append("}");
      return sb.toString();
   }
}

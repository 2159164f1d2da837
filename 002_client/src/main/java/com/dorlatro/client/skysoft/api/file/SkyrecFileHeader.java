package com.dorlatro.client.skysoft.api.file;

import com.dorlatro.util.LittleEndianDataInputStream;
import com.dorlatro.util.LittleEndianDataOutputStream;
import com.dorlatro.util.MarkMatcher;

import java.io.IOException;

/**
 * Skysoft Skyrec file header.
 * 
 */
public class SkyrecFileHeader
{
   private byte[] codecName; // codec name, 4 1-byte chars // often equals to {'a', 'l', 'a', 'w'} 
   private int bytesPerFrame; // frame size in bytes // 1600 with A-law
   private int sampleRate; // samples per second // 8000 with A-law
   private byte bitsPerSample; // bits per sample // 16 with A-law

   private int beginTime; // time_t in [s] since Jan 01 1970 UTC (Unix time)


   /**
    * Skyrec file header, default constructor.
    */
   public SkyrecFileHeader()
   {
      this(0);
   }

   /**
    * Skyrec file header.
    * 
    * @param beginTime
    *           `time_t` begin time in [s] since Jan 01 1970 UTC (Unix time)
    */
   public SkyrecFileHeader(int beginTime)
   {
      // Only the begin time varies; the codec and format fields always start as the fixed defaults
      // below.
      if (beginTime < 0)
         throw new IllegalArgumentException("beginTime must be >= 0");

      // initialize with constants
      codecName = new byte[] { 'a', 'l', 'a', 'w' };
      bytesPerFrame = 1600;
      sampleRate = 8000;
      bitsPerSample = 16;

      this.beginTime = beginTime;
   }

   /**
    * Get frame size in bytes.
    * 
    * @return frame size in bytes
    */
   public int getBytesPerFrame()
   {
      return bytesPerFrame;
   }

   /**
    * Get samples per second.
    * 
    * @return samples per second
    */
   public int getSampleRate()
   {
      return sampleRate;
   }

   /**
    * Get bits per sample.
    * 
    * @return bits per sample
    */
   public byte getBitsPerSample()
   {
      return bitsPerSample;
   }

   /**
    * Get `time_t` begin time in [s] since Jan 01 1970 UTC (Unix time).
    * 
    * @return time_t begin time
    */
   public int getBeginTime()
   {
      return beginTime;
   }

   /**
    * Write Skyrec file header.
    * 
    * @param dos
    *           output stream
    * @throws IOException
    *            if there are IO problems
    */
   public void write(LittleEndianDataOutputStream dos) throws IOException
   {
      // Little-endian layout: 13-byte mark, 4-byte codec, byte 6, frame size, sample rate, bits,
      // bytes 1 and 0, begin time, then two zero bytes, for 35 bytes in total.
      dos.write(SkyrecFileConstants.SKYREC_FILE_MARK);
      
      dos.write(codecName);

      dos.writeByte(6);
      
      dos.writeInt(bytesPerFrame);
      dos.writeInt(sampleRate);

      dos.writeByte(bitsPerSample);
      dos.writeByte(1);
      dos.writeByte(0);

      dos.writeInt(beginTime);
      
      dos.writeByte(0);
      dos.writeByte(0);
   }

   /**
    * Skips bytes until the file mark matches. The fixed bytes after it are read but not checked,
    * and the read fields replace the constructor defaults.
    */
   public void read(LittleEndianDataInputStream dis) throws IOException
   {
      MarkMatcher matcher = new MarkMatcher(SkyrecFileConstants.SKYREC_FILE_MARK);
      matcher.reset();
      
      // skip junk data
      while (true)
      {
         if (matcher.isMatching())
            break;

         byte b = dis.readByte();
         matcher.add(b);
      }

      // Reads at most 4 bytes into the existing array, so the codec name stays 4 bytes long.
      dis.read(codecName);

      dis.readByte(); // 6
      
      bytesPerFrame = dis.readInt();
      sampleRate = dis.readInt();

      bitsPerSample = dis.readByte();
      dis.readByte(); // 1
      dis.readByte(); // 0

      // Read values are not range checked, so unlike in the constructor a negative begin time is
      // kept.
      beginTime = dis.readInt();
      
      dis.readByte();
      dis.readByte();
   }

   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("SKYREC Header {");
      sb.append("codecName = " + new String(codecName));
      sb.append(", bytesPerFrame = " + bytesPerFrame);
      sb.append(", sampleRate = " + sampleRate);
      sb.append(", bitsPerSample = " + bitsPerSample);
      sb.append(", beginTime = " + beginTime);
      sb.append("}");
      return sb.toString();
   }

}

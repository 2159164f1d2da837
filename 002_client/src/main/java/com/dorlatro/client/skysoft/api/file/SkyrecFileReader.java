package com.dorlatro.client.skysoft.api.file;

import com.dorlatro.util.LittleEndianDataInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Skysoft file reader. Read SKYREC file frame by frame.
 * 
 */
public class SkyrecFileReader
{
   private BufferedInputStream bis = null;

   private LittleEndianDataInputStream dis = null;

   /**
    * Replaced by the values read in open; getFileHeader returns this object.
    */
   private SkyrecFileHeader fileHeader = new SkyrecFileHeader();

   /**
    * Open input stream.
    * @param is input stream
    * @throws IOException if there are IO problems
    */
   private void open(InputStream is) throws IOException
   {
      try
      {
         // An already buffered stream is used as it is, to avoid a second buffer layer.
         if (is instanceof BufferedInputStream)
            bis = (BufferedInputStream) is;
         else
            bis = new BufferedInputStream(is, 1024 * 16); // 16K should be enough for 2 frames

         dis = new LittleEndianDataInputStream(bis);

         // read file header
         fileHeader.read(dis);
      }
      catch (IOException ioe)
      {
         // Closing the buffered stream also closes the stream it wraps, including one passed in by
         // the caller.
         close();
         throw ioe;
      }
   }

   /**
    * SKYREC file reader constructor.
    * @param file SKYREC file
    * @throws IOException if there are IO problems
    */
   public SkyrecFileReader(File file) throws IOException
   {
      FileInputStream fis = null;
      try
      {
         fis = new FileInputStream(file);
         open(fis);
      }
      catch (IOException ioe)
      {
         try
         {
            // open may already have closed it, and closing a FileInputStream again is harmless.
            if (fis != null)
               fis.close();
         }
         catch (IOException ignored)
         {
         }

         throw ioe;
      }
   }

   /**
    * SKYREC file reader constructor.
    * @param is SKYREC file input stream
    * @throws IOException if there are IO problems
    */
   public SkyrecFileReader(InputStream is) throws IOException
   {
      open(is);
   }

   /**
    * Close stream.
    */
   public void close()
   {
      try
      {
         if (dis != null)
            dis.close();
      }
      catch (IOException ignored)
      {
      }

      try
      {
         if (bis != null)
            bis.close();
      }
      catch (IOException ignored)
      {
      }

      // Nulled so that getFileHeader and getFrame throw IOException after close.
      bis = null;
      dis = null;
   }

   /**
    * Get Skyrec file header read on open.
    * @return Skyrec file header
    * @throws IOException if there is no open stream
    */
   public SkyrecFileHeader getFileHeader() throws IOException
   {
      if (dis == null)
         throw new IOException("Can not read header - no stream to read from");

      return fileHeader;
   }

   /**
    * Read Skyrec file next frame.
    * @return next frame
    * @throws IOException if there are IO problems, EOFException at end of file
    */
   public SkyrecFileFrame getFrame() throws IOException
   {
      if (dis == null)
         throw new IOException("Can not read page - no stream to read from");

      // A new frame per call, so frames returned earlier are not changed by later reads.
      SkyrecFileFrame frame = new SkyrecFileFrame();
      frame.read(dis);
      
      return frame;
   }

}

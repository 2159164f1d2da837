package com.dorlatro.client.skysoft.api.file;

import com.dorlatro.util.LittleEndianDataOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Write a Skyrec file to an {@link OutputStream}.
 * 
 *
 */
public class SkyrecFileWriter {
  
  private SkyrecFileHeader fileHeader;
  /**
   * This starts at the header begin time and goes up one for each frame at ms 0, so it ends one
   * past the last second written.
   */
  private int endTime;
  
  private BufferedOutputStream bos;
  private LittleEndianDataOutputStream dos;
  
  private void open(OutputStream os) throws IOException {
    try {
      if(os instanceof BufferedOutputStream) {
        this.bos = (BufferedOutputStream)os;
      } else {
        // Streams that are already buffered are used as they are, so a second buffer layer is not
        // added.
        this.bos = new BufferedOutputStream(os,16384);
      }
      this.dos = new LittleEndianDataOutputStream(bos);
      
      this.fileHeader.write(this.dos);
    } catch(IOException e) {
      // If the header write fails, close runs first, so the buffer is released before the error is
      // passed up; an error from that close is ignored so that the original one is thrown.
      try { close(); } catch(IOException e1) { }
      throw e;
    }
  }
  
  private SkyrecFileWriter(SkyrecFileHeader fileHeader) {
    this.fileHeader = fileHeader;
    this.endTime    = fileHeader.getBeginTime();
    
    this.bos = null;
    this.dos = null;
  }
  
  /**
   * Create a {@link SkyrecFileWriter} which opens and writes
   * to the {@link File} file.
   * 
   * @param file the file to open and write to
   * @param fileHeader a {@link SkyrecFileHeader} containing the
   * header for the file
   * @throws IOException if there is a problem opening the file or
   * writing the {@link SkyrecFileHeader}
   */
  public SkyrecFileWriter(File file, SkyrecFileHeader fileHeader)
    throws IOException {
    this(fileHeader);
    FileOutputStream fos = null;
    
    try {
      fos = new FileOutputStream(file);
      open(fos);
    } catch(IOException e) {
      // Errors from this cleanup close are ignored so that the original exception is the one
      // thrown.
      try { if(fos != null) fos.close(); } catch(IOException e1) { }
      throw e;
    }
  }
  
  /**
   * Create a {@link SkyrecFileWriter} which will write to the
   * {@link OutputStream} os.
   * 
   * @param os the {@link OutputStream} to write to
   * @param fileHeader a {@link SkyrecFileHeader} containing the
   * header for the file
   * @throws IOException if there is a problem writing the
   * {@link SkyrecFileHeader}
   */
  public SkyrecFileWriter(OutputStream os, SkyrecFileHeader fileHeader)
    throws IOException {
    this(fileHeader);
    open(os);
  }
  
  /**
   * Close this {@link SkyrecFileWriter}, after adding the 
   * {@link SkyrecFileTrailer}.  All resources associated with
   * this instance are released.
   * 
   * @throws IOException if the trailer or the buffered frames could not be written
   */
  public void close() throws IOException {
    IOException error = null;
    try {
      if(this.dos != null) {
        // The trailer is written only while the stream is open, so a second close writes nothing
        // more.
        SkyrecFileTrailer fileTrailer = new SkyrecFileTrailer(this.endTime);
        fileTrailer.write(this.dos);
        
        dos.flush();
        dos.close();
      }
    } catch(IOException e) { error = e; }
    
    try {
      if(this.bos != null) {
        this.bos.close();
      }
    } catch(IOException e) { if(error == null) error = e; }
    
    // Nulling the streams makes later addFrame calls fail and makes repeated close calls do
    // nothing.
    this.bos = null;
    this.dos = null;
    if(error != null) throw error;
  }
  
  /**
   * Add a {@link SkyrecFileFrame} to the file being written.
   * 
   * @param frame the {@link SkyrecFileFrame} to add
   * @throws IOException if there is a problem writing the
   * {@link SkyrecFileFrame}
   */
  public void addFrame(SkyrecFileFrame frame) throws IOException {
    if(dos == null) {
      throw new IOException("Can not write frame - no stream to write to");
    }
    
    // Only a frame at ms 0 starts a new second, so endTime counts seconds and not frames.
    if(frame.getFrameTimeMs() == 0) {
      ++endTime;
    }
    
    frame.write(this.dos);
  }
  
}

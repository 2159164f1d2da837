package com.dorlatro.client.media.medpro;

import com.dorlatro.medpro.AudioFormatUtility;
import com.dorlatro.medpro.MediaException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An audio event segment input audio stream consisting of an audio event 
 * segment surrounded by empty audio padding. The stream starts at the specified 
 * event start time and finishes at the event end time. For every millisecond 
 * of the stream within the segment start and end time, audio is read from the
 * segment file; outside of it, silence is returned.
 */
class AudioEventSegmentInputStream 
extends AudioInputStream{

	/**
	 * Logger instance.
	 */
	private static Logger logger = LoggerFactory.getLogger(AudioEventSegmentInputStream.class);
	
	/**
	 * Event segment start time in milliseconds.
	 */
	private long segmentStartTime;
	
	/**
	 * Event segment end time in milliseconds.
	 */
	private long segmentEndTime;

	/**
	 * Event start time in milliseconds.
	 */
	private long eventStartTime;
	
	/**
	 * Event end time in milliseconds.
	 */
	private long eventEndTime;
	
	/**
	 * Current stream time position in millis. This is an offset - a virtual 
	 * time - only used to keep track of the position within the stream as it is
	 * being read and does not represent system time.
	 */
	private long segmentTime;

	/**
	 * Audio segment input stream.
	 */
	private AudioInputStream segmentAis;
	
	private int getBytesPerMs(){
		// Bytes for one millisecond in the stream's format; every read is cut to whole multiples
		// of this.
		return (int)AudioFormatUtility.getBytesInDuration(getFormat(), 1);
	}
	
	/**
	 * Constructs an audio event input stream for the specified event segment with the
	 * audio format and event start and end time. There is no need for the event 
	 * to coincide with the supplied event start and end time, but if it doesn't 
	 * it will be trimmed.
	 * 
	 * @param eventSegment the audio event segment
	 * @param eventStartTime the start time in millis of the audio event
	 * @param eventEndTime the end time in millis of the audio event
	 * @param audioFormat the required audio format for the encapsulating stream
	 * @throws MediaException if fails to appropriately prepare qualifying audio 
	 * stream
	 */
	public AudioEventSegmentInputStream(
		AudioEventSegment eventSegment,
		long eventStartTime,
		long eventEndTime,
		AudioFormat audioFormat)
	throws MediaException{

		super(
			null, 
			audioFormat, 
			AudioSystem.NOT_SPECIFIED);

		if(logger.isDebugEnabled()){
			logger.debug("Audio Event Segment AIS starting ... "+audioFormat.toString());
		}
		
		// Set event time offsets
		this.segmentStartTime = eventSegment.getStartTime();
		this.segmentEndTime = eventSegment.getEndTime();
		this.eventStartTime = eventStartTime;
		this.eventEndTime = eventEndTime;
		// The virtual clock starts at the event start and moves one millisecond per delivered
		// chunk.
		this.segmentTime = this.eventStartTime; 
				
		if(logger.isDebugEnabled()){
			logger.debug("Segment file: "+eventSegment.getFileName());
		}
		
		// Create input file stream
		InputStream fileIs = null;
		
		// Create audio input stream from file stream
		AudioInputStream sourceAis = null;	
		try{
			// Open a stream to the audio file
			fileIs = new BufferedInputStream(
				new FileInputStream(eventSegment.getFileName()),
				256 * 1024);
			
			// Produce read audio stream from file stream
			sourceAis = AudioSystem.getAudioInputStream(fileIs);
		}catch(FileNotFoundException fnfe){
			// If the file is not found, then throw an exception
			throw new MediaException("error.media.bad.file", new String[]{fnfe.getLocalizedMessage()}, fnfe);
		}catch(UnsupportedAudioFileException uafe){
			// This is thrown if the system does not support
			// the encoding of the audio file
			throw new MediaException("error.media.unsupported.file", uafe);
		}catch(IOException ioe){
			// This is thrown if the audio file could not be read
			throw new MediaException(
				"error.media.bad.file", 
				new String[]{ioe.getLocalizedMessage()},
				ioe);
		}

		// Get format of the audio in the file
		AudioFormat sourceAf = sourceAis.getFormat();
		
		if(logger.isDebugEnabled()){
			logger.debug("Source format: "+sourceAf.toString());
		}

		// Set initial segment AIS to decoded source
		segmentAis = sourceAis;
		
		// Convert the file audio unless it is already in the required stream
		// format: another encoding, sample rate, sample size, number of 
		// channels or endianness is converted.
		if(!sourceAf.matches(getFormat())){
			// Transcode -> first PCM to calibrated PCM format
			AudioInputStream pcmAis = null;
			// Two steps: the source decoded to 16-bit PCM with its own channels, then that result
			// converted to the target format.
			try{
				// Get encoder compatible instance from source stream 
				pcmAis = AudioSystem.getAudioInputStream(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
						sourceAf.getSampleRate(), 16, sourceAf.getChannels(), sourceAf.getChannels() * 2, sourceAf.getSampleRate(), false), sourceAis);
			}catch(IllegalArgumentException e){
				// Bad PCM conversion, file can not be converted
				throw new MediaException("error.media.unsupported.format", e);
			}
			
			if(logger.isDebugEnabled()){
				logger.debug("Intr format: "+pcmAis.getFormat().toString());
			}

			// Transcode -> then convert the intermediate stream to the required format
			try{
				// Get converted stream
				segmentAis = AudioSystem.getAudioInputStream(getFormat(), pcmAis);
			}catch(IllegalArgumentException e){
				// Bad PCM conversion, file can not be converted
				throw new MediaException("error.media.unsupported.format", e);
			}
			
			if(logger.isDebugEnabled()){
				logger.debug("Segment format: "+segmentAis.getFormat().toString());
			}
		}
	}

	/**
	 * Completes current segment chunk of audio data into temporary buffer 
	 * configured and then returns the first audio byte from the buffer.
	 * 
	 * @return returns the first byte of current audio chunk
	 * @throws IOException if something goes wrong
	 */
	public int read()
	throws IOException {
		// Create a single byte buffer
		byte b[] = new byte[1];
		// Read a single byte
		int readCnt = read(b, 0, 1);
		// Return the read byte
		return (readCnt<0 ? readCnt : b[0] & 0xFF);
	}

	/**
	 * Reads the next available audio segment chunk of data and returns total number 
	 * of read bytes or <code>-1</code> if currently there is no more data.
	 * 
	 * @param dstBuf destination buffer to add read data
	 * @return total number of read bytes
	 * @throws IOException if something goes wrong
	 */
	public int read(byte[] dstBuf) 
	throws IOException {
		// Use specialised method to read data
		return read(dstBuf, 0, dstBuf.length);
	}
	
	/**
	 * Completes the next chunk of audio data into the specified buffer. 
	 * <code>maxByteCnt</code> must accommodate at least one complete tick, i.e. 
	 * <code>maxByteCnt</code> must be multiple of 
	 * {@link AudioFormatUtility#getBytesInDuration(AudioFormat, long)}.
	 * 
	 * @param dstBuf the destination buffer
	 * @param dstBufOffset the destination buffer offset
	 * @param maxByteCnt the maximum number of requested bytes
	 * @return the actual number of read bytes
	 */
	@Override
	public int read(
		byte[] dstBuf, 
		int dstBufOffset,
		int maxByteCnt) 
	throws IOException {
		
		// EOS reached if true
		if(segmentTime>=eventEndTime){
			// At or past the event end, end of stream is reported.
			return -1;
		}
		
		final int bytesPerMs = getBytesPerMs();

		// Must be requested >0 bytes
		if(maxByteCnt<=0){
			throw new IOException(
				"Cannot read "+maxByteCnt+" bytes, must be multiples of "+bytesPerMs);
		}
		
		// Number of bytes must fit tick boundaries
		int bytesToDeliver = maxByteCnt - (maxByteCnt % bytesPerMs);
		// If nothing could be read to fit ticks, it is impossible to deliver requested bytes
		if(bytesToDeliver==0){
			// Bytes to read must fit ticks
			throw new IOException(
				"Cannot read "+maxByteCnt+" bytes, must be multiples of "+bytesPerMs);
		}
		
		// Determine up to which time we ask
		long readTime = bytesToDeliver / bytesPerMs;
		// Do not read past the event end time
		if(segmentTime+readTime>eventEndTime){
			// Adjust to maximum available time
			readTime = (eventEndTime - segmentTime); 
			// Adjust maximum bytes to deliver
			bytesToDeliver = (int)(readTime * bytesPerMs);
		}		

		int bytesDelivered = 0;
		while(bytesToDeliver>0){
			
			final int dstBufOffsetFrom = dstBufOffset+bytesDelivered;
			final int dstBufOffsetTo = dstBufOffsetFrom+bytesPerMs;
			
			// Advance the virtual stream time by one millisecond
			++segmentTime;
			
			// If current position is outside the segment range, deliver silence
			// instead of reading the stream
			if(segmentTime<segmentStartTime || segmentTime>segmentEndTime){
				// Initialise segment samples to zeros
				Arrays.fill(dstBuf, dstBufOffsetFrom, dstBufOffsetTo, (byte)0);
			}else{
				// Initialise samples to zeros
				final byte[] segmentSamples = new byte[bytesPerMs];
				Arrays.fill(segmentSamples, 0, segmentSamples.length, (byte)0);
				// Read underlying source samples, a whole millisecond unless the source ends
				segmentAis.readNBytes(segmentSamples, 0, segmentSamples.length);
				// Copy segment samples to dstBuf
				System.arraycopy(
					segmentSamples, 0,
					dstBuf, (dstBufOffsetFrom),
					segmentSamples.length);
			}
			
			// Adjust bytes yet to deliver
			bytesToDeliver = bytesToDeliver - bytesPerMs;
			// Adjust bytes ready
			bytesDelivered = bytesDelivered + bytesPerMs;
		}
		
		// Always a whole number of milliseconds' worth of bytes.
		return bytesDelivered;
	}

	/** 
	 * Not implemented.
	 */
	@Override
	public long skip(long n)
	throws IOException {
		throw new IOException("Not implemented"); 
	}
	
	/**
	 * Not implemented.
	 */
	@Override
	public int available()
	throws IOException {
		throw new IOException("Not implemented");
	}
	
	/**
	 * Closes underlying stream.
	 * 
	 * @throws IOException if failed
	 */
	@Override
	public void close()
	throws IOException {
		// Close the underlying source read stream
		segmentAis.close();
	}

	/**
	 * Returns false. Marking is not supported.
	 */
	public boolean markSupported() {
		return false; 
	}
}

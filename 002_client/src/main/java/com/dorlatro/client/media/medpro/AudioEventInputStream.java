package com.dorlatro.client.media.medpro;

import com.dorlatro.medpro.AudioMixer;
import com.dorlatro.medpro.AudioMixerMode;
import com.dorlatro.medpro.MediaException;
import com.dorlatro.medpro.PcmAudioFormats;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * An event compile stream, which mixes all segments of the audio event into
 * a single audio stream. Each segment is read through its own
 * {@link AudioEventSegmentInputStream segment stream} spanning the event start
 * and end time.
 */
public class AudioEventInputStream 
extends AudioInputStream {
	
	private static final AudioFormat DEFAULT_AUDIO_FORMAT = PcmAudioFormats.NB_STEREO;
	
	/**
	 * Returns true if the stream has been closed, otherwise false.
	 * 
	 * @return true if the stream has been closed, otherwise false
	 */
	private boolean isClosed(){
		// Closing is marked by nulling the stream array, so every read after close throws.
		return (segmentInputStreams==null);
	}

	/**
	 * Audio mixer utilised to mix streams.
	 */
	private AudioMixer audioMixer = new AudioMixer();
	
	/**
	 * Audio stream for each respective audio event file segment.
	 */
	private AudioInputStream segmentInputStreams[];
	
	/**
	 * Construct a new audio input stream based on the specified audio event and 
	 * the default audio format.
	 * 
	 * @param audioEvent the audio event
	 * @throws MediaException if fails to prepare the underlying streams
	 */
	public AudioEventInputStream(AudioEvent audioEvent)
	throws MediaException{
		this(audioEvent, DEFAULT_AUDIO_FORMAT);
	}

	/**
	 * Construct a new audio input stream based on the specified audio event and 
	 * the audio format.
	 * 
	 * @param audioEvent the audio event
	 * @param audioFormat the audio format of the stream
	 * @throws MediaException if fails to prepare the underlying streams
	 */
	public AudioEventInputStream(
		AudioEvent audioEvent,
		AudioFormat audioFormat)
	throws MediaException{
		
		// No backing stream and an unspecified length: all data comes from the overridden read
		// methods.
		super(null, audioFormat, AudioSystem.NOT_SPECIFIED);
		
		// Set mixer mode
		audioMixer.setMode(AudioMixerMode.AEW);
		
		// Number of streams are as many as the number of segments in the parent event
		segmentInputStreams = new AudioInputStream[audioEvent.getEventSegments().length];
		// One segment stream per segment, each covering the whole event window, so every buffer
		// lines up in time for mixing.
		AudioEventSegment eventSegments[] = audioEvent.getEventSegments();
		for(int idx=0; idx<segmentInputStreams.length; idx++){
			// Create audio input stream for each of the underlying audio event segments
			segmentInputStreams[idx] = new AudioEventSegmentInputStream(
				eventSegments[idx], 
				audioEvent.getEventStartTime(), 
				audioEvent.getEventEndTime(), 
				getFormat());
		}
	}
	
	/**
	 * Compiles the next chunk of audio data from all contributing audio event 
	 * segments to a consolidated buffer and then returns the first audio byte 
	 * from the buffer.
	 * 
	 * @return returns the first byte of the audio segment buffer
	 * @throws IOException if the stream has been closed
	 */
	@Override
	public int read()
	throws IOException {
		// Create a single byte buffer
		byte dstBuf[] = new byte[1];
		// Read a single byte
		int byteCnt = read(dstBuf);
		// Return the read byte
		return byteCnt<=0 ? -1 : dstBuf[0] & 0xFF;
	}
	
	/**
	 * Reads the next available audio segment chunk of data and returns total 
	 * number of read bytes or <code>-1</code> if currently there is no more 
	 * data.
	 * 
	 * @param dstBuf the destination buffer
	 * @return total number of read bytes
	 * @throws IOException if dstBuf illegal, or if the stream has been closed
	 */
	@Override
	public int read(byte[] dstBuf) 
	throws IOException {
		// Use specialised method to read data
		return read(dstBuf, 0, dstBuf.length);
	}

	/**
	 * Compiles the next chunk of audio data into the specified buffer. 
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
		
		// Do not progress if the stream has been closed
		if(isClosed()){
			// Reading after close fails rather than returning end of stream.
			throw new IOException("Stream closed");
		}
		
		// Prepare a buffer array
		byte buff[][] = new byte[segmentInputStreams.length][];
		
		// Variable to hold read byte count
		int readByteCnt = 0;
		
		// Read audio from each of the streams into a separate buffer for the
		// audio mixer to process
		for(int idx=0; idx<buff.length; idx++){
			// Initialise the segment buffer
			buff[idx] = new byte[maxByteCnt];
			// Read audio data from current audio segment stream
			readByteCnt =  segmentInputStreams[idx].read(buff[idx]);
			// If we have read zero or less bytes stop the process
			if(readByteCnt<=0){
				// Any segment reaching its end stops the loop; all segment streams share the event
				// window, so they end together.
				break;
			}
		}
		// If we have read zero or less bytes, then stop the process
		if(readByteCnt<=0){
			// Return the read byte count unless it is zero, then end of stream is indicated
			return ( readByteCnt==0 ? -1 : readByteCnt);
		}

		// Mix all segment buffers
		byte mixedBuff[] = audioMixer.getMix(buff);
		
		// Copy the mix buffer content to the destination buffer
		System.arraycopy(mixedBuff, 0, dstBuf, dstBufOffset, readByteCnt);
		
		// Return total number of bytes mixed successfully
		// Return the read byte count unless it is zero, then end of stream is indicated
		return ( readByteCnt==0 ? -1 : readByteCnt);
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
	 * Closes underlying streams. Errors are discarded.
	 * 
	 * @throws IOException if failed
	 */
	@Override
	public void close()
	throws IOException {
		// If already closed, do nothing
		if(isClosed()){
			return;
		}
		// Close the underlying segment streams
		for(AudioInputStream ais:segmentInputStreams){
			try{
				// Errors from single segments are ignored so the rest are still closed.
				ais.close();
			}catch(IOException ioe){
				// Ignore
			}
		}
		// Indicate closed flag
		segmentInputStreams = null;
	}

	/**
	 * Returns false. Marking is not supported.
	 */
	public boolean markSupported() {
		return false; 
	}
}

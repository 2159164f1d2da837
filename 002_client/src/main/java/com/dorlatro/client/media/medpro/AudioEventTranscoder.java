package com.dorlatro.client.media.medpro;

import com.dorlatro.medpro.MediaException;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines services to transcode from a {@link AudioInputStream java audio} 
 * stream to a {@link File file} in the specified target audio format.
 *   
 * @see {@linkplain http://docs.oracle.com/javase/tutorial/sound/converters.html Java Sound API: Audio Format Conversions}
 */
public class AudioEventTranscoder 
extends AudioTranscoder{

	/**
	 * Logger instance.
	 */
	private static Logger logger = LoggerFactory.getLogger(AudioEventTranscoder.class);
	
	/**
	 * The audio event to encode.
	 */
	private AudioEvent audioEvent;

	/**
	 * Event audio format is always {@link PcmAudioFormats#NB_STEREO nb stereo}.
	 * 
	 * @see {@link AudioEventTranscoder#getFromAudioInputStream() getFromAudioInputStream}
	 */
	protected AudioFormat getFromAudioFormat()
	throws MediaException{
		
		// Get stream and format, and close the stream as it is no longer needed
		AudioInputStream ais = getFromAudioInputStream();
		// Only the format is kept; a fresh event stream is built again each time the stream is
		// requested.
		AudioFormat af = ais.getFormat();
		try{
			// This stream is opened only to find the format, so it is closed at once and a close
			// error is just logged.
			ais.close();
		}catch(IOException ioe){
			logger.warn("Failed to close audio event audio stream", ioe);
		}
		
		return af;
	}
	
	@Override
	protected 
	AudioInputStream getFromAudioInputStream()
	throws MediaException{
		// A new stream for each call, so each caller owns and closes its own.
		final AudioInputStream ais = new AudioEventInputStream(audioEvent);
		if(logger.isDebugEnabled()){
			logger.debug("Created AIS for "+ais.getFormat());
		}
		return ais;
	}
	
	public AudioEventTranscoder(
		AudioEvent audioEvent,
		File toFile,
		AudioFormat toAudioFormat) {
		
		super(
			toFile,	
			toAudioFormat);
		
		// Validate specified arguments
		if(audioEvent==null){
			// Checked after super, so the parent constructor has already run when this throws.
			throw new IllegalArgumentException("Specify audio event");
		}

		this.audioEvent = audioEvent;
		
		if(logger.isDebugEnabled()){
			logger.debug("Transcoder: "
				+audioEvent.toString()
				+" -> "+toFile.getAbsolutePath()+" "+toAudioFormat);
		}
	}
	
	/**
	 * Logs the audio event and the target file and audio format.
	 */
	public long transcode()
	throws MediaException{
	
		if(logger.isDebugEnabled()){
			logger.debug("Transcoding: "
				+audioEvent.toString()
				+" -> "+toFile.getAbsolutePath()+" "+toAudioFormat);
		}
		
		// Call to parent implementation
		return super.transcode();
	}
}

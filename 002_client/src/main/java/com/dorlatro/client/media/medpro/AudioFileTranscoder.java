package com.dorlatro.client.media.medpro;

import com.dorlatro.medpro.MediaException;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines services to transcode from an {@link #fromFile audio file} in the 
 * specified {@link #fromAudioFormat source audio format} to a {@link File file} 
 * in the specified target audio format. 
 * 
 * The underlying source audio file transfer services are implemented by 
 * utilising java audio capabilities, which unfortunately does not support 
 * conversion within non-PCM formats, hence the source is first fed through an
 * internal chain before the non-PCM audio can be converted, first from non-PCM 
 * into PCM in machine preferred format for the platform the code is executed at,
 * and then from PCM in native format into the requested PCM form.
 *   
 * @see {@linkplain http://docs.oracle.com/javase/tutorial/sound/converters.html Java Sound API: Audio Format Conversions}
 */
public class AudioFileTranscoder 
extends AudioTranscoder{
	
	/**
	 * Logger instance.
	 */
	private static Logger logger = LoggerFactory.getLogger(AudioFileTranscoder.class);
	
	/**
	 * The file to be transcoded from.
	 */
	private File fromFile;
	
	/**
	 * The audio format to use when reading the from file.
	 */
	private AudioFormat fromAudioFormat;
	
	@Override
	protected 
	AudioFormat getFromAudioFormat()
	throws MediaException{
		return fromAudioFormat;
	}
	
	@Override
	protected 
	AudioInputStream getFromAudioInputStream()
	throws MediaException{
		AudioInputStream ais = null;
		try{
			ais = AudioSystem.getAudioInputStream(fromFile);
		}catch(IOException ioe){
			logger.warn("Can not create audio stream for "
					+fromFile.getAbsolutePath(), ioe);
			// Read failures are logged and then rethrown as MediaException with the message passed
			// along.
			throw new MediaException("error.media.bad.file", new String[]{ioe.getLocalizedMessage()}, ioe);
		}catch(UnsupportedAudioFileException uafe){
			logger.warn("Can not create audio stream for "
					+fromFile.getAbsolutePath(), uafe);
			throw new MediaException("error.media.unsupported.file", uafe);
		}
		
		// Warn if no audio stream could be created
		if(ais==null){
			logger.warn("Can not create audio stream for "
				+fromFile.getAbsolutePath());
		}
		
		if(logger.isDebugEnabled()){
			// Reads ais.getFormat even when ais is null just after the null warning.
			logger.debug("Created AIS for "+ais.getFormat());
		}
		
		return ais;
	}
	
	public AudioFileTranscoder(
		File fromFile,
		AudioFormat fromAudioFormat,
		File toFile,
		AudioFormat toAudioFormat) {
		
		super(
			toFile,	
			toAudioFormat);
		
		// Store supplied arguments
		this.fromFile = fromFile;
		this.fromAudioFormat = fromAudioFormat;
		
		if(logger.isDebugEnabled()){
			logger.debug("Transcoder: "
				+fromFile.getAbsolutePath()+" "+fromAudioFormat
				+" -> "+toFile.getAbsolutePath()+" "+toAudioFormat);
		}
	}
		
	/**
	 * Returns <code>true</code> if both from and to file formats are the same, 
	 * otherwise <code>false</code>.
	 * 
	 * @return <code>true</code> if both from and to file formats are the same
	 */
	public boolean isSameFileFormat(){
		
		AudioFileFormat.Type fromFileType = null;
		AudioFileFormat.Type toFileType = null;
		
		try{
			fromFileType = AudioTranscoderUtility.getFileFormatType(fromFile);
			toFileType = AudioTranscoderUtility.getFileFormatType(toFile);
			// File types are compared by identity.
			return fromFileType == toFileType;
		}catch(MediaException me){
			logger.error("Cannot determine audio format for file", me);
			// When either type cannot be found the result is false, so the formats count as
			// different.
			return false;
		}
	}
	
	
	/**
	 * Returns <code>true</code> if both from and to audio formats match, 
	 * otherwise <code>false</code>.
	 * 
	 * @return <code>true</code> if both from and to audio formats match
	 */
	public boolean isSameAudioFormat(){
		// Uses AudioFormat.matches, in which unspecified rates in the argument act as wildcards.
		return fromAudioFormat.matches(toAudioFormat);
	}
	
	/**
	 * Logs from and to file types and audio formats.
	 */
	public long transcode()
	throws MediaException{
	
		if(logger.isDebugEnabled()){
			AudioFileFormat.Type fromFileType = null;
			AudioFileFormat.Type toFileType = null;
			try{
				fromFileType = AudioTranscoderUtility.getFileFormatType(fromFile);
				toFileType = AudioTranscoderUtility.getFileFormatType(toFile);
				logger.debug("Transcoding: "
					+fromFileType+" "+fromAudioFormat
					+" -> "+toFileType+" "+toAudioFormat);
			}catch(MediaException me){
				logger.error("Cannot determine audio format for file", me);
			}
		}
		
		// Call to parent implementation
		return super.transcode();
	}
}

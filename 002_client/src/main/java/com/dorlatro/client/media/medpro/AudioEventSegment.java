package com.dorlatro.client.media.medpro;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;

/**
 * Manages an audio event segment. An audio event segment is an audio event 
 * represented as a single file with an offset time in milliseconds from the start 
 * of the underlying audio file, and duration in milliseconds specifying the 
 * duration of the segment associated with the event within the audio file. By 
 * definition an audio file may host more than one media event specified as a 
 * time offset and duration.  
 */
public class AudioEventSegment {
	
	/**
	 * Audio event file name to use.
	 */
	private String fileName;
	
	/**
	 * Event offset in milliseconds from the start of the audio file.
	 */
	private long startTime;
	
	/**
	 * Duration in milliseconds of the event.
	 */
	private long duration;

	/**
	 * Returns audio event file name.
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Returns event offset in milliseconds from the start of the audio file.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Returns event duration in milliseconds.
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Return end time of the event segment in milliseconds.
	 */
	public long getEndTime() {
		// End is start plus duration, e.g. offset 2000 and duration 500 give 2500, in
		// file-relative milliseconds.
		return getStartTime() + getDuration();
	}
	
	/**
	 * Constructs an audio event segment with the specified audio file name, 
	 * event offset within the audio file and duration in milliseconds. Both
	 * offset and duration must be specified.
	 * 
	 * @param fileName the audio file name to use
	 * @param startTime event exact start position within the file in milliseconds
	 * @param duration event duration in milliseconds
	 */
	public AudioEventSegment(
		String fileName,
		long startTime,
		long duration){
		// Validate specified arguments
		if(fileName==null || "".compareTo(fileName)==0){
			throw new IllegalArgumentException("Missing event file name");
		}else if(!Files.exists(Paths.get(fileName), LinkOption.NOFOLLOW_LINKS)){
			throw new IllegalArgumentException("Missing event file");
		}
		// Negative start time is not allowed
		if(startTime<0){
			throw new IllegalArgumentException("Invalid event segment start time: "+startTime);
		}
		// Negative or zero duration are not allowed
		if(duration<=0){
			// Zero duration is refused, so every segment covers at least 1 ms.
			throw new IllegalArgumentException("Invalid event duration: "+duration);
		}
		
		// Store arguments after validation
		this.fileName = fileName;
		this.startTime = startTime;
		this.duration = duration;
	}
	
	/**
	 * String representation of an audio event segment.
	 */
	@Override
	public String toString(){
		return "Audio Event Segment ["+fileName+", "+startTime+", "+duration+"]";
	}
}

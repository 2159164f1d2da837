package com.dorlatro.client.media.medpro;

/**
 * Manages an audio event comprising a collection of audio event segments with
 * specified {@link #getEventStartTime() event start time} and 
 * {@link #getEventDuration event duration}.  The returned event {@link #getEventEndTime end} 
 * time is always compared to its start time (as opposed to using the last 
 * associated segment end time) as the last segment associated with an event is 
 * not necessarily representing the longest duration of the whole event. For 
 * example, there may be several event segments, each with audible content, and 
 * a last event segment which includes empty portions. 
 */
public class AudioEvent {

	/**
	 * Audio event segments comprising this audio event.
	 */
	private AudioEventSegment eventSegments[];
	
	/**
	 * Event start time in milliseconds.
	 */
	private long eventStartTime;
	
	/**
	 * Event end time in milliseconds.
	 */
	private long eventEndTime;
	
	/**
	 * Returns audio event segments comprising this audio event.
	 * 
	 * @return audio event segments comprising this audio event
	 */
	public AudioEventSegment[] getEventSegments() {
		return eventSegments;
	}

	/**
	 * Returns event start time in milliseconds.
	 * 
	 * @return event start time in milliseconds
	 */
	public long getEventStartTime() {
		return eventStartTime;
	}

	/**
	 * Returns event end time in milliseconds. It may or may not coincide with 
	 * the last audio event segment end time.
	 * 
	 * @return event end time in milliseconds
	 */
	public long getEventEndTime() {
		return eventEndTime;
	}

	/**
	 * Returns the event duration in milliseconds. It may or may not coincide
	 * with the time interval from the start of the event to the end time of the
	 * last audio event segment comprising the event.
	 * 
	 * @return the event duration in milliseconds
	 */
	public long getEventDuration() {
		// Always positive, because the constructor requires end > start.
		return eventEndTime - eventStartTime;
	}
	
	/**
	 * Constructs an audio event with the specified audio event segments 
	 * comprising the audio event, event start time in milliseconds and event 
	 * end time in milliseconds. The start time must occur strictly before the
	 * end time of the event. The end time must occur after start time. Event 
	 * start and end time do not have to span the end time of the longest audio
	 * event segment. 
	 * 
	 * @param audioEventSegments the audio event segment comprising the audio 
	 * event
	 * @param eventStartTime the even start in milliseconds (inclusive)
	 * @param eventEndTime the event end time in milliseconds (exclusive)
	 * @throws IllegalArgumentException if any of the arguments is not specified
	 * or event start time is not strictly before event end time or event end 
	 * time is not after event start time   
	 */
	public AudioEvent(
		AudioEventSegment audioEventSegments[],
		long eventStartTime,
		long eventEndTime) {
		
		// Validate specified arguments
		if(audioEventSegments==null || audioEventSegments.length<=0){
			throw new IllegalArgumentException("Missing event segments");
		}
		// Negative start time or start time not before end time is not allowed
		if(eventStartTime<0 || eventStartTime>=eventEndTime){
			// Start must be non-negative and strictly before end; equal times are rejected because
			// the end is exclusive.
			throw new IllegalArgumentException("Invalid event start time: "+eventStartTime);
		}
		// Negative end time or end time not after start time is not allowed
		if(eventEndTime<0 || eventEndTime<=eventStartTime){
			// Not reachable once the start check passes, since end > start >= 0 follows from it.
			throw new IllegalArgumentException("Invalid event end time: "+eventEndTime);
		}
		
		// Store arguments after validation
		this.eventSegments = audioEventSegments;
		this.eventStartTime = eventStartTime;
		this.eventEndTime = eventEndTime;
	}
	
	/**
	 * Returns string representation of the audio event.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("Audio Event starting at "+eventStartTime+" and endig at "+eventEndTime+" with segments {");
		// A null element in the segment array would fail here, since elements are not checked in
		// the constructor.
		for(AudioEventSegment s:eventSegments){
			sb.append("\n"+s.toString());
		}
		sb.append("}");
		return sb.toString();
	}
}

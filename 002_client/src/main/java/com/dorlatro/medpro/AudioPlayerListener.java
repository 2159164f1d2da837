package com.dorlatro.medpro;

/**
 * Receives the events of an {@link AudioPlayer}, on the Swing event dispatch thread.
 */
public interface AudioPlayerListener
{
	/**
	 * Play started or resumed, paused, or stopped (on request or at the end).
	 */
	void handleAudioPlayerEvent(AudioPlayerEvent event);

	/**
	 * The play position, in milliseconds from the start of the stream.
	 */
	void handleAudioPlayerPlayPosition(long ms);
}

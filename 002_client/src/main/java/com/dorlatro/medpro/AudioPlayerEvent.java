package com.dorlatro.medpro;

/**
 * State changes an {@link AudioPlayer} reports to its listeners.
 */
public enum AudioPlayerEvent
{
	/**
	 * PLAY also follows a resume; STOP ends every play, whether requested or not.
	 */
	PLAY, PAUSE, STOP
}

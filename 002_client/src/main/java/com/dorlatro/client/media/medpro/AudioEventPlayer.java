package com.dorlatro.client.media.medpro;

import com.dorlatro.medpro.AudioPlayer;
import com.dorlatro.medpro.MediaException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines functionality to play audio events in an orderly fashion.
 */
public class AudioEventPlayer 
extends AudioPlayer {

	/**
	 * Logger instance.
	 */
	private static Logger logger = LoggerFactory.getLogger(AudioEventPlayer.class);
	
	/**
	 * Constructs a new audio event player.
	 * 
	 * @throws MediaException if fails to initialise audio or other resources
	 * necessary for the event player
	 */
	public AudioEventPlayer() 
	throws MediaException{
		if(logger.isDebugEnabled()){
			logger.debug("Audio Event Player ready");
		}
	}
	
	/**
	 * Plays audio event orderly streaming it to the audio output device.
	 * 
	 * @param audioEvent the audio event to play
	 * @throws MediaException if there was an issue with the event specified
	 * @see {@link AudioEvent}
	 * @see {@link #stop()}
	 */
	public void play(AudioEvent audioEvent)
	throws MediaException{
		// The play request shares requestLock with stop, so a play and a stop never run their
		// request handling at the same time.
		synchronized(requestLock){
			if(logger.isDebugEnabled()){
				logger.debug("Request to play " + audioEvent.toString());
			}
			// Create event audio input stream and play
			AudioEventInputStream eventAis = new AudioEventInputStream(audioEvent);
			try{
				play(eventAis);
			}catch(MediaException me){
				// Stop the player and rethrow the exception  
				stop();
				throw me;
			}
		}
	}

	/**
	 * Explicitly requests playback of audio event to stop. A request can be
	 * called at anytime, even from a different thread to the one running the
	 * {@link #play(AudioEvent)} method, from anywhere to terminate the 
	 * {@link #play(AudioEvent)} method.
	 * 
	 * @see {@link #play(AudioEvent)}
	 */
	@Override
	public void stop() {
		synchronized(requestLock){
			if(logger.isDebugEnabled()){
				logger.debug("Request to stop Audio Event Player");
			}
			// Do the common stop functionality 
			super.stop();
		}
	}
}

/*
 * Observable state for the event player: the event directory, the per-segment recording metadata,
 * the loaded audio event, the player state and three play positions. Each setter stores the new
 * value first and then fires a property change named after the field, carrying the old and new
 * values, through one PropertyChangeSupport. Listeners can register for all properties or for a
 * single name. PropertyChangeSupport fires nothing when old and new are both non-null and equal,
 * so repeating a value notifies listeners only once.
 */
package com.dorlatro.client.context.event.player;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.media.medpro.AudioEvent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

public class EventPlayerContextModel
{
	/**
	 * IDLE is the starting state; setPlayerState accepts any value, so nothing here restricts
	 * which transitions happen.
	 */
	public static enum PlayerState { IDLE, PLAYING, PAUSED };
	
	/**
	 * Name of the directory containing the event and observation files.
	 */
	private String eventDirName = null;

	
	/**
	 * List of observations in the event file.
	 */
	private List<RecordingDTO> segmentMetadata = null;

	
	/**
	 * The complete event to be played.
	 */
	private AudioEvent audioEvent = null;

	
	/**
	 * The state of the event player.
	 */
	private PlayerState playerState = PlayerState.IDLE;

	
	/**
	 * The position in the audio event that we're playing.
	 */
	private long playPosition = 0;
	
	
	/**
	 * The position in the audio event where we should start playing.
	 */
	private long startPlayPosition = 0;
	
	
	/**
	 * The position in the audio event where we should stop playing.
	 */
	private long endPlayPosition = 0;

	
	
	/**
	 * Shared by every setter; the events it fires name this model as their source.
	 */
	private PropertyChangeSupport pcs = new PropertyChangeSupport (this);


	public EventPlayerContextModel()
	{
	}


	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.addPropertyChangeListener (listener);
	}

	/**
	 * A named listener only hears events whose name matches a string the setters pass, such as
	 * playerState or playPosition.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		pcs.addPropertyChangeListener (propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.removePropertyChangeListener (listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		pcs.removePropertyChangeListener (propertyName, listener);
	}


	public String getEventDirName() {
		return eventDirName;
	}


	/**
	 * Fires after the field is updated, so a listener that calls the getter sees the new value.
	 */
	public void setEventDirName (String eventDirName) {
		String oldDirName = this.eventDirName;
		
		this.eventDirName = eventDirName;
		
		pcs.firePropertyChange ("eventDirName", oldDirName, this.eventDirName);
	}


	public List<RecordingDTO> getSegmentMetadata()
	{
		return segmentMetadata;
	}


	/**
	 * The list is kept by reference; listeners hear only when it is replaced, not when its
	 * contents change, and replacing it with an equal list fires nothing.
	 */
	public void setSegmentMetadata(List<RecordingDTO> segmentMetadata)
	{
		List<RecordingDTO> oldSegmentMetadata = this.segmentMetadata;
		
		this.segmentMetadata = segmentMetadata;
		
		pcs.firePropertyChange ("segmentMetadata", oldSegmentMetadata, this.segmentMetadata);
	}


	public AudioEvent getAudioEvent() {
		return audioEvent;
	}


	public void setAudioEvent(AudioEvent audioEvent)
	{
		AudioEvent oldAudioEvent = this.audioEvent;
		
		this.audioEvent = audioEvent;
		
		pcs.firePropertyChange ("audioEvent", oldAudioEvent, this.audioEvent);
	}


	public PlayerState getPlayerState()
	{
		return playerState;
	}


	/**
	 * Setting the current state again fires no event, because the enum constants compare equal.
	 */
	public void setPlayerState(PlayerState playerState)
	{
		PlayerState oldState = this.playerState;
		
		this.playerState = playerState;

		pcs.firePropertyChange ("playerState", oldState, this.playerState);
	}


	public long getPlayPosition()
	{
		return playPosition;
	}


	/**
	 * The values are boxed as Long so they can be compared; moving from 500 to 500 fires nothing,
	 * while moving from 500 to 750 fires one event with old 500 and new 750.
	 */
	public void setPlayPosition(long playPosition)
	{
		long oldPlayPosition = this.playPosition;
		
		this.playPosition = playPosition;
		
		pcs.firePropertyChange ("playPosition", new Long (oldPlayPosition), new Long (this.playPosition));
	}


	public long getStartPlayPosition()
	{
		return startPlayPosition;
	}


	/**
	 * Nothing here keeps the start at or below the end position, or keeps playPosition between
	 * them.
	 */
	public void setStartPlayPosition(long startPlayPosition)
	{
		long oldStartPlayPosition = this.startPlayPosition;
		
		this.startPlayPosition = startPlayPosition;

		pcs.firePropertyChange ("startPlayPosition", new Long (oldStartPlayPosition), new Long (this.startPlayPosition));
	}


	public long getEndPlayPosition()
	{
		return endPlayPosition;
	}


	public void setEndPlayPosition(long endPlayPosition)
	{
		long oldEndPlayPosition = this.endPlayPosition;
		
		this.endPlayPosition = endPlayPosition;
		
		pcs.firePropertyChange ("endPlayPosition", new Long (oldEndPlayPosition), new Long (this.endPlayPosition));
	}


}

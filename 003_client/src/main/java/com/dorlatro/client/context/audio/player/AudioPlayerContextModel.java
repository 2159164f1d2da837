/*
 * Holds the audio player's state: file identity, file and media formats, duration, recording
 * metadata, waveform, play state and play positions. Each setter stores the new value and reports
 * it through a shared `PropertyChangeSupport` under an event name equal to the field name.
 * Listeners register for all properties or for one name. `PropertyChangeSupport` skips an event
 * when the old and new values are both non-null and equal, so setting an unchanged value usually
 * notifies no one.
 */
package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.media.gui.AudioFileWaveForm;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

/**
 * Model for the audio player context.
 */
public class AudioPlayerContextModel {
	
	/**
	 * The player is idle, playing or paused; a new model starts in IDLE.
	 */
	public static enum PlayerState { IDLE, PLAYING, PAUSED }
	
	private String fileName = null;
	
	private File   metadataFile = null;
	private File   mediaFile = null;
	
	/**
	 * Zero until a file is loaded.
	 */
	private long   fileSize = 0;
	/**
	 * Both format strings default to empty rather than null.
	 */
	private String fileFormat = "";
	
	private long   mediaDuration = 0;
	private String mediaFormat = "";
	
	private RecordingDTO  metaData = null;
	private AudioFileWaveForm waveForm = null;
	
	private PlayerState   playerState = PlayerState.IDLE;
	
	/**
	 * The current playback position and the start and end bounds; all three start at 0.
	 */
	private long          playPosition = 0;
	private long          startPlayPosition = 0;
	private long          endPlayPosition = 0;
	
    /** 
     * Property Change Support.
     */
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
	
	/**
	 * Such a listener receives only events whose name matches, for example "playPosition".
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	
	/********************** Implementation for Property getter and setter methods. ********************/
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		String oldFileName = this.fileName;
		this.fileName = fileName;
		
		// Reports the string "fileName" and both values. No event is sent when both are non-null
		// and equal.
		pcs.firePropertyChange("fileName", oldFileName, this.fileName);
	}

	public File getMetadataFile() {
		return metadataFile;
	}

	public void setMetadataFile(File metadataFile) {
		File oldMetadataFile = this.metadataFile;
		this.metadataFile = metadataFile;
		
		pcs.firePropertyChange("metadataFile", oldMetadataFile, this.metadataFile);
	}

	public File getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(File mediaFile) {
		File oldMediaFile = this.mediaFile;
		this.mediaFile = mediaFile;
		
		pcs.firePropertyChange("mediaFile", oldMediaFile, this.mediaFile);
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		long oldFileSize = this.fileSize;
		this.fileSize = fileSize;
		
		pcs.firePropertyChange("fileSize", oldFileSize, this.fileSize);
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		String oldFileFormat = this.fileFormat;
		this.fileFormat = fileFormat;
		
		pcs.firePropertyChange("fileFormat", oldFileFormat, this.fileFormat);
	}

	public long getMediaDuration() {
		return mediaDuration;
	}

	public void setMediaDuration(long duration) {
		long oldDuration = this.mediaDuration;
		this.mediaDuration = duration;
		
		// The longs are boxed explicitly. Equal boxed values count as unchanged, so setting the
		// same duration fires nothing.
		pcs.firePropertyChange("mediaDuration", new Long(oldDuration), new Long(this.mediaDuration));
	}

	public String getMediaFormat() {
		return mediaFormat;
	}

	public void setMediaFormat(String mediaFormat) {
		String oldMediaFormat = this.mediaFormat;
		this.mediaFormat = mediaFormat;
		
		pcs.firePropertyChange("mediaFormat", oldMediaFormat, this.mediaFormat);
	}

	public RecordingDTO getMetaData() {
		return metaData;
	}

	public void setMetaData(RecordingDTO metaData) {
		RecordingDTO oldMetaData = this.metaData;
		this.metaData = metaData;
		
		pcs.firePropertyChange("metaData", oldMetaData, this.metaData);
	}

	public AudioFileWaveForm getWaveForm() {
		return waveForm;
	}
	
	public void setWaveForm(AudioFileWaveForm waveForm) {
		this.waveForm = waveForm;
		
		// The old value is always passed as null, so this event is never suppressed, even when the
		// same waveform is set again.
		pcs.firePropertyChange("waveForm", null, this.waveForm);
	}
		
	
	public PlayerState getPlayerState() {
		return playerState;
	}
	
	public void setPlayerState(PlayerState playerState) {
		PlayerState oldState = this.playerState;
		this.playerState = playerState;
		
		// Listeners can compare the old and new states, for example PLAYING to PAUSED.
		pcs.firePropertyChange("playerState", oldState, this.playerState);
	}
	
	public long getPlayPosition() {
		return playPosition;
	}
	
	public void setPlayPosition(long playPosition) {
		long oldPlayPosition = this.playPosition;
		this.playPosition = playPosition;
		
		// Same boxing as the duration setter, so a repeated position fires nothing.
		pcs.firePropertyChange("playPosition", new Long(oldPlayPosition), new Long(this.playPosition));
	}
	
	public long getStartPlayPosition() {
		return startPlayPosition;
	}
	
	public void setStartPlayPosition(long startPlayPosition) {
		long oldStartPlayPosition = this.startPlayPosition;
		this.startPlayPosition = startPlayPosition;
		
		pcs.firePropertyChange("startPlayPosition", new Long(oldStartPlayPosition), new Long(this.startPlayPosition));
	}
	
	public long getEndPlayPosition() {
		return endPlayPosition;
	}
	
	public void setEndPlayPosition(long endPlayPosition) {
		long oldEndPlayPosition = this.endPlayPosition;
		this.endPlayPosition = endPlayPosition;
		
		pcs.firePropertyChange("endPlayPosition", new Long(oldEndPlayPosition), new Long(this.endPlayPosition));
	}
}

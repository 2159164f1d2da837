package com.dorlatro.client.media.gui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a generic audio wave form that can be displayed on a
 * {@link AudioWaveFormPanel}
 * 
 * @see AudioSegmentWaveForm
 * 
 */
public abstract class AudioWaveForm {
	/**
	 * Listeners to the wave form
	 */
	protected List<AudioWaveFormListener> listenerList;

	/**
	 * Optional message to display on the wave form
	 */
	protected String infoMessage;

	/**
	 * Optional error code to display where the wave form normally shows
	 */
	protected String errorCode;

	/**
	 * Optional error arguments to display with the error
	 */
	protected String[] errorArgs;

	/**
	 * Creates a new wave form with no listeners, message or error
	 */
	public AudioWaveForm() {
		// Plain list, not synchronised; listeners are notified on whatever thread adds samples or
		// changes the view port.
		this.listenerList = new ArrayList<AudioWaveFormListener>();
		this.infoMessage = null;
		this.errorCode = null;
		this.errorArgs = null;
	}

	/**
	 * Add a wave form listener
	 * 
	 * @param listener
	 *            {@link AudioWaveFormListener}
	 */
	public void addListener(AudioWaveFormListener listener) {
		// A listener is added at most once, so it never gets the same event twice.
		if (!this.listenerList.contains(listener)) {
			this.listenerList.add(listener);
		}
	}

	/**
	 * Remove a wave form listener if listening
	 * 
	 * @param listener
	 *            {@link AudioWaveFormListener}
	 */
	public void removeListener(AudioWaveFormListener listener) {
		this.listenerList.remove(listener);
	}

	/**
	 * Get the optional information message
	 * 
	 * @return String
	 */
	public String getInfoMessage() {
		return infoMessage;
	}

	/**
	 * Set the optional information message
	 * 
	 * @param infoMessage
	 *            String, or null to indicate no message
	 */
	public void setInfoMessage(String infoMessage) {
		this.infoMessage = infoMessage;
	}

	/**
	 * Get the optional error code
	 * 
	 * @return String
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Get the optional error arguments to use with the error code
	 * 
	 * @return Array Strings or null, if no error code exists
	 */
	public String[] getErrorArgs() {
		// Returns the stored array itself, not a copy.
		return errorArgs;
	}

	/**
	 * Dispose of the wave form and all it's segments and reset
	 */
	public abstract void dispose();

	/**
	 * Set the dimensions of the view port used to show the wave form. The
	 * waveform may wait until the view port time range is set before
	 * displaying.
	 * 
	 * @param newViewPortDim
	 *            A {@link Dimension}
	 * @throws IllegalArgumentException
	 *             If {@link Dimension#height} is 1 or less or
	 *             {@link Dimension#width} is 2 or less.
	 */
	public abstract void setViewPortDimension(Dimension newViewPortDim);

	/**
	 * Set the time range of the view port.
	 * 
	 * @param startTime
	 *            The start time in milliseconds
	 * @param endTime
	 *            The end time in milliseconds
	 * @throws IllegalArgumentException
	 *             If <code>endTime</code> is before <code>startTime</code>.
	 */
	public abstract void setViewPortTimeRange(long startTime, long endTime);

	/**
	 * Get the wave form representation of the audio samples. The array is
	 * allocated and the samples copied which is not synchronised, so the samples
	 * may change during the copy.
	 * 
	 * @return Array of {@link AudioWaveFormSegment}s
	 */
	public abstract AudioWaveFormSegment[] getWaveFormSegments();

	/**
	 * Get the wave form grid segments to indicate the spacing of the wave form.
	 * 
	 * @return Array of {@link AudioWaveFormSegment}s or null if no grid
	 */
	public abstract AudioWaveFormGridSegment[] getGridSegments();
}

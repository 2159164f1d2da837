package com.dorlatro.client.media.gui;

/**
 * Standard listener interface to a {@link AudioWaveForm}
 * 
 */
public interface AudioWaveFormListener {

	/**
	 * An existing wave form has been reset. Either it is clearing down to be
	 * removed, or it is starting to rebuilding itself as a result of changes to
	 * the view port. On each new event, the entire wave form needs to be
	 * completely recreated.
	 */
	public void handleAudioWaveFormReset();

	/**
	 * A new wave form segment is available
	 * 
	 * @param segment
	 *            {@link AudioWaveFormSegment }
	 */
	public void handleAudioWaveFormSegment(AudioWaveFormSegment segment);

	/**
	 * Audio wave form has been completed.
	 */
	public void handleAudioWaveFormCompleted();
}

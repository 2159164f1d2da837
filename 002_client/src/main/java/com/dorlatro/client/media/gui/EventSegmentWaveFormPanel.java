/*
 * Shows the waveform for the part of one segment's audio file that an event covers. Both
 * constructors and setEventSegment pass through initForSegment. It releases any previous waveform,
 * opens the segment's file, converts the event's window into a range relative to the segment's
 * start, and registers this panel as a listener. beforeRemoveNotify performs the same release.
 */
package com.dorlatro.client.media.gui;

import com.dorlatro.client.media.medpro.AudioEventSegment;
import com.dorlatro.medpro.MediaException;

import java.io.File;

public class EventSegmentWaveFormPanel extends AudioWaveFormPanel {

	private static final long serialVersionUID = -5682217143243775062L;

	private AudioEventSegment eventSegment;
	private long eventStartTime;
	private long eventDuration;

	private void initForSegment(AudioEventSegment eventSegment,
			long eventStartTime, long eventDuration) {
		// Unsubscribing before disposing keeps the old waveform from holding this panel as a
		// listener once it is replaced.
		if (this.audioWaveForm != null) {
			this.audioWaveForm.removeListener(this);
			this.audioWaveForm.dispose();
		}

		this.eventSegment = eventSegment;
		// A null segment forces both times to zero and leaves no waveform.
		this.eventStartTime = (eventSegment == null) ? 0 : eventStartTime;
		this.eventDuration = (eventSegment == null) ? 0 : eventDuration;
		audioWaveForm = null;

		if (eventSegment != null) {
			try {
				audioWaveForm = new AudioFileWaveForm(new File(
						eventSegment.getFileName()));
				// For example, a segment starting at 1000 with an event at 1500 lasting 200 gives
				// the range 500 to 700.
				long wfStartTime = this.eventStartTime
						- this.eventSegment.getStartTime();
				long wfEndTime = (this.eventDuration + wfStartTime);
				audioWaveForm.setViewPortTimeRange(wfStartTime, wfEndTime);
				audioWaveForm.addListener(this);
			} catch (MediaException me) {
			}
		}
	}

	public EventSegmentWaveFormPanel() {
		this(null, 0, 0);
	}

	public EventSegmentWaveFormPanel(AudioEventSegment eventSegment,
			long eventStartTime, long eventDuration) {
		initForSegment(eventSegment, eventStartTime, eventDuration);
	}

	public void setEventSegment(AudioEventSegment eventSegment,
			long eventStartTime, long eventDuration) {
		initForSegment(eventSegment, eventStartTime, eventDuration);
		// Repaints so the newly loaded waveform, or its absence, is drawn.
		repaint();
	}

	/**
	 * The owner must call this before discarding the panel; EventSegmentWaveFormStackPanel does so
	 * in setAudioEvent.
	 */
	public void beforeRemoveNotify() {
		if (this.audioWaveForm != null) {
			this.audioWaveForm.removeListener(this);
			this.audioWaveForm.dispose();
		}
		this.audioWaveForm = null;
	}

}

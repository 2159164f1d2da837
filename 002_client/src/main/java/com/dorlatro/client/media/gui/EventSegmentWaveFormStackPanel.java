/*
 * Stacks one waveform panel per event segment vertically, each a fixed-height strip, inside a
 * scroll pane. initComponents builds the initial stack. setAudioEvent releases every old panel
 * through beforeRemoveNotify, then rebuilds the stack for the new event. highlightStrips marks
 * strips selected by position. The Scrollable methods let strips stretch to the viewport's width
 * while the height scrolls.
 */
package com.dorlatro.client.media.gui;

import com.dorlatro.client.media.medpro.AudioEvent;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class EventSegmentWaveFormStackPanel extends JPanel implements
		Scrollable {

	private static final long serialVersionUID = -743196211192934693L;

	private AudioEvent audioEvent;
	private EventSegmentWaveFormPanel[] pnlWaveForm;

	private void initComponents() {
		// A null event yields a zero-length array, so both loops are skipped.
		pnlWaveForm = new EventSegmentWaveFormPanel[(audioEvent == null) ? 0
				: audioEvent.getEventSegments().length];
		for (int idx = 0; idx < pnlWaveForm.length; idx++) {
			pnlWaveForm[idx] = new EventSegmentWaveFormPanel(
					audioEvent.getEventSegments()[idx],
					audioEvent.getEventStartTime(),
					audioEvent.getEventDuration());
			pnlWaveForm[idx].setPreferredSize(new Dimension(300, TimeLineConstants.STRIP_HEIGHT));
		}
		// A single column fills and grows with zero insets. The "wrap" on each add puts every
		// panel on its own row.
		setLayout(new MigLayout("", "0[fill, grow 100]0", "0[fill]0"));
		for (EventSegmentWaveFormPanel p : pnlWaveForm) {
			add(p, "wrap");
		}
	}

	public EventSegmentWaveFormStackPanel() {
		this(null);
	}

	public EventSegmentWaveFormStackPanel(AudioEvent audioEvent) {
		this.audioEvent = audioEvent;
		initComponents();
	}

	public void setAudioEvent(AudioEvent audioEvent) {
		// Each old panel must release its waveform before removeAll drops it.
		for (int idx = 0; idx < pnlWaveForm.length; idx++)
			pnlWaveForm[idx].beforeRemoveNotify();

		removeAll();
		this.audioEvent = audioEvent;

		pnlWaveForm = new EventSegmentWaveFormPanel[(audioEvent == null) ? 0
				: audioEvent.getEventSegments().length];
		for (int idx = 0; idx < pnlWaveForm.length; idx++) {
			pnlWaveForm[idx] = new EventSegmentWaveFormPanel(
					audioEvent.getEventSegments()[idx],
					audioEvent.getEventStartTime(),
					audioEvent.getEventDuration());
			add(pnlWaveForm[idx], "wrap");
		}

		if (audioEvent != null) {
			// Takes the panel's current width so the new strips start at that width, with the
			// height fixed to one strip.
			Dimension d = getSize();
			d.height = TimeLineConstants.STRIP_HEIGHT;
			for (EventSegmentWaveFormPanel p : pnlWaveForm)
				p.setPreferredSize(d);
		}

		// Re-lays out the container after the removals and additions.
		validate();
	}

	public void highlightStrips(boolean[] highlightFlags) {
		for (int idx = 0; idx < pnlWaveForm.length; idx++) {
			// A flags array shorter than the strip count leaves the remaining strips unchanged;
			// extra flags are ignored.
			if (idx < highlightFlags.length)
				pnlWaveForm[idx].setSelected(highlightFlags[idx]);
		}
	}

	// scrollable implementation

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// The scroll pane takes its steps from here: one step is one 60-pixel strip, as a table
		// steps one row.
		return TimeLineConstants.STRIP_HEIGHT;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// A block is what the viewport shows.
		return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Returning true sizes the panel to the viewport's width, so there is no horizontal
		// scrolling.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// Returning false lets the stack grow taller than the viewport, so it scrolls vertically.
		return false;
	}

}

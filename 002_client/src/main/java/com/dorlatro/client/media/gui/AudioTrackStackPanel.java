package com.dorlatro.client.media.gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Stacks panels for audio tracks. Each track displays the contents of an audio
 * source as an audio wave form on one "track"
 * 
 */
public class AudioTrackStackPanel extends JPanel implements Scrollable {
	private static final long serialVersionUID = 1301133907892742805L;

	/**
	 * Map of audio wave form to track panel
	 */
	private Map<AudioWaveForm, AudioTrackPanel> pnlMap;

	/**
	 * Deque of panels in the order displayed, top to bottom.
	 */
	private Deque<AudioTrackPanel> pnlDeque;

	/**
	 * Initialise the UI components. Called from the constructor.
	 */
	private void initComponents() {
		// One full-width column; tracks are stacked in rows by the "wrap" in showTracks.
		this.setLayout(new MigLayout("", "0[fill, grow 100]0", "0[fill]0"));
	}

	/**
	 * Creates a new audio track stack for audio wave forms
	 * 
	 */
	public AudioTrackStackPanel() {
		this.pnlMap = new HashMap<AudioWaveForm, AudioTrackPanel>();
		this.pnlDeque = new ArrayDeque<AudioTrackPanel>();
		initComponents();
	}

	/**
	 * Add a audio track for the specified wave form to the front of the track
	 * stack display.
	 * 
	 * @param audioWaveForm
	 *            Audio wave form to show on the track
	 * @param trackActions
	 *            Actions to show on the track
	 */
	public void addFirst(AudioWaveForm audioWaveForm, List<Action> trackActions) {
		AudioTrackPanel pnlAudioTrack = new AudioTrackPanel(audioWaveForm, trackActions);
		// Adding the same wave form twice replaces its map entry but leaves the first panel in the
		// deque.
		this.pnlMap.put(audioWaveForm, pnlAudioTrack);
		// Panels are not shown until showTracks is called.
		this.pnlDeque.addFirst(pnlAudioTrack);
	}

	/**
	 * Add a audio track for the specified wave form to the end of the track
	 * stack display.
	 * 
	 * @param audioWaveForm
	 *            Audio wave form to show on the track
	 * @param trackActions
	 *            Actions to show on the track
	 */
	public void addLast(AudioWaveForm audioWaveForm, List<Action> trackActions) {
		AudioTrackPanel pnlAudioTrack = new AudioTrackPanel(audioWaveForm, trackActions);
		this.pnlMap.put(audioWaveForm, pnlAudioTrack);
		this.pnlDeque.addLast(pnlAudioTrack);
	}

	/**
	 * Remove the track with the specified audio wave form from the stack.
	 * 
	 * @param audioWaveForm
	 *            The audio wave form
	 */
	public void removeTrack(AudioWaveForm audioWaveForm) {
		if (!this.pnlMap.containsKey(audioWaveForm)) {
			return; // Not here
		}

		AudioTrackPanel pnlAudioTrack = this.pnlMap.remove(audioWaveForm);
		// Removes the panel instance looked up by wave form, keeping map and deque in step.
		this.pnlDeque.remove(pnlAudioTrack);
	}

	/**
	 * Show all the track panels. This is to be called after all panels have
	 * been added/removed.
	 */
	public void showTracks() {
		// Remove all currently shown tracks
		this.removeAll();

		// Width comes from the current size, so calling before layout gives width zero.
		Dimension d = this.getSize();
		// Each track is 60 pixels tall regardless of the stack height.
		d.height = 60; // Fixed track height
		for (AudioTrackPanel p : this.pnlDeque) {
			p.setPreferredSize(d);
			this.add(p, "grow, wrap");
		}
		this.validate();
	}

	/**
	 * Get the list of audio wave forms displayed on tracks
	 * 
	 * @return List of {@link AudioWaveForm}s
	 */
	public List<AudioWaveForm> getWaveForms() {
		List<AudioWaveForm> waveFormList = new ArrayList<AudioWaveForm>(this.pnlDeque.size());
		for (AudioTrackPanel p : this.pnlDeque) {
			waveFormList.add(p.getAudioWaveForm());
		}
		return waveFormList;
	}

	/*
	 * Used by Scrollable
	 */

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return this.getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// The scroll pane takes its steps from here: one step is one 60-pixel track, as a table
		// steps one row.
		return 60;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A block is what the viewport shows.
		return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Width follows the viewport so tracks stretch horizontally; height does not, allowing
		// vertical scrolling.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}

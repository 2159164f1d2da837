package com.dorlatro.client.media.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Display the contents of an audio source as an audio wave form on one "track"
 * 
 */
public class AudioTrackPanel extends JPanel {
	private static final long serialVersionUID = 6279284904023999458L;

	/**
	 * Displays the audio wave form
	 */
	private AudioWaveForm audioWaveForm;

	/**
	 * Actions to show on the track
	 */
	private List<Action> trackActions;

	/**
	 * Displays the contents of the audio wave form
	 */
	private AudioWaveFormPanel pnlAudioWaveForm;

	/**
	 * Panel to the right of the audio wave form that contains the track
	 * actions.
	 */
	private JPanel pnlActions;

	/**
	 * Initialise the UI components. Called from the constructor.
	 */
	private void initComponents() {
		this.pnlAudioWaveForm = new AudioWaveFormPanel();
		this.pnlAudioWaveForm.setBackground(Color.BLACK);
		this.pnlAudioWaveForm.setAudioWaveForm(this.audioWaveForm);

		this.pnlActions = new JPanel() {
			private static final long serialVersionUID = 5741189527759481651L;

			/**
			 * Draw a line along the bottom of the panel
			 */
			@Override
			public void paint(Graphics g) {
				super.paint(g);

				// A copy of the graphics context so the colour change does not leak into later
				// painting.
				Graphics2D g2 = (Graphics2D) g.create();

				// Minus one so the line is on the last visible pixel row.
				int idxHeight = this.getHeight() - 1;
				int idxWidth = this.getWidth() - 1;
				g2.setColor(Color.GRAY);
				g2.drawLine(0, idxHeight, idxWidth, idxHeight);
				g2.dispose();
			}
		};
		this.pnlActions.setBackground(Color.DARK_GRAY);
		// The push gap right-aligns the single column of action buttons.
		this.pnlActions.setLayout(new MigLayout("", "push[]", ""));
		for (Action a : this.trackActions) {
			// Every action must carry a SMALL_ICON; the button size is taken from it.
			Icon i = (Icon) a.getValue(Action.SMALL_ICON);
			JButton b = new JButton(a);
			b.setPreferredSize(new Dimension(i.getIconWidth(), i.getIconHeight()));
			b.setMaximumSize(new Dimension(i.getIconWidth(), i.getIconHeight()));
			b.setBorderPainted(false);
			b.setFocusPainted(false);
			// Only the icon is drawn, with no border, focus ring or background.
			b.setContentAreaFilled(false);

			this.pnlActions.add(b, "wrap");
		}

		// The wave form column grows to fill the width; the actions column does not grow.
		this.setLayout(new MigLayout("", "0[fill, grow 100]0[grow 0]0", "0[fill, grow 100]0"));
		this.add(this.pnlAudioWaveForm);
		// Actions column is fixed at 30 pixels wide.
		this.add(this.pnlActions, "width 30:30:30");
	}

	/**
	 * Creates a new audio track for the specified wave form
	 * 
	 * @param audioWaveForm
	 *            Audio wave form to show on the track
	 * @param trackActions
	 *            Actions to show on the track
	 */
	public AudioTrackPanel(AudioWaveForm audioWaveForm, List<Action> trackActions) {
		this.audioWaveForm = audioWaveForm;
		this.trackActions = trackActions;
		initComponents();
	}

	/**
	 * Get the audio wave form
	 * 
	 * @return {@link AudioWaveForm}
	 */
	public AudioWaveForm getAudioWaveForm() {
		return this.audioWaveForm;
	}
	
	/**
	 * Get the list of actions for the panel
	 * 
	 * @return List of {@link Action}s
	 */
	public List<Action> getActions() {
		return this.trackActions;
	}

}

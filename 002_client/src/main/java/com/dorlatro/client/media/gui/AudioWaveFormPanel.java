package com.dorlatro.client.media.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Line2D;

import javax.swing.JPanel;

/**
 * Displays an {@link AudioWaveForm} using the waves from the audio stream with
 * an optional grid.
 */
public class AudioWaveFormPanel extends JPanel implements AudioWaveFormListener,
																 ComponentListener {
	private static final long serialVersionUID = 296777709863996667L;

	/**
	 * The wave form to display
	 */
	protected AudioWaveForm audioWaveForm;

	// How many times did handleAudioWaveFormSegment fire since the last repaint?
	private int waveformEventCnt;

	/**
	 * If <tt>true</tt>, draw the grid on the panel, otherwise draw center
	 * line.
	 */
	protected boolean drawGrid;

	/**
	 * If <tt>true</tt>, this panel is selected
	 */
	protected boolean selected;

	@Override
	protected void paintComponent(Graphics g) {
		if (null == this.audioWaveForm) {
			super.paintComponent(g);
			return;
		}
		// Background must be set before the panel is painted
		if (this.selected) {
			this.setBackground(Color.DARK_GRAY);
		} else {
			this.setBackground(Color.BLACK);
		}
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g.create();

		int idxHeight = this.getHeight() - 1;
		int idxWidth = this.getWidth() - 1;
		g2.setColor(Color.GRAY);
		g2.drawLine(0, idxHeight, idxWidth, idxHeight);

		if (this.drawGrid) {
			g2.setColor(Color.LIGHT_GRAY); 
			AudioWaveFormGridSegment[] gridSegments = this.audioWaveForm.getGridSegments();
			if (null != gridSegments) {
				for (AudioWaveFormGridSegment gs : gridSegments) {
					// A null entry ends the grid, so entries after it are never drawn.
					if (gs == null) {
						break; // No more
					}
					int labelWidth = 0;
					int labelHeight = 0;
					if (null != gs.label) {
						FontMetrics fm = g2.getFontMetrics();
						// Ten pixels of padding: five before the label and five after it.
						labelWidth = fm.stringWidth(gs.label) + 10; // Border
						labelHeight = fm.getAscent();
						g2.drawString(gs.label, (float) gs.x1 + 5.0f, (float) gs.y1 + labelHeight / 2
								- 1.0f); // Centered vertically
					}
					g2.draw(new Line2D.Double(gs.x1+labelWidth, gs.y1, gs.x2, gs.y2));
				}
			}
		} else {
			g2.setColor(Color.RED);
			AudioWaveFormSegment s = AudioWaveFormUtility.createCenterLine(this.getSize());
			g2.draw(new Line2D.Double(s.x1, s.y1, s.x2, s.y2));
		}

		AudioWaveFormSegment[] waveFormSegments = this.audioWaveForm.getWaveFormSegments();
		// getWaveFormSegments may return null, in which case a processing or error message is
		// drawn instead of segments.
		if (null != waveFormSegments) {
			g2.setColor(Color.RED);
			for (int idx = 0; idx < waveFormSegments.length; idx++) {
				AudioWaveFormSegment ws = waveFormSegments[idx];
				if (ws == null) {
					break; // No more
				}
				g2.draw(new Line2D.Double(ws.x1, ws.y1, ws.x2, ws.y2));
			}
			if (null != this.audioWaveForm.getInfoMessage()) {
				g2.setColor(Color.LIGHT_GRAY);
				g2.drawString(this.audioWaveForm.getInfoMessage(), 20.0f, 20.0f);
			}
		} else if (null == this.audioWaveForm.getErrorCode()) {
			g2.setColor(Color.LIGHT_GRAY);
			g2.drawString(LanguageBundle.getInstance().getText("info.waveform.processing"), 20.0f, 20.0f);
		} else {
			g2.setColor(Color.RED);
			String errorMsg = null;
			if (null == this.audioWaveForm.getErrorArgs()) {
				errorMsg = LanguageBundle.getInstance().getText(this.audioWaveForm.getErrorCode());
			} else {
				errorMsg = LanguageBundle.getInstance().getText(this.audioWaveForm.getErrorCode(),
						this.audioWaveForm.getErrorArgs());
			}

			g2.drawString(errorMsg, 20.0f, 20.0f);
		}
		g2.dispose();
	}

	/**
	 * Helper routine - Initialise for the specified wave form
	 * 
	 * @param waveForm
	 *            {@link AudioWaveForm}, or null
	 */
	protected void initForWaveForm(AudioWaveForm waveForm) {
		// Clean up any previous registrations
		if (null != this.audioWaveForm) {
			this.audioWaveForm.removeListener(this);
		}

		this.audioWaveForm = waveForm;
		if (null != this.audioWaveForm) {
			// Set up the new registrations
			this.audioWaveForm.addListener(this);

			// Ensure the wave form knows our current appearance
			if (this.isShowing()) {
				try {
					this.audioWaveForm.setViewPortDimension(this.getSize());
				} catch (IllegalArgumentException e) {
					// Just ignore until we have a size
				}
			}
		}
	}

	/**
	 * Creates a new audio wave form panel with no wave form
	 */
	public AudioWaveFormPanel() {
		super();
		this.drawGrid = false;
		this.selected = false;
		this.audioWaveForm = null;
		this.waveformEventCnt = 0;
		this.addComponentListener(this);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (null != this.audioWaveForm) {
				// Detaches from the wave form so it holds no reference to a collected panel.
				this.audioWaveForm.removeListener(this);
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * Set the audio wave form to display
	 * 
	 * @param waveForm
	 *            {@link AudioWaveForm }
	 */
	public void setAudioWaveForm(AudioWaveForm waveForm) {
		initForWaveForm(waveForm);
		this.repaint();
	}

	/**
	 * Indicate if the audio wave form should be drawn with a grid or the center
	 * line.
	 * 
	 * @param drawGrid
	 *            If <tt>true</tt>, draw the grid on the panel, otherwise draw
	 *            center line.
	 */
	public void setDrawGrid(boolean drawGrid) {
		this.drawGrid = drawGrid;
		this.repaint();
	}

	/**
	 * Sets the panel as selected to show that the data has been selected for
	 * user operation. Repaints the full panel to the new color scheme.
	 * 
	 * @param selected
	 *            If <tt>true</tt>, then this panel has been selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		this.repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorlatro.client.media.gui.AudioWaveFormListener#handleAudioWaveFormReset
	 * ()
	 */
	@Override
	public void handleAudioWaveFormReset() {
		this.waveformEventCnt = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlatro.client.media.gui.
	 * AudioWaveFormListener#handleAudioWaveFormSegment
	 * (com.dorlatro.client.media
	 * .gui.AudioWaveFormSegment)
	 */
	@Override
	public void handleAudioWaveFormSegment(AudioWaveFormSegment segment) {
		// Show intermediate results - Every 10 segments
		this.waveformEventCnt++;
		// Repaints every tenth segment so progress shows without a repaint per segment.
		if (this.waveformEventCnt >= 10) {
			this.repaint();
			this.waveformEventCnt = 0;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorlatro.client.media.gui.AudioWaveFormListener#handleAudioWaveFormCompleted
	 * ()
	 */
	@Override
	public void handleAudioWaveFormCompleted() {
		this.repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.
	 * ComponentEvent)
	 */
	@Override
	public void componentResized(ComponentEvent e) {

		// Tell the audio wave form about the new dimensions
		if (null == this.audioWaveForm) {
			return;
		}
		try {
			// Each resize passes the new size, which may rebuild the whole wave form under its
			// semaphore.
			this.audioWaveForm.setViewPortDimension(this.getSize());
		} catch (IllegalArgumentException e1) {
			// Just ignore until we have a size
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.
	 * ComponentEvent)
	 */
	@Override
	public void componentMoved(ComponentEvent e) {
		// Nothing to do
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.
	 * ComponentEvent)
	 */
	@Override
	public void componentShown(ComponentEvent e) {
		// Nothing to do
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.
	 * ComponentEvent)
	 */
	@Override
	public void componentHidden(ComponentEvent e) {
		// Nothing to do
	}
}

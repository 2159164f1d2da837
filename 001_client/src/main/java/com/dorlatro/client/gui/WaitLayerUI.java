package com.dorlatro.client.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

/**
 * Layer decoration that paints a turning spinner over the panel while started; when stopped the
 * panel is painted plain.
 */
public class WaitLayerUI extends LayerUI<JPanel> implements ActionListener {

	private static final long serialVersionUID = 8012659873011946546L;

	/** Number of spokes of the spinner. */
	private static final int SPOKES = 12;

	private Timer timer;
	private int angle;

	public WaitLayerUI() {
		// 100 ms ticks at 30 degrees each turn the spinner once every 1.2 s (12 ticks).
		timer = new Timer(100, this);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		if (!timer.isRunning()) {
			return;
		}

		int w = c.getWidth();
		int h = c.getHeight();
		// Half the shorter side less a 4 px margin, and never below 4; e.g. 200x100 gives 46.
		int radius = Math.max(Math.min(w, h) / 2 - 4, 4);
		// A copy keeps the composite, transform and stroke set below out of the caller's Graphics;
		// it is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g2.setPaint(Color.GRAY);
		g2.fillRect(0, 0, w, h);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g2.setStroke(new BasicStroke(Math.max(radius / 4f, 2f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.translate(w / 2, h / 2);
		g2.rotate(Math.toRadians(angle));
		for (int spoke = 0; spoke < SPOKES; spoke++) {
			// Alpha rises from 21 (255 * 1 / 12) to 255 across the spokes, which gives the fading
			// tail.
			g2.setPaint(new Color(255, 255, 255, 255 * (spoke + 1) / SPOKES));
			g2.drawLine(radius / 2, 0, radius, 0);
			g2.rotate(2 * Math.PI / SPOKES);
		}
		g2.dispose();
	}

	/**
	 * A timer tick: turn the spinner by one spoke and repaint the layer.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// One spoke per tick (360 / 12 = 30); the modulo keeps the angle within 0 to 330.
		angle = (angle + 360 / SPOKES) % 360;
		// Old and new values differ, so the event always fires and applyPropertyChange repaints on
		// it.
		firePropertyChange("tick", 0, 1);
	}

	@Override
	public void applyPropertyChange(PropertyChangeEvent evt, JLayer<? extends JPanel> l) {
		if ("tick".equals(evt.getPropertyName()) || "running".equals(evt.getPropertyName())) {
			l.repaint();
		}
	}

	/**
	 * Start the spinner; does nothing if it runs.
	 */
	public void start() {
		if (timer.isRunning()) {
			return;
		}
		angle = 0;
		timer.start();
		firePropertyChange("running", false, true);
	}

	/**
	 * Stop the spinner; does nothing if it is stopped.
	 */
	public void stop() {
		if (!timer.isRunning()) {
			return;
		}
		timer.stop();
		firePropertyChange("running", true, false);
	}

}

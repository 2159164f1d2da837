package com.dorlatro.client.media.gui;

/**
 * A wave form segment is a line
 */
public class AudioWaveFormSegment {
	/**
	 * Pixel coordinates in the view port; wave form segments are vertical lines where x1 equals
	 * x2.
	 */
	public double x1;
	public double y1;
	public double x2;
	public double y2;
}

package com.dorlatro.client.media.gui;

/**
 * Grid markers to assist in determining the volume level and time intervals.
 * 
 */
public class AudioWaveFormGridSegment extends AudioWaveFormSegment {
	/**
	 * The line starts after the label width, so a long label shortens the drawn line.
	 */
	public String label; // Optional label drawn at the start of the line
}

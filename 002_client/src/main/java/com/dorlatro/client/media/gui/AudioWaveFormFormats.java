package com.dorlatro.client.media.gui;

import javax.sound.sampled.AudioFormat;

/**
 * Common audio wave form formats
 */
public class AudioWaveFormFormats {
	/**
	 * An 8 kHz, 16 bit, mono, signed, little-endian PCM format.
	 */
	public static final AudioFormat PCM_FORMAT =
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000, 16, 1, 2, 8000,
						false);
}

package com.dorlatro.medpro;

import javax.sound.sampled.AudioFormat;

/**
 * The narrowband PCM formats the media code decodes to: signed 16 bit little-endian at 8 kHz.
 */
public class PcmAudioFormats
{
	/**
	 * Frames are 2 bytes, one 16-bit sample each, and the frame rate equals the sample rate.
	 */
	public static final AudioFormat NB_MONO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
			8000.0f, 16, 1, 2, 8000.0f, false);

	/**
	 * Stereo frames are 4 bytes: two 16-bit samples.
	 */
	public static final AudioFormat NB_STEREO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
			8000.0f, 16, 2, 4, 8000.0f, false);
}

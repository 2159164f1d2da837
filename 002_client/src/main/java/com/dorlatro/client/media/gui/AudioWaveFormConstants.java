package com.dorlatro.client.media.gui;

/**
 * Constants derived from the PCM format used by the audio wave forms.
 */
public class AudioWaveFormConstants {
	/**
	 * Number of frames per millisecond
	 */
	public static final int FRAMES_PER_MS = (int) (AudioWaveFormFormats.PCM_FORMAT
			.getFrameRate() / 1000.0f);

	/**
	 * Number of samples per second
	 */
	public static final int SAMPLES_IN_SEC = (int) AudioWaveFormFormats.PCM_FORMAT
			.getSampleRate();

	/**
	 * Number of samples in a millisecond
	 */
	public static final int SAMPLES_IN_MS = SAMPLES_IN_SEC / 1000;

	/**
	 * Number of audio bytes per sample
	 */
	public static final int BYTES_PER_SAMPLE = AudioWaveFormFormats.PCM_FORMAT
			.getSampleSizeInBits() / 8;

	/**
	 * Number of audio bytes per second
	 */
	public static final int BYTES_PER_SEC = SAMPLES_IN_SEC * BYTES_PER_SAMPLE;

	/**
	 * Number of audio bytes per millisecond
	 */
	public static final int BYTES_PER_MS = SAMPLES_IN_MS * BYTES_PER_SAMPLE;

	/**
	 * Half the range a sample can take on when converted from bytes to an
	 * integer
	 * 
	 * 	<pre>
	 *    -32768 to 32767 (16-bit)
	 *    -2147483648 to 2147483647 (32-bit)
	 * </pre>
	 */
	public static final double SAMPLE_RANGE = Math.pow(2,
			AudioWaveFormFormats.PCM_FORMAT.getSampleSizeInBits()) / 2.0;

	/**
	 * 3dB Level
	 */
	public static final double LEVEL_3DB = (Math.pow(10, -0.15) * SAMPLE_RANGE)
			/ SAMPLE_RANGE;

	/**
	 * 6dB Level
	 */
	public static final double LEVEL_6DB = (Math.pow(10, -0.3) * SAMPLE_RANGE)
			/ SAMPLE_RANGE;

	/**
	 * 16dB Level
	 */
	public static final double LEVEL_16DB = (Math.pow(10, -0.8) * SAMPLE_RANGE)
			/ SAMPLE_RANGE;
}

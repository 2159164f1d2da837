package com.dorlatro.medpro;

import javax.sound.sampled.AudioFormat;

/**
 * Audio format arithmetic.
 */
public class AudioFormatUtility
{
	/**
	 * Returns the number of bytes the given duration takes in the given format.
	 * 
	 * @param af the audio format (frame rate and frame size specified)
	 * @param ms the duration in milliseconds
	 * @return frame rate x frame size x ms / 1000
	 */
	public static long getBytesInDuration(AudioFormat af, long ms)
	{
		// Computed in double, then cut toward zero. The result need not be whole frames: TRCSPX,
		// 50 x 38 x 30 ms / 1000, gives 57 bytes.
		return (long) ((double) af.getFrameRate() * af.getFrameSize() * ms / 1000.0);
	}
}

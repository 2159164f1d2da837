package com.dorlatro.medpro;

/**
 * Mixes buffers of 16-bit signed little-endian PCM samples into one buffer.
 */
public class AudioMixer
{
	private AudioMixerMode mode = AudioMixerMode.AEW;

	public AudioMixer()
	{
	}

	public void setMode(AudioMixerMode mode)
	{
		this.mode = mode;
	}

	/**
	 * Returns the mix of the given buffers: sample by sample sums, clipped to the 16-bit range. The
	 * result is as long as the longest buffer; null buffers are skipped.
	 * 
	 * @param buffers the buffers to mix, each holding 16-bit signed little-endian samples
	 * @return the mixed buffer
	 */
	public byte[] getMix(byte[][] buffers)
	{
		int len = 0;
		for (byte[] b : buffers)
		{
			if (b != null && b.length > len)
				len = b.length;
		}
		// Empty or all-null input gives an empty array.
		byte[] mix = new byte[len];
		// Steps one 16-bit sample at a time; an odd last byte stays 0.
		for (int idx = 0; idx + 1 < len; idx += 2)
		{
			int sum = 0;
			for (byte[] b : buffers)
			{
				if (b != null && idx + 1 < b.length)
					sum += (b[idx + 1] << 8) | (b[idx] & 0xFF);
			}
			// The sum is an int, so nothing overflows before clipping: 30000 + 10000 gives 32767.
			if (sum > Short.MAX_VALUE)
				sum = Short.MAX_VALUE;
			else if (sum < Short.MIN_VALUE)
				sum = Short.MIN_VALUE;
			mix[idx] = (byte) sum;
			mix[idx + 1] = (byte) (sum >> 8);
		}
		return mix;
	}
}

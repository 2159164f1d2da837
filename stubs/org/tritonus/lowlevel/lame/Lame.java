package org.tritonus.lowlevel.lame;

import javax.sound.sampled.AudioFormat;

import org.tritonus.share.sampled.Encodings;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * STAND-IN for tritonus' org.tritonus.lowlevel.lame.Lame, whose native LAME library cannot be had:
 * the same members that tritonus' MP3 encoder (Mp3LameFormatConversionProvider) and the client
 * code call, handing the encoding to the pure-Java LAME port de.sciss:jump3r. It must come ahead
 * of the tritonus jar on the class path. Settings come from the system properties
 * tritonus.lame.quality (lowest, low, middle, high, highest), tritonus.lame.bitrate (kbit/s),
 * tritonus.lame.chmode (auto, mono, stereo, jointstereo, dual) and tritonus.lame.vbr (true, false).
 * The sample rate is kept, so 8 kHz PCM gives MPEG 2.5 layer III.
 */
public class Lame
{
	public static final AudioFormat.Encoding MPEG1L3 = Encodings.getEncoding("MPEG1L3");

	public static final AudioFormat.Encoding MPEG2L3 = Encodings.getEncoding("MPEG2L3");

	public static final AudioFormat.Encoding MPEG2DOT5L3 = Encodings.getEncoding("MPEG2DOT5L3");

	private static final String PROPERTY_PREFIX = "tritonus.lame.";

	private final LameEncoder encoder;

	/**
	 * @param sourceFormat the PCM to encode (16-bit signed)
	 * @param targetFormat the MPEG format asked for; its encoding and rate follow from the source
	 */
	public Lame(AudioFormat sourceFormat, AudioFormat targetFormat)
	{
		encoder = new LameEncoder(sourceFormat, getBitRate(), getChannelMode(), getQuality(),
				Boolean.parseBoolean(System.getProperty(PROPERTY_PREFIX + "vbr", "false")));
	}

	/**
	 * Always true in this stub, whereas tritonus' Lame answers whether its native LAME library
	 * loaded.
	 */
	public static boolean isLibAvailable()
	{
		return true;
	}

	/**
	 * Always null here, where tritonus gives the load error.
	 */
	public static String getLinkError()
	{
		return null;
	}

	public AudioFormat getEffectiveFormat()
	{
		AudioFormat af = encoder.getEffectiveFormat();
		return new AudioFormat(Encodings.getEncoding(af.getEncoding().toString()), af.getSampleRate(),
				af.getSampleSizeInBits(), af.getChannels(), af.getFrameSize(), af.getFrameRate(),
				af.isBigEndian());
	}

	public int getPCMBufferSize()
	{
		return encoder.getPCMBufferSize();
	}

	public int getMP3BufferSize()
	{
		return encoder.getMP3BufferSize();
	}

	public int encodeBuffer(byte[] pcm, int offset, int length, byte[] encoded)
			throws ArrayIndexOutOfBoundsException
	{
		return encoder.encodeBuffer(pcm, offset, length, encoded);
	}

	public int encodeFinish(byte[] encoded)
	{
		return encoder.encodeFinish(encoded);
	}

	public void close()
	{
		encoder.close();
	}

	private static int getQuality()
	{
		String q = System.getProperty(PROPERTY_PREFIX + "quality", "middle");
		switch (q)
		{
		case "lowest":
			return LameEncoder.QUALITY_LOWEST;
		case "low":
			return LameEncoder.QUALITY_LOW;
		case "high":
			return LameEncoder.QUALITY_HIGH;
		case "highest":
			return LameEncoder.QUALITY_HIGHEST;
		default:
			return LameEncoder.QUALITY_MIDDLE;
		}
	}

	private static int getBitRate()
	{
		try
		{
			return Integer.parseInt(System.getProperty(PROPERTY_PREFIX + "bitrate", "-1"));
		}
		catch (NumberFormatException e)
		{
			return LameEncoder.BITRATE_AUTO;
		}
	}

	private static int getChannelMode()
	{
		String m = System.getProperty(PROPERTY_PREFIX + "chmode", "auto");
		switch (m)
		{
		case "mono":
			return LameEncoder.CHANNEL_MODE_MONO;
		case "stereo":
			return LameEncoder.CHANNEL_MODE_STEREO;
		case "jointstereo":
			return LameEncoder.CHANNEL_MODE_JOINT_STEREO;
		case "dual":
			return LameEncoder.CHANNEL_MODE_DUAL_CHANNEL;
		default:
			return LameEncoder.CHANNEL_MODE_AUTO;
		}
	}
}

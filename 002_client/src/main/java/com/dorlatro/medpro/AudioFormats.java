package com.dorlatro.medpro;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioSystem;

/**
 * The audio formats of TRC recordings (8 kHz). G.711 has one byte per sample and channel. The
 * vocoder formats have their own encodings and one frame per 20 ms packet (50 frames per second)
 * of a fixed size: a Speex narrowband mode 5 (quality 8) frame of 38 bytes for TRCSPX, 9 bytes
 * for AMBE-3400 (18 duplex), 10 bytes for HQVQ. A version 2 TRC file's raw audio is cut into
 * frames of these sizes.
 */
public class AudioFormats
{
	public static final Encoding TRCSPX_ENCODING = new Encoding("TRCSPX");

	public static final Encoding AMBE_34_ENCODING = new Encoding("AMBE_34");

	public static final Encoding HQVQ_ENCODING = new Encoding("HQVQ");

	/**
	 * Frame size 1 and frame rate equal to the sample rate give one byte per sample.
	 */
	public static final AudioFormat ALAW_FORMAT = new AudioFormat(Encoding.ALAW, 8000.0f, 8, 1, 1,
			8000.0f, false);

	/**
	 * Two channels, so 2 bytes per frame.
	 */
	public static final AudioFormat ALAW_DUPLEX_FORMAT = new AudioFormat(Encoding.ALAW, 8000.0f, 8, 2,
			2, 8000.0f, false);

	public static final AudioFormat ULAW_FORMAT = new AudioFormat(Encoding.ULAW, 8000.0f, 8, 1, 1,
			8000.0f, false);

	public static final AudioFormat ULAW_DUPLEX_FORMAT = new AudioFormat(Encoding.ULAW, 8000.0f, 8, 2,
			2, 8000.0f, false);

	/**
	 * Sample size is not specified. A frame rate of 50 means one 38-byte frame per 20 ms, or 1900
	 * bytes per second.
	 */
	public static final AudioFormat TRCSPX_FORMAT = new AudioFormat(TRCSPX_ENCODING, 8000.0f,
			AudioSystem.NOT_SPECIFIED, 1, 38, 50.0f, false);

	public static final AudioFormat AMBE_34_FORMAT = new AudioFormat(AMBE_34_ENCODING, 8000.0f,
			AudioSystem.NOT_SPECIFIED, 1, 9, 50.0f, false);

	/**
	 * One duplex frame holds both channels: 2 x 9 = 18 bytes.
	 */
	public static final AudioFormat AMBE_34_DUPLEX_FORMAT = new AudioFormat(AMBE_34_ENCODING, 8000.0f,
			AudioSystem.NOT_SPECIFIED, 2, 18, 50.0f, false);

	public static final AudioFormat HQVQ_FORMAT = new AudioFormat(HQVQ_ENCODING, 8000.0f,
			AudioSystem.NOT_SPECIFIED, 1, 10, 50.0f, false);
}

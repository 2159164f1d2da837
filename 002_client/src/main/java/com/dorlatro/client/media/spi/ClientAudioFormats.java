/*
 * Defines the audio formats used by the client's Speex, MP3 and Skyrec readers and writers. Each
 * Speex and MP3 encoding comes in a mono form and a two-channel duplex form, both at 8 kHz with
 * the remaining fields left as wildcards.
 */
package com.dorlatro.client.media.spi;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioSystem;

import org.tritonus.share.sampled.Encodings;
import org.xiph.speex.spi.SpeexEncoding;

/**
 * Audio formats shared by the client readers and writers; AudioSystem.NOT_SPECIFIED marks a field
 * left unspecified so that AudioFormat.matches treats it as a wildcard.
 */
public class ClientAudioFormats {
	public static final AudioFormat SPEEX_FORMAT = 
			new AudioFormat(SpeexEncoding.SPEEX_Q8, 8000.0f, AudioSystem.NOT_SPECIFIED, 1,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
	public static final AudioFormat SPEEX_DUPLEX_FORMAT = 
			new AudioFormat(SpeexEncoding.SPEEX_Q8, 8000.0f, AudioSystem.NOT_SPECIFIED, 2,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
	/**
	 * These encodings are looked up by name in the Tritonus encoding registry, not built locally.
	 */
	public static final Encoding MPEG1L3_ENCODING = Encodings.getEncoding("MPEG1L3");
	public static final Encoding MPEG2DOT5L3_ENCODING = Encodings.getEncoding("MPEG2DOT5L3");
	public static final AudioFormat MPEG1L3_FORMAT =
			new AudioFormat(MPEG1L3_ENCODING, 8000.0f, AudioSystem.NOT_SPECIFIED, 1,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
	public static final AudioFormat MPEG1L3_DUPLEX_FORMAT =
			new AudioFormat(MPEG1L3_ENCODING, 8000.0f, AudioSystem.NOT_SPECIFIED, 2,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
	/**
	 * All fields are specified: A-law, 8000 Hz, 8-bit, mono, one-byte frames, 8000 frames per
	 * second. AudioFormat.matches therefore has no wildcards here, so a stream checked against it
	 * must agree on every field. Byte order is not compared at 8 bits.
	 */
	public static final AudioFormat SKYREC_FORMAT = new AudioFormat(AudioFormat.Encoding.ALAW,
			8000.0f, 8, 1, 1, 8000.0f, false);
}

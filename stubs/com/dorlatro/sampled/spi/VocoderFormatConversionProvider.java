package com.dorlatro.sampled.spi;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;

import com.dorlatro.medpro.AudioFormats;

/**
 * STAND-IN for the AMBE-3400 and HQVQ vocoder decoders, which cannot be had: every frame (20 ms)
 * "decodes" to 20 ms of silence, so recordings in these encodings keep their length but are
 * silent.
 */
public class VocoderFormatConversionProvider extends TrcSpxFormatConversionProvider
{
	@Override
	public Encoding[] getSourceEncodings()
	{
		return new Encoding[] { AudioFormats.AMBE_34_ENCODING, AudioFormats.HQVQ_ENCODING };
	}

	@Override
	protected FrameDecoder createFrameDecoder(AudioFormat source)
	{
		return (frame, pcm) -> Arrays.fill(pcm, (byte) 0);
	}
}

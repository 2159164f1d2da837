package com.dorlatro.codec;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dorlatro.medpro.AudioFormats;
import com.dorlatro.medpro.PcmAudioFormats;

/**
 * Checks that Java Sound can decode the recorder encodings (TRCSPX, AMBE-3400, HQVQ) to PCM and
 * logs the result. The decoders are Java Sound format conversion providers, registered as
 * services.
 */
public class CodecUtility
{
	private static Logger logger = LoggerFactory.getLogger(CodecUtility.class);

	/**
	 * Only logs; a missing decoder is not an error here.
	 */
	public static void initCodecs()
	{
		check(AudioFormats.TRCSPX_FORMAT, PcmAudioFormats.NB_MONO);
		check(AudioFormats.AMBE_34_FORMAT, PcmAudioFormats.NB_MONO);
		// Duplex AMBE decodes to two-channel PCM, so it is checked against the stereo format.
		check(AudioFormats.AMBE_34_DUPLEX_FORMAT, PcmAudioFormats.NB_STEREO);
		check(AudioFormats.HQVQ_FORMAT, PcmAudioFormats.NB_MONO);
	}

	/**
	 * Only logs; this class holds nothing to release.
	 */
	public static void finiCodecs()
	{
		logger.debug("Recorder codecs released");
	}

	private static void check(AudioFormat from, AudioFormat to)
	{
		// The target format comes first and the source second.
		if (AudioSystem.isConversionSupported(to, from))
			logger.info(from.getEncoding() + " decoder available");
		else
			logger.error(from.getEncoding() + " decoder not available");
	}
}

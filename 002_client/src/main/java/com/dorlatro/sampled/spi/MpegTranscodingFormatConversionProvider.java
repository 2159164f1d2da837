package com.dorlatro.sampled.spi;

import java.io.FilterInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.FormatConversionProvider;

import org.tritonus.share.sampled.Encodings;

/**
 * Converts MPEG audio (MP3) to formats other than PCM, e.g. G.711 or Speex, by decoding it to PCM
 * first (channels changed in PCM when the target has other channels). The MP3 decoder of mp3spi
 * decodes only to PCM, yet claims every target for MPEG sources; this provider, registered ahead
 * of it, takes those conversions.
 */
public class MpegTranscodingFormatConversionProvider extends FormatConversionProvider
{
	/**
	 * A source counts as MPEG only when its encoding equals one of these three.
	 */
	private static final Encoding[] MPEG_ENCODINGS = { Encodings.getEncoding("MPEG1L3"),
			Encodings.getEncoding("MPEG2L3"), Encodings.getEncoding("MPEG2DOT5L3") };

	@Override
	public Encoding[] getSourceEncodings()
	{
		return MPEG_ENCODINGS.clone();
	}

	/** None: the targets are those of the other providers, reached through PCM. */
	@Override
	public Encoding[] getTargetEncodings()
	{
		return new Encoding[0];
	}

	@Override
	public Encoding[] getTargetEncodings(AudioFormat source)
	{
		return new Encoding[0];
	}

	@Override
	public AudioFormat[] getTargetFormats(Encoding target, AudioFormat source)
	{
		return new AudioFormat[0];
	}

	@Override
	public boolean isConversionSupported(AudioFormat target, AudioFormat source)
	{
		// PCM targets are left to the MPEG decoder. This provider only answers for targets reached
		// through PCM.
		if (!isMpeg(source) || isPcm(target))
			return false;
		AudioFormat pcm = getPcmFormat(source, source.getChannels());
		AudioFormat targetPcm = getPcmFormat(source, target.getChannels());
		// Every hop must be supported: MPEG to PCM at the source channels, a PCM channel change
		// unless the channels already match, then PCM to the target.
		return AudioSystem.isConversionSupported(pcm, source)
				&& (pcm.matches(targetPcm) || AudioSystem.isConversionSupported(targetPcm, pcm))
				&& AudioSystem.isConversionSupported(target, targetPcm);
	}

	@Override
	public AudioInputStream getAudioInputStream(AudioFormat target, AudioInputStream source)
	{
		AudioFormat sf = source.getFormat();
		if (!isConversionSupported(target, sf))
			throw new IllegalArgumentException("Unsupported conversion: " + sf + " to " + target);
		// First hop: 16-bit PCM at the source's rate and channels.
		AudioInputStream decoded = AudioSystem.getAudioInputStream(getPcmFormat(sf, sf.getChannels()), source);
		// The decoder reads a frame at a time, at times none, and the Speex encoder drops audio on
		// short reads: each read is filled
		AudioInputStream pcmAis = new AudioInputStream(new FilterInputStream(decoded)
		{
			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				int n = in.readNBytes(b, off, len);
				// readNBytes blocks until len bytes are read or the stream ends, so 0 with len > 0
				// can only mean the end.
				return n == 0 && len > 0 ? -1 : n;
			}
		}, decoded.getFormat(), decoded.getFrameLength());
		// Channels are changed in PCM, before the final encoding.
		if (sf.getChannels() != target.getChannels())
			pcmAis = AudioSystem.getAudioInputStream(getPcmFormat(sf, target.getChannels()), pcmAis);
		return AudioSystem.getAudioInputStream(target, pcmAis);
	}

	@Override
	public AudioInputStream getAudioInputStream(Encoding target, AudioInputStream source)
	{
		// A conversion by encoding alone is never offered.
		throw new IllegalArgumentException("Unsupported conversion: " + source.getFormat() + " to "
				+ target);
	}

	private static boolean isMpeg(AudioFormat af)
	{
		for (Encoding e : MPEG_ENCODINGS)
		{
			if (e.equals(af.getEncoding()))
				return true;
		}
		return false;
	}

	private static boolean isPcm(AudioFormat af)
	{
		return Encoding.PCM_SIGNED.equals(af.getEncoding()) || Encoding.PCM_UNSIGNED.equals(af.getEncoding());
	}

	/** 16-bit signed little-endian PCM at the rate of the MPEG source. */
	private static AudioFormat getPcmFormat(AudioFormat source, int channels)
	{
		return new AudioFormat(source.getSampleRate(), 16, channels, true, false);
	}
}

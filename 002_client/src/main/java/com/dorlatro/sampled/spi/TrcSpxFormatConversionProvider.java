package com.dorlatro.sampled.spi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.FormatConversionProvider;

import org.xiph.speex.SpeexDecoder;

import com.dorlatro.medpro.AudioFormats;

/**
 * Decodes TRCSPX audio (one Speex narrowband frame per 20 ms packet) to 16-bit signed
 * little-endian PCM of the same rate and channels, through the Speex decoder of javasound-speex.
 * Subclasses decode other frame encodings by giving their source encodings and frame decoder.
 */
public class TrcSpxFormatConversionProvider extends FormatConversionProvider
{
	private static final Encoding PCM = Encoding.PCM_SIGNED;

	/**
	 * Decodes one frame of the source into PCM.
	 */
	protected interface FrameDecoder
	{
		/**
		 * @param frame one frame of the source format
		 * @param pcm receives the samples of the frame, 16-bit little-endian, all channels
		 */
		void decode(byte[] frame, byte[] pcm) throws IOException;
	}

	@Override
	public Encoding[] getSourceEncodings()
	{
		return new Encoding[] { AudioFormats.TRCSPX_ENCODING };
	}

	/**
	 * Returns a decoder for one stream of the given source format.
	 */
	protected FrameDecoder createFrameDecoder(AudioFormat source)
	{
		// A new decoder for each stream, because Speex decoding carries state from frame to frame.
		final SpeexDecoder decoder = new SpeexDecoder();
		// Mode 0 is Speex narrowband.
		decoder.init(0, (int) source.getSampleRate(), source.getChannels(), true);
		return new FrameDecoder()
		{
			public void decode(byte[] frame, byte[] pcm) throws StreamCorruptedException
			{
				decoder.processData(frame, 0, frame.length);
				decoder.getProcessedData(pcm, 0);
			}
		};
	}

	@Override
	public Encoding[] getTargetEncodings()
	{
		return new Encoding[] { PCM };
	}

	@Override
	public Encoding[] getTargetEncodings(AudioFormat source)
	{
		return isSource(source) ? new Encoding[] { PCM } : new Encoding[0];
	}

	@Override
	public AudioFormat[] getTargetFormats(Encoding target, AudioFormat source)
	{
		if (!PCM.equals(target) || !isSource(source))
			return new AudioFormat[0];
		return new AudioFormat[] { getPcmFormat(source) };
	}

	@Override
	public AudioInputStream getAudioInputStream(Encoding target, AudioInputStream source)
	{
		return getAudioInputStream(getPcmFormat(source.getFormat()), source);
	}

	@Override
	public AudioInputStream getAudioInputStream(AudioFormat target, AudioInputStream source)
	{
		if (!isConversionSupported(target, source.getFormat()))
			throw new IllegalArgumentException("Unsupported conversion: " + source.getFormat()
					+ " to " + target);
		AudioFormat sf = source.getFormat();
		// A source frame is one packet of several samples. For example, 8000 Hz at 50 frames per
		// second gives 160 samples, or 320 PCM bytes in mono.
		int samplesPerFrame = (int) (sf.getSampleRate() / sf.getFrameRate());
		// The source length counts packets and is scaled to PCM frames. An unknown length stays
		// unknown.
		long frameLength = source.getFrameLength() == AudioSystem.NOT_SPECIFIED
				? AudioSystem.NOT_SPECIFIED : source.getFrameLength() * samplesPerFrame;
		AudioFormat pcmFormat = getPcmFormat(sf);
		return new AudioInputStream(new DecodedInputStream(source, createFrameDecoder(sf),
				samplesPerFrame * pcmFormat.getFrameSize()), pcmFormat, frameLength);
	}

	private boolean isSource(AudioFormat source)
	{
		// Frame size and frame rate must be known, or the samples per frame could not be worked
		// out.
		return Arrays.asList(getSourceEncodings()).contains(source.getEncoding())
				&& source.getFrameSize() > 0 && source.getFrameRate() > 0;
	}

	private static AudioFormat getPcmFormat(AudioFormat source)
	{
		return new AudioFormat(PCM, source.getSampleRate(), 16, source.getChannels(),
				2 * source.getChannels(), source.getSampleRate(), false);
	}

	/**
	 * The PCM of the frames of a source stream; an incomplete last frame is dropped.
	 */
	private static class DecodedInputStream extends InputStream
	{
		private final AudioInputStream source;

		private final FrameDecoder decoder;

		private final byte[] frame;

		private final byte[] pcm;

		/** Position in pcm of the next byte to deliver. */
		private int pcmPos;

		DecodedInputStream(AudioInputStream source, FrameDecoder decoder, int pcmPerFrame)
		{
			this.source = source;
			this.decoder = decoder;
			this.frame = new byte[source.getFormat().getFrameSize()];
			this.pcm = new byte[pcmPerFrame];
			// Starts empty, so the first read decodes a frame.
			this.pcmPos = pcm.length;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			if (len == 0)
				return 0;
			if (pcmPos == pcm.length)
			{
				// A short last frame is dropped, not decoded.
				if (source.readNBytes(frame, 0, frame.length) < frame.length)
					return -1;
				decoder.decode(frame, pcm);
				pcmPos = 0;
			}
			int n = Math.min(len, pcm.length - pcmPos);
			System.arraycopy(pcm, pcmPos, b, off, n);
			pcmPos += n;
			return n;
		}

		@Override
		public int read() throws IOException
		{
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
		}

		@Override
		public int available()
		{
			// Only decoded bytes not yet delivered; the source is not asked.
			return pcm.length - pcmPos;
		}

		@Override
		public void close() throws IOException
		{
			source.close();
		}
	}
}

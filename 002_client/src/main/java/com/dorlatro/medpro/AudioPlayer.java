package com.dorlatro.medpro;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays an audio stream on a Java Sound output line. {@link #play(AudioInputStream)} returns at
 * once and a player thread feeds the line; the player can be paused, resumed and stopped at any
 * time. Listeners get PLAY, PAUSE and STOP and the play position (milliseconds from the start of
 * the stream) on the Swing event dispatch thread, so a listener may call the player again, e.g.
 * play once more on STOP.
 */
public class AudioPlayer
{
	private static Logger logger = LoggerFactory.getLogger(AudioPlayer.class);

	/** Milliseconds of audio read and written at a time. */
	private static final int CHUNK_MS = 50;

	/** Milliseconds of audio the line buffers. */
	private static final int LINE_BUFFER_MS = 250;

	/**
	 * Held around play and stop requests. The player thread never takes it, so a request may wait
	 * for the player thread to end.
	 */
	protected final Object requestLock = new Object();

	/**
	 * Copy-on-write, so listeners can be added while events are being delivered.
	 */
	private final List<AudioPlayerListener> listeners = new CopyOnWriteArrayList<AudioPlayerListener>();

	/** Start of the play range in ms from the start of the stream. */
	private long playTimeStart;

	/** End of the play range in ms from the start of the stream; not after the start = the end. */
	private long playTimeEnd;

	/** The running playback, null when idle. */
	private volatile PlayerThread playback;

	/**
	 * Plays one stream to its end, the end of the play range or a stop request, then closes the line
	 * and the stream and reports STOP.
	 */
	private class PlayerThread extends Thread
	{
		private final AudioInputStream ais;

		private final SourceDataLine line;

		private final long startMs;

		private final long endMs;

		private final Object pauseLock = new Object();

		private volatile boolean stopRequested;

		private volatile boolean paused;

		PlayerThread(AudioInputStream ais, SourceDataLine line, long startMs, long endMs)
		{
			super("AudioPlayer");
			// A daemon thread, so a play in progress does not keep the JVM alive.
			setDaemon(true);
			this.ais = ais;
			this.line = line;
			this.startMs = startMs;
			this.endMs = endMs;
		}

		@Override
		public void run()
		{
			try
			{
				play();
			}
			catch (IOException e)
			{
				logger.error("Cannot read the audio stream", e);
			}
			finally
			{
				// Stop and flush before closing, so audio still buffered is dropped rather than
				// played after a stop.
				line.stop();
				line.flush();
				line.close();
				try
				{
					ais.close();
				}
				catch (IOException e)
				{
					logger.warn("Failed to close the audio stream", e);
				}
				// Clears only its own entry, because a newer play may already be set.
				if (playback == this)
					playback = null;
				// STOP is reported however play ends: stream end, range end, a stop request or a
				// read error.
				fireEvent(AudioPlayerEvent.STOP);
			}
		}

		private void play() throws IOException
		{
			AudioFormat af = ais.getFormat();
			// One chunk, for example 8 kHz 16-bit mono: 400 frames x 2 = 800 bytes.
			byte[] buf = new byte[(int) getBytes(af, CHUNK_MS)];

			// Seek by reading: the stream need not support skip
			long toSkip = getBytes(af, startMs);
			while (toSkip > 0 && !stopRequested)
			{
				int n = ais.read(buf, 0, (int) Math.min(buf.length, toSkip));
				// If the stream ends before the start time, nothing plays and STOP follows.
				if (n <= 0)
					return;
				toSkip -= n;
			}

			// An end time not after the start plays to the end of the stream.
			long toPlay = endMs > startMs ? getBytes(af, endMs - startMs) : Long.MAX_VALUE;
			while (toPlay > 0 && !stopRequested)
			{
				int n = read(buf, (int) Math.min(buf.length, toPlay));
				if (n <= 0)
					break;
				toPlay -= n;
				int off = 0;
				// A pause holds the thread here in the middle of a chunk; a stop drops the rest of
				// the chunk.
				while (off < n && awaitResume())
					off += line.write(buf, off, n - off);
				// The position comes from frames the line has played, not frames read.
				firePosition(getPosition(af));
			}

			// Let the line play out what it holds; a pause ends drain early
			while (awaitResume())
			{
				line.drain();
				// drain returned because of a pause, so wait for resume and drain the rest.
				if (!paused)
				{
					firePosition(getPosition(af));
					break;
				}
			}
		}

		/** Reads up to len bytes, less only at the end of the stream. */
		private int read(byte[] buf, int len) throws IOException
		{
			int total = 0;
			while (total < len)
			{
				int n = ais.read(buf, total, len - total);
				if (n <= 0)
					break;
				total += n;
			}
			// Returns -1 only when nothing was read, as InputStream.read does at the end.
			return total > 0 ? total : -1;
		}

		private long getPosition(AudioFormat af)
		{
			// The frame position counts from when the line opened, after the skip, so startMs is
			// added.
			return startMs + (long) (line.getLongFramePosition() * 1000.0 / af.getFrameRate());
		}

		/** Waits while paused; returns false once a stop is requested. */
		private boolean awaitResume()
		{
			synchronized (pauseLock)
			{
				while (paused && !stopRequested)
				{
					try
					{
						pauseLock.wait();
					}
					catch (InterruptedException e)
					{
						// Keeps the interrupt flag set and treats the interrupt as a stop.
						Thread.currentThread().interrupt();
						return false;
					}
				}
			}
			return !stopRequested;
		}

		void setPaused(boolean paused)
		{
			synchronized (pauseLock)
			{
				this.paused = paused;
				pauseLock.notifyAll();
			}
		}

		void requestStop()
		{
			synchronized (pauseLock)
			{
				stopRequested = true;
				pauseLock.notifyAll();
			}
			// Ends a write or drain in progress
			line.stop();
			line.flush();
		}
	}

	/**
	 * Constructs a player. The output line is opened by each play.
	 * 
	 * @throws MediaException not thrown by this class; subclasses may
	 */
	public AudioPlayer() throws MediaException
	{
	}

	public void addListener(AudioPlayerListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Sets where the next play starts, in ms from the start of the stream.
	 */
	public void setPlayTimeStart(long ms)
	{
		playTimeStart = Math.max(0, ms);
	}

	/**
	 * Sets where the next play ends, in ms from the start of the stream; a time not after the start
	 * plays to the end of the stream.
	 */
	public void setPlayTimeEnd(long ms)
	{
		playTimeEnd = ms;
	}

	/**
	 * Stops what plays, then plays the stream on a new output line from a player thread and returns.
	 * The stream is closed when play ends.
	 * 
	 * @param ais the audio to play: PCM, or an encoding Java Sound converts to PCM
	 * @throws MediaException if no output line takes the audio (the cause tells why)
	 */
	public void play(AudioInputStream ais) throws MediaException
	{
		synchronized (requestLock)
		{
			// The old thread is stopped and joined under requestLock, so at most one play runs.
			stop();

			SourceDataLine line = null;
			AudioInputStream pcmAis = ais;
			try
			{
				AudioFormat af = ais.getFormat();
				// Other encodings are decoded to 16-bit signed little-endian PCM with the same
				// rate and channels; duplex AMBE becomes 8000 Hz stereo with 4-byte frames.
				if (!AudioFormat.Encoding.PCM_SIGNED.equals(af.getEncoding())
						&& !AudioFormat.Encoding.PCM_UNSIGNED.equals(af.getEncoding()))
				{
					pcmAis = AudioSystem.getAudioInputStream(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
							af.getSampleRate(), 16, af.getChannels(), af.getChannels() * 2, af.getSampleRate(), false), ais);
					af = pcmAis.getFormat();
				}
				line = getLine(af);
				// The line buffers 250 ms: 4000 bytes at 8 kHz 16-bit mono.
				line.open(af, (int) getBytes(af, LINE_BUFFER_MS));
				line.start();
			}
			catch (LineUnavailableException | IllegalArgumentException | SecurityException e)
			{
				logger.error("No audio output line for " + ais.getFormat(), e);
				if (line != null)
					line.close();
				try
				{
					pcmAis.close();
				}
				catch (IOException ioe)
				{
					logger.warn("Failed to close the audio stream", ioe);
				}
				throw new MediaException("error.media.no.audio.line",
						new String[] { e.getLocalizedMessage() }, e);
			}

			// The range is read now; later setters affect only the next play.
			PlayerThread t = new PlayerThread(pcmAis, line, playTimeStart, playTimeEnd);
			// Set before the thread starts, so pause or stop finds it at once.
			playback = t;
			// Queued before the thread starts, so listeners always get PLAY before that play's
			// STOP.
			fireEvent(AudioPlayerEvent.PLAY);
			firePosition(playTimeStart);
			t.start();
		}
	}

	/**
	 * Stops play, if any, and waits until the line is closed. STOP is reported.
	 */
	public void stop()
	{
		synchronized (requestLock)
		{
			PlayerThread t = playback;
			if (t == null)
				return;
			t.requestStop();
			// On the player thread itself, joining would never return, so a stop is only
			// requested.
			if (t != Thread.currentThread())
			{
				try
				{
					// requestStop ends any write or drain, so this returns once the line is
					// closed; STOP arrives later on the event thread.
					t.join();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Pauses play; PAUSE is reported. Does nothing when idle or paused.
	 */
	public void pause()
	{
		synchronized (requestLock)
		{
			PlayerThread t = playback;
			if (t == null || t.paused)
				return;
			t.setPaused(true);
			// Stopping the line makes a blocked write or drain return, and awaitResume then holds
			// the thread.
			t.line.stop();
			fireEvent(AudioPlayerEvent.PAUSE);
		}
	}

	/**
	 * Resumes paused play; PLAY is reported. Does nothing unless paused.
	 */
	public void resume()
	{
		synchronized (requestLock)
		{
			PlayerThread t = playback;
			if (t == null || !t.paused)
				return;
			t.line.start();
			t.setPaused(false);
			fireEvent(AudioPlayerEvent.PLAY);
		}
	}

	public boolean isPaused()
	{
		PlayerThread t = playback;
		return t != null && t.paused;
	}

	/**
	 * Returns an output line for the format, not yet open: the default one of Java Sound.
	 */
	protected SourceDataLine getLine(AudioFormat af) throws LineUnavailableException
	{
		return AudioSystem.getSourceDataLine(af);
	}

	/** Bytes of whole frames in the given duration. */
	private static long getBytes(AudioFormat af, long ms)
	{
		// Cut to whole frames before multiplying, so reads stay frame-aligned: 8000 x 50 / 1000 =
		// 400 frames x 2 = 800 bytes.
		return (long) (af.getFrameRate() * (double) ms / 1000.0) * af.getFrameSize();
	}

	private void fireEvent(final AudioPlayerEvent event)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (AudioPlayerListener l : listeners)
					l.handleAudioPlayerEvent(event);
			}
		});
	}

	private void firePosition(final long ms)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (AudioPlayerListener l : listeners)
					l.handleAudioPlayerPlayPosition(ms);
			}
		});
	}
}

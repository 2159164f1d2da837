/*
 * Plays events through AudioEventPlayer on a real output line and records what was played. setUp
 * wraps the line the player opens in a dynamic proxy that copies every written byte into a buffer,
 * so the tests can check how much was played and how loud each part was. A listener puts each
 * player event and each position report into one queue. The tests read that queue in order, each
 * wait limited by a timeout. event() builds two overlapping one-second segments, an A-law TRC file
 * and a Speex TRC file starting 500 ms later, both decoded to PCM through the cache.
 */
package com.dorlatro.client.media.medpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xiph.speex.SpeexEncoder;

import com.dorlatro.file.TrcTestFiles;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.medpro.AudioPlayerEvent;
import com.dorlatro.medpro.AudioPlayerListener;
import com.dorlatro.medpro.MediaException;
import com.dorlatro.medpro.TrcPcmFileCache;

/**
 * Plays on the default Java Sound line (on CI a PulseAudio null sink, .ci/sound.sh), recording
 * what the player writes to it.
 */
class AudioEventPlayerTest
{
	/** 8 kHz, 16 bit, stereo. */
	private static final int BYTES_PER_MS = 32;

	/**
	 * Base time of the event and of its segments; every range and offset in the tests is counted
	 * from it.
	 */
	private static final long START = TrcTestFiles.START_MS;

	/** AudioPlayerEvents and positions (Long), in order. */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	/**
	 * Holds the bytes the real line accepted, in write order. BYTES_PER_MS turns a size into
	 * played milliseconds: 1500 ms is 48000 bytes.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();

	/**
	 * A new player is built for each test in setUp, so play ranges set in one test never reach
	 * another.
	 */
	private AudioEventPlayer player;

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception
	{
		// The anonymous subclass keeps the player's own line lookup and only wraps the line that
		// lookup returns.
		player = new AudioEventPlayer()
		{
			@Override
			protected SourceDataLine getLine(AudioFormat af) throws LineUnavailableException
			{
				SourceDataLine line = super.getLine(af);
				// The proxy forwards every SourceDataLine call to the real line, and only write is
				// also copied into played.
				return (SourceDataLine) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { SourceDataLine.class }, (proxy, m, args) -> {
							try
							{
								// The real write runs first so that its return value, the number
								// of bytes accepted, is known. Only that many bytes from offset
								// args[1] are recorded, so a short write is not overcounted.
								Object r = m.invoke(line, args);
								if (m.getName().equals("write"))
									played.write((byte[]) args[0], (Integer) args[1], (Integer) r);
								return r;
							}
							catch (InvocationTargetException e)
							{
								// Unwraps the reflection wrapper, so the player sees the exception
								// type the real line threw.
								throw e.getCause();
							}
						});
			}
		};
		// Events and positions share one queue, which keeps their relative order for next() and
		// nextEvent().
		player.addListener(new AudioPlayerListener()
		{
			public void handleAudioPlayerEvent(AudioPlayerEvent event)
			{
				events.add(event);
			}

			public void handleAudioPlayerPlayPosition(long ms)
			{
				events.add(ms);
			}
		});
	}

	/** A 1 s A-law recording and a 1 s TRCSPX one 500 ms later, decoded by the PCM cache. */
	private AudioEvent event() throws Exception
	{
		Path alaw = TrcTestFiles.writeV3Tone(dir.resolve("a.trc"), TrcTestFiles.ALAW, 1000);
		// The Speex file gets a header of its own for 1000 ms, with its start moved 500 ms after
		// the A-law file.
		TrcHeaderInfo hi = TrcTestFiles.headerInfo(TrcTestFiles.TRCSPX, 1000);
		hi.setStartDateTimeMs(START + 500);
		SpeexEncoder enc = new SpeexEncoder();
		// Narrowband mode, quality 8, 8000 Hz, mono.
		enc.init(0, 8, 8000, 1);
		List<byte[]> frames = new ArrayList<byte[]>();
		// 160 samples are 20 ms at 8 kHz, so the 50 frames below make 1000 ms.
		short[] pcm = new short[160];
		for (int f = 0; f < 50; f++)
		{
			for (int i = 0; i < pcm.length; i++)
				pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (f * 160 + i) / 8000.0));
			enc.processData(pcm, 0, pcm.length);
			byte[] frame = new byte[enc.getProcessedDataByteSize()];
			enc.getProcessedData(frame, 0);
			frames.add(frame);
		}
		Path spx = TrcTestFiles.writeV3Packets(dir.resolve("b.trc"), hi, frames);
		TrcPcmFileCache cache = new TrcPcmFileCache(dir.resolve("cache"));
		// The event runs from START to START + 1500, the end of the later segment (500 + 1000),
		// not the 2000 ms sum of the two segments.
		return new AudioEvent(new AudioEventSegment[] {
				new AudioEventSegment(cache.getPcmFile(alaw.toString()).toString(), START, 1000),
				new AudioEventSegment(cache.getPcmFile(spx.toString()).toString(), START + 500, 1000) },
				START, START + 1500);
	}

	private Object next() throws InterruptedException
	{
		// Waits at most 10 s. A null result means the player stopped reporting, and the test fails
		// at once instead of hanging.
		Object e = events.poll(10, TimeUnit.SECONDS);
		assertNotNull(e, "no player event");
		return e;
	}

	/** Skips positions up to the next event, checking they lie in [from, to]. */
	private AudioPlayerEvent nextEvent(long from, long to) throws InterruptedException
	{
		Object e;
		// Loops until the first item that is not a Long; that item must then be an
		// AudioPlayerEvent, or the cast fails.
		while ((e = next()) instanceof Long)
			assertTrue((Long) e >= from && (Long) e <= to, "position " + e);
		return (AudioPlayerEvent) e;
	}

	/** RMS of the played samples between the times. */
	private double rms(int fromMs, int toMs)
	{
		byte[] b = played.toByteArray();
		double sum = 0;
		for (int i = fromMs * BYTES_PER_MS; i < toMs * BYTES_PER_MS; i += 2)
		{
			// Little-endian 16-bit: the high byte keeps its sign through the shift, and the low
			// byte is masked to 0..255. The left and right samples are both counted.
			int s = (b[i + 1] << 8) | (b[i] & 0xFF);
			sum += (double) s * s;
		}
		// Divides by the number of samples. For example, rms(0, 500) reads 16000 bytes, which are
		// 8000 samples.
		return Math.sqrt(sum / ((toMs - fromMs) * BYTES_PER_MS / 2));
	}

	@Test
	void playsOverlappingSegmentsToTheEnd() throws Exception
	{
		player.play(event());

		// PLAY must arrive before any position report.
		assertEquals(AudioPlayerEvent.PLAY, next());
		long position = -1;
		Object e;
		while ((e = next()) instanceof Long)
		{
			assertTrue((Long) e >= position, "positions go forward");
			position = (Long) e;
		}
		assertEquals(AudioPlayerEvent.STOP, e);
		// The last position must fall in the final 100 ms of the 1500 ms event.
		assertTrue(position >= 1400 && position <= 1500, "last position " + position);
		// Exactly 1500 ms of audio is written, so the 500 ms where the segments overlap is played
		// once, not twice.
		assertEquals(1500 * BYTES_PER_MS, played.size());
		// Each window is covered by only one segment: 0 to 500 ms by the A-law file and 1000 to
		// 1500 ms by the Speex file.
		assertTrue(rms(0, 500) > 2000, "A-law segment audible");
		assertTrue(rms(1000, 1500) > 2000, "TRCSPX segment audible");
	}

	@Test
	void pausesResumesStopsAndPlaysARange() throws Exception
	{
		AudioEvent event = event();
		// The range 200 to 1200 ms is counted from the event start. It stays set on the player for
		// the second play below.
		player.setPlayTimeStart(200);
		player.setPlayTimeEnd(1200);
		player.play(event);
		assertEquals(AudioPlayerEvent.PLAY, next());
		// The first position reported is the start of the range.
		assertEquals(200L, next());

		player.pause();
		assertTrue(player.isPaused());
		assertEquals(AudioPlayerEvent.PAUSE, nextEvent(200, 1200));
		int size = played.size();
		Thread.sleep(400);
		// Allows up to 50 ms of bytes written after the pause, for data the line was still taking.
		assertTrue(played.size() - size <= 50 * BYTES_PER_MS, "nothing played while paused");

		player.resume();
		assertEquals(AudioPlayerEvent.PLAY, nextEvent(200, 1200));
		player.stop();
		assertEquals(AudioPlayerEvent.STOP, nextEvent(200, 1200));
		assertFalse(player.isPaused());
		// The range is 1000 ms long, so less than that means stop ended playback early.
		assertTrue(played.size() < 1000 * BYTES_PER_MS, "stopped early");

		played.reset();
		// Only the end changes: the start of 200 ms from before still holds, so the range is now
		// 500 ms.
		player.setPlayTimeEnd(700);
		player.play(event);
		assertEquals(AudioPlayerEvent.PLAY, next());
		assertEquals(AudioPlayerEvent.STOP, nextEvent(200, 700));
		// 500 ms gives 500 * 32 = 16000 bytes.
		assertEquals(500 * BYTES_PER_MS, played.size());
	}

	/** A 16 kHz stereo WAV segment, 500 ms of silence then a tone, is converted to the event format. */
	@Test
	void eventStreamConvertsASegmentOfAnotherRateAndEndsWithMinusOne() throws Exception
	{
		// 16000 frames of 4 bytes (16-bit stereo) make one second at 16 kHz. The array starts as
		// zeros, which is the silent half.
		byte[] pcm = new byte[16000 * 4];
		// Byte 32000 is frame 8000, which is 500 ms in. i steps by 2 so both channels are filled,
		// and i / 4 is the frame index, so both channels of a frame get the same sample.
		for (int i = 8000 * 4; i < pcm.length; i += 2)
		{
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 4) / 16000.0));
			pcm[i] = (byte) s;
			pcm[i + 1] = (byte) (s >> 8);
		}
		File wav = dir.resolve("wide.wav").toFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(16000f, 16, 2, true, false), 16000),
				AudioFileFormat.Type.WAVE, wav);
		try (AudioEventInputStream ais = new AudioEventInputStream(
				new AudioEvent(new AudioEventSegment[] { new AudioEventSegment(wav.toString(), START, 1000) }, START, START + 1000)))
		{
			// 3200 bytes are 100 ms in the 8 kHz stereo event format.
			byte[] buf = new byte[3200];
			for (int n; (n = ais.read(buf)) > 0;)
				played.write(buf, 0, n);
			// After the loop has seen the end, a further single-byte read must still return -1.
			assertEquals(-1, ais.read());
		}
		// The result is 1000 ms in the event format, whatever the source rate.
		assertEquals(1000 * BYTES_PER_MS, played.size());
		// The 50 ms on each side of the change at 500 ms are left unchecked.
		assertTrue(rms(0, 450) < 100, "silence first");
		assertTrue(rms(550, 1000) > 2000, "then the tone");
	}

	@Test
	void noOutputLineFailsPlayWithTheCause() throws Exception
	{
		AudioEventPlayer noLine = new AudioEventPlayer()
		{
			@Override
			protected SourceDataLine getLine(AudioFormat af) throws LineUnavailableException
			{
				// Lets the test show how play reacts when no output line can be obtained.
				throw new LineUnavailableException("no device");
			}
		};
		// play must wrap the failure in a MediaException that carries the message key and keeps
		// the original exception as its cause.
		MediaException e = assertThrows(MediaException.class, () -> noLine.play(event()));
		assertEquals("error.media.no.audio.line", e.getMessageKey());
		assertEquals("no device", e.getCause().getMessage());
	}
}

package com.dorlatro.client.media.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioFileWaveFormTest
{
	/** The wave form of a 1 s 44.1 kHz WAV tone completes, 1 s long, not flat. */
	@Test
	void computesTheWaveFormOfA44kHzWav(@TempDir Path dir) throws Exception
	{
		// 44100 16-bit mono samples, 2 bytes each, make 1 s.
		ByteBuffer pcm = ByteBuffer.allocate(44100 * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 44100; i++)
			pcm.putShort((short) (16000 * Math.sin(2 * Math.PI * 440 * i / 44100.0)));
		File wav = dir.resolve("tone.wav").toFile();
		AudioFormat af = new AudioFormat(44100f, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), af, 44100),
				AudioFileFormat.Type.WAVE, wav);

		AudioFileWaveForm waveForm = new AudioFileWaveForm(wav);
		// The listener is added before the view is sized, so the completion is not missed.
		CountDownLatch completed = completion(waveForm);
		waveForm.setViewPortDimension(new Dimension(100, 50));
		assertTrue(completed.await(10, TimeUnit.SECONDS));

		// Within 5 ms.
		assertEquals(1000, waveForm.getAudioDuration(), 5);
		AudioWaveFormSegment[] segments = waveForm.getWaveFormSegments();
		// One segment for each pixel of the 100 pixel width.
		assertEquals(100, segments.length);
		// The middle bar spans more than 15 of the 50 pixels.
		assertTrue(segments[50].y2 - segments[50].y1 > 15, "bars of the tone");
		waveForm.dispose();
	}

	/** A curve ends at the right edge: few samples, stereo, a range past either end or wholly past it. */
	@Test
	void drawsTheCurveAcrossTheView(@TempDir Path dir) throws Exception
	{
		// 300 frames at 8 kHz is 37.5 ms, fewer samples than the 800 pixels.
		File mono = wav(dir, 1, 300);
		for (AudioWaveFormSegment[] segments : new AudioWaveFormSegment[][] { segments(mono, 0, 0),
				segments(wav(dir, 2, 300), 0, 0), segments(mono, 0, 100), segments(mono, -50, 50),
				segments(mono, 1000, 1100) })
			assertEquals(800, segments[segments.length - 1].x2, 0.01);
	}

	/** Bars complete for a range that starts past the end of the audio or well before its start. */
	@Test
	void drawsBarsOutsideTheAudio(@TempDir Path dir) throws Exception
	{
		// 1200 frames at 8 kHz is 150 ms. The first range starts past the end, and the second
		// starts 100 ms before the start.
		File mono = wav(dir, 1, 1200);
		// 800 bars, the last at pixel 799.
		assertEquals(799, segments(mono, 1000, 2000)[799].x1);
		assertEquals(799, segments(mono, -100, 50)[799].x1);
	}

	/** Writes 8 kHz 16-bit PCM of the given channels and frames, every sample at 8000. */
	private static File wav(Path dir, int channels, int frames) throws Exception
	{
		// Two bytes for each sample of each channel.
		ByteBuffer pcm = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
		while (pcm.hasRemaining())
			pcm.putShort((short) 8000);
		File wav = dir.resolve(channels + "x" + frames + ".wav").toFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()),
				new AudioFormat(8000f, 16, channels, true, false), frames), AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	/** The segments of the file in an 800 by 50 view of the time range, after it tells it is complete. */
	private static AudioWaveFormSegment[] segments(File wav, long start, long end) throws Exception
	{
		AudioFileWaveForm waveForm = new AudioFileWaveForm(wav);
		CountDownLatch completed = completion(waveForm);
		// The range is set before the size; the completion is awaited after the size is set.
		waveForm.setViewPortTimeRange(start, end);
		waveForm.setViewPortDimension(new Dimension(800, 50));
		assertTrue(completed.await(5, TimeUnit.SECONDS), "completed " + start + " to " + end);
		AudioWaveFormSegment[] segments = waveForm.getWaveFormSegments();
		waveForm.dispose();
		return segments;
	}

	/** Counts down once the wave form tells it is complete. */
	private static CountDownLatch completion(AudioFileWaveForm waveForm)
	{
		CountDownLatch completed = new CountDownLatch(1);
		waveForm.addListener(new AudioWaveFormListener()
		{
			public void handleAudioWaveFormReset()
			{
			}

			public void handleAudioWaveFormSegment(AudioWaveFormSegment segment)
			{
			}

			public void handleAudioWaveFormCompleted()
			{
				completed.countDown();
			}
		});
		return completed;
	}
}

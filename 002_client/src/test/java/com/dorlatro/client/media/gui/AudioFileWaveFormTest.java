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
		ByteBuffer pcm = ByteBuffer.allocate(44100 * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 44100; i++)
			pcm.putShort((short) (16000 * Math.sin(2 * Math.PI * 440 * i / 44100.0)));
		File wav = dir.resolve("tone.wav").toFile();
		AudioFormat af = new AudioFormat(44100f, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), af, 44100),
				AudioFileFormat.Type.WAVE, wav);

		AudioFileWaveForm waveForm = new AudioFileWaveForm(wav);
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
		waveForm.setViewPortDimension(new Dimension(100, 50));
		assertTrue(completed.await(10, TimeUnit.SECONDS));

		assertEquals(1000, waveForm.getAudioDuration(), 5);
		AudioWaveFormSegment[] segments = waveForm.getWaveFormSegments();
		assertEquals(100, segments.length);
		assertTrue(segments[50].y2 - segments[50].y1 > 15, "bars of the tone");
		waveForm.dispose();
	}
}

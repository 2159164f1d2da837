package com.dorlatro.client.media.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Dimension;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class AudioSegmentWaveFormTest
{
	/** A view with less than a sample per pixel takes samples, and a zero range keeps the segments. */
	@Test
	void takesSamplesForAShortViewAndKeepsThemForAnEmptyRange()
	{
		AudioSegmentWaveForm waveForm = new AudioSegmentWaveForm();
		waveForm.setViewPortDimension(new Dimension(800, 50));
		// The timeout fails the test instead of letting it hang.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			// 50 ms is 800 bytes, one byte for each pixel
			waveForm.setViewPortTimeRange(0, 50);
			// 1600 bytes is 100 ms, more than the range shows.
			waveForm.addSamples(new byte[1600]);
			// A zero range must keep the 800 segments taken above.
			waveForm.setViewPortTimeRange(0, 0);
		});
		assertEquals(800, waveForm.getWaveFormSegments().length);
	}
}

/*
 * Checks the Skyrec file support plugged into Java Sound in two ways. One test writes A-law bytes
 * through AudioSystem, then reads them back and checks both the content and the silent padding
 * after it. The other test checks that a frame written without data reads back as A-law silence.
 */
package com.dorlatro.client.media.spi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.client.skysoft.api.file.SkyrecFileFrame;
import com.dorlatro.client.skysoft.api.file.SkyrecFileHeader;
import com.dorlatro.client.skysoft.api.file.SkyrecFileWriter;

class SkyrecAudioFileTest
{
	/** A-law silence, decoding to 8 (0x7F would be -848). */
	private static final byte SILENCE = (byte) 0xD5;

	@Test
	void writesAndReadsBackThroughAudioSystem(@TempDir Path dir) throws Exception
	{
		byte[] audio = new byte[2000]; // 250 ms, padded to 300 ms
		for (int i = 0; i < audio.length; i++)
			audio[i] = (byte) i;
		File file = dir.resolve("rec.skyrec").toFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(audio),
				ClientAudioFormats.SKYREC_FORMAT, audio.length), ClientFileFormatType.SKYREC, file);

		try (AudioInputStream ais = AudioSystem.getAudioInputStream(file))
		{
			assertTrue(ais.getFormat().matches(ClientAudioFormats.SKYREC_FORMAT));
			byte[] read = ais.readAllBytes();
			// 2000 audio bytes plus 400 bytes of padding. The last padding byte is checked against
			// SILENCE below.
			assertEquals(2400, read.length);
			assertArrayEquals(audio, Arrays.copyOf(read, audio.length));
			assertEquals(SILENCE, read[2399]);
		}
	}

	@Test
	void framesWithoutDataReadAsSilence(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("silence.skyrec").toFile();
		SkyrecFileWriter writer = new SkyrecFileWriter(file, new SkyrecFileHeader(1000));
		// This frame is built without a data array, unlike the 800-byte frames in the other Skyrec
		// tests.
		writer.addFrame(new SkyrecFileFrame(1000, (short) 0));
		writer.close();

		try (AudioInputStream ais = AudioSystem.getAudioInputStream(file))
		{
			// One frame without data must read back as 800 bytes of silence.
			byte[] expected = new byte[800];
			Arrays.fill(expected, SILENCE);
			assertArrayEquals(expected, ais.readAllBytes());
		}
	}
}

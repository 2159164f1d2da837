/*
 * Opens TRC files through AudioSystem: a v3 A-law mono file, and v3 and v2 µ-law duplex files.
 * Each must be reported in its G.711 format and convert to PCM with the expected length and tone
 * samples. A raw A-law file is also written through AudioSystem and read back byte for byte.
 */
package com.dorlatro.sampled.spi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.file.TrcTestFiles;
import com.dorlatro.medpro.AudioFormats;
import com.dorlatro.medpro.PcmAudioFormats;

class TrcAudioFileReaderTest
{
	@TempDir
	Path dir;

	/**
	 * @return the PCM of the stream; checks sample 2 of channel 1 against the 440 Hz tone.
	 */
	private static short[] readPcm(AudioInputStream ais, AudioFormat pcmFormat) throws Exception
	{
		// AudioSystem converts the G.711 stream to the given PCM format. try-with-resources closes
		// the converted stream.
		try (AudioInputStream pcm = AudioSystem.getAudioInputStream(pcmFormat, ais))
		{
			// Little-endian, matching the PCM formats the tests pass in.
			ByteBuffer bb = ByteBuffer.wrap(pcm.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
			short[] samples = new short[bb.remaining() / 2];
			bb.asShortBuffer().get(samples);
			// The 440 Hz tone at sample 2: 8000 * sin(0.22 pi) is about 5099. The tolerance of 200
			// covers G.711 rounding.
			double expected = 8000 * Math.sin(2 * Math.PI * 440 * 2 / 8000.0);
			// Index 2 * channels is the first channel of frame 2, for both mono and stereo.
			assertEquals(expected, samples[2 * pcmFormat.getChannels()], 200);
			return samples;
		}
	}

	@Test
	void opensG711MonoTrcFileAsPcm() throws Exception
	{
		File f = TrcTestFiles.writeV3Tone(dir.resolve("a.trc"), TrcTestFiles.ALAW, 1010).toFile();
		AudioFileFormat aff = AudioSystem.getAudioFileFormat(f);
		assertSame(FileFormatType.TRC, aff.getType());
		try (AudioInputStream ais = AudioSystem.getAudioInputStream(f))
		{
			assertTrue(ais.getFormat().matches(AudioFormats.ALAW_FORMAT));
			// 1010 ms at 8 samples per ms gives 8080 mono samples.
			assertEquals(8080, readPcm(ais, PcmAudioFormats.NB_MONO).length);
		}
	}

	@Test
	void opensG711DuplexTrcStreamsAsPcm() throws Exception
	{
		File v3 = TrcTestFiles.writeV3Tone(dir.resolve("a.trcx"), TrcTestFiles.ULAW_DUPLEX, 500).toFile();
		File v2 = TrcTestFiles.writeV2Tone(dir.resolve("b.trc"), TrcTestFiles.ULAW_DUPLEX, 500).toFile();
		for (File f : new File[] { v3, v2 })
		{
			// AudioSystem.getAudioInputStream on an InputStream needs mark and reset, which
			// BufferedInputStream provides. The format is found from the content alone, since no
			// file name is passed.
			try (AudioInputStream ais = AudioSystem.getAudioInputStream(
					new BufferedInputStream(new FileInputStream(f), 4096)))
			{
				assertTrue(ais.getFormat().matches(AudioFormats.ULAW_DUPLEX_FORMAT));
				short[] samples = readPcm(ais, PcmAudioFormats.NB_STEREO);
				// 500 ms of stereo is 4000 frames, or 8000 shorts.
				assertEquals(8000, samples.length);
				// channel 2 holds the 1 kHz tone: sample 2 is at its peak
				assertEquals(8000, samples[2 * 2 + 1], 300);
			}
		}
	}

	@Test
	void writesAndReadsBackAlawFile() throws Exception
	{
		byte[] audio = TrcTestFiles.tone(TrcTestFiles.ALAW, 300);
		File f = dir.resolve("a.alaw").toFile();
		AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(audio), AudioFormats.ALAW_FORMAT,
				audio.length);
		// A raw A-law file has no header, so the written count and the file bytes both equal the
		// audio.
		assertEquals(audio.length, AudioSystem.write(ais, FileFormatType.ALAW, f));
		assertArrayEquals(audio, Files.readAllBytes(f.toPath()));
		// Reading the file back must again find the A-law format and the same bytes.
		try (AudioInputStream back = AudioSystem.getAudioInputStream(f))
		{
			assertTrue(back.getFormat().matches(AudioFormats.ALAW_FORMAT));
			assertArrayEquals(audio, back.readAllBytes());
		}
	}
}

/*
 * Tests the Skyrec file classes. The cases are a writer-to-reader round trip with one data frame
 * and one frame without data, building file names from many threads at once, creating a silence
 * file on a device with no space left, and running the dump tool with input fed through standard
 * input and output captured from standard output.
 */
package com.dorlatro.client.skysoft.api.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkyrecFileTest
{
	@Test
	void framesWrittenAreReadBack(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("rec.skyrec").toFile();
		byte[] audio = new byte[800];
		for (int i = 0; i < audio.length; i++)
			audio[i] = (byte) i;
		SkyrecFileWriter writer = new SkyrecFileWriter(file, new SkyrecFileHeader(1000));
		writer.addFrame(new SkyrecFileFrame(1000, (short) 0, audio));
		// This frame has no data; the reader gives it back with a null data array and a frame time
		// of 100.
		writer.addFrame(new SkyrecFileFrame(1000, (short) 100));
		writer.close();

		SkyrecFileReader reader = new SkyrecFileReader(file);
		assertEquals(1000, reader.getFileHeader().getBeginTime());
		assertEquals(8000, reader.getFileHeader().getSampleRate());
		SkyrecFileFrame first = reader.getFrame();
		assertArrayEquals(audio, first.getData());
		SkyrecFileFrame second = reader.getFrame();
		assertEquals(100, second.getFrameTimeMs());
		assertNull(second.getData());
		// The end of the file is reported by EOFException, not by a null frame.
		assertThrows(EOFException.class, reader::getFrame);
		reader.close();
	}

	@Test
	void fileNamesBuiltOnTwoThreadsAtOnceStayWhole()
	{
		Date[] starts = { new Date(946684805000L), new Date(1600000000000L) };
		String[] names = { "ExternAudioFile_3_12_2000-01-01__00-00-05.skyrec", "ExternAudioFile_3_12_2020-09-13__12-26-40.skyrec" };
		// 200000 parallel calls alternate between the two start times. A single name built wrongly
		// makes anyMatch true and fails the test.
		assertFalse(IntStream.range(0, 200000).parallel()
				.anyMatch(i -> !SkyrecFileUtility.getFileName(3, 12, starts[i % 2]).equals(names[i % 2])));
	}

	@Test
	void silenceFileOnAFullDiskFails()
	{
		// Writing to a device that reports no free space must surface as an IOException rather
		// than pass silently.
		assertThrows(IOException.class, () -> SkyrecFileUtility.createSilenceFile("/dev/full", 5000, 5001));
	}

	@Test
	void dumpToolWritesHeaderAndFramesAndEndsOnQ(@TempDir Path dir) throws Exception
	{
		String name = dir.resolve("silence.skyrec").toString();
		// The dump of this file below must show begin time 5000 and ten frames.
		SkyrecFileUtility.createSilenceFile(name, 5000, 5001);

		// The real streams are saved so the finally block can restore them for later tests.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try
		{
			// Three input lines: an empty line, the file name, then q. The console check below
			// counts three prompts.
			System.setIn(new ByteArrayInputStream(("\n" + name + "\nq\n").getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
			SkyrecDumpUtility.main(new String[0]);
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		// The tool writes its dump next to the file, with .txt added to the name.
		String dump = Files.readString(Path.of(name + ".txt"));
		assertTrue(dump.contains("beginTime = 5000"), dump);
		// The limit -1 keeps trailing empty pieces, so pieces minus one equals the number of frame
		// headings.
		assertEquals(10, dump.split("SKYREC Frame \\{", -1).length - 1);
		String console = printed.toString(StandardCharsets.UTF_8);
		// The console must show the same dump text that was written to the file.
		assertTrue(console.contains(dump.trim()));
		assertEquals(3, console.split("SKYREC file name:> ", -1).length - 1);
		assertTrue(console.trim().endsWith("Bye"));
	}
}

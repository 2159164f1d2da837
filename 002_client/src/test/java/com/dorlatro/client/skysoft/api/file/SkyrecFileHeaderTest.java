/*
 * Shows that SkyrecFileReader finds the header even after bytes that are not part of it. The test
 * writes a one-frame file, puts three junk bytes in front of it, and still expects the begin time
 * and the 800-byte frame back.
 */
package com.dorlatro.client.skysoft.api.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkyrecFileHeaderTest
{
	@Test
	void bytesBeforeTheHeaderAreSkipped(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("rec.skyrec").toFile();
		SkyrecFileWriter writer = new SkyrecFileWriter(file, new SkyrecFileHeader(1000));
		writer.addFrame(new SkyrecFileFrame(1000, (short) 0, new byte[800]));
		writer.close();
		byte[] junk = { 1, 2, 3 };
		byte[] bytes = Files.readAllBytes(file.toPath());
		// copyOf leaves room after the junk, and arraycopy then fills it with the file, giving the
		// junk bytes followed by the whole file.
		byte[] withJunk = Arrays.copyOf(junk, junk.length + bytes.length);
		System.arraycopy(bytes, 0, withJunk, junk.length, bytes.length);

		SkyrecFileReader reader = new SkyrecFileReader(new ByteArrayInputStream(withJunk));
		assertEquals(1000, reader.getFileHeader().getBeginTime());
		assertEquals(800, reader.getFrame().getData().length);
		reader.close();
	}
}

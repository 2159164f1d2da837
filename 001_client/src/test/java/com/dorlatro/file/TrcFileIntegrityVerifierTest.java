/*
 * Writes version 3 TRC files with TrcTestFiles, changes single bytes, and checks that
 * TrcFileIntegrityVerifier reports each kind of damage at the stage that covers it. Recorder
 * collects the progress keys of the stages reached and the error keys, with any info after a
 * colon, and each test compares both lists with what it expects. runAllChecks stops at the first
 * stage that fails, as the header test shows by reaching only the header progress.
 */
package com.dorlatro.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrcFileIntegrityVerifierTest
{
	/**
	 * Each test gets a new temporary folder, so each writes its own a.trc.
	 */
	@TempDir
	Path dir;

	/** Records errors as "key" or "key:info". */
	static class Recorder implements TrcFileIntegrityVerifierListener
	{
		final List<String> progress = new ArrayList<>();
		final List<String> errors = new ArrayList<>();

		public void handleIntegrityProgress(String msgKey)
		{
			progress.add(msgKey);
		}

		public void handleIntegrityError(String msgKey)
		{
			errors.add(msgKey);
		}

		public void handleIntegrityError(String msgKey, String msgInfo)
		{
			errors.add(msgKey + ":" + msgInfo);
		}

		public void handleIntegrityDump(String text)
		{
		}
	}

	/**
	 * Returns a listener whose reports are kept but never read, for callers that only want the
	 * verdict.
	 */
	static TrcFileIntegrityVerifierListener ignore()
	{
		return new Recorder();
	}

	/** 3 s of A-law: 150 packets of 160 bytes on 3 pages of 50. */
	private Path soundFile() throws IOException
	{
		// 3000 ms at 8 bytes per ms is 24000 bytes, which makes 150 packets of 160 bytes, 50 per
		// page.
		return TrcTestFiles.writeV3Tone(dir.resolve("a.trc"), TrcTestFiles.ALAW, 3000);
	}

	private static void poke(Path f, long offset, int value) throws IOException
	{
		// RandomAccessFile.write(int) writes only the low 8 bits, and the file length stays the
		// same.
		try (RandomAccessFile raf = new RandomAccessFile(f.toFile(), "rw"))
		{
			raf.seek(offset);
			raf.write(value);
		}
	}

	@Test
	void soundFilePassesAllStages() throws IOException
	{
		Recorder r = new Recorder();
		assertTrue(new TrcFileIntegrityVerifier(soundFile().toString(), r).runAllChecks());
		assertEquals(List.of("info.trc.check.header", "info.trc.check.pages", "info.trc.check.packets"), r.progress);
		assertEquals(List.of(), r.errors);
	}

	@Test
	void damagedHeaderFailsAtHeaderStage() throws IOException
	{
		Path f = soundFile();
		// Offset 60 lies in the first 1020 header bytes, which the header CRC covers, so one
		// changed byte breaks it.
		poke(f, 60, 'Z');
		Recorder r = new Recorder();
		assertFalse(new TrcFileIntegrityVerifier(f.toString(), r).runAllChecks());
		assertEquals(List.of("info.trc.check.header"), r.progress);
		assertEquals(List.of("error.trc.header.crc"), r.errors);
	}

	@Test
	void damagedPageFailsAtPageStage() throws IOException
	{
		Path f = soundFile();
		// 10 + 50 × (8 + 160) + 4 = 8414 bytes: the page header, 50 packets and the trailing CRC.
		int pageSize = TrcTestFiles.PAGE_HEADER_SIZE + 50 * (TrcTestFiles.PACKET_HEADER_SIZE + 160) + 4;
		// 1024 + 8414 + 100 is 90 bytes into page 1, past its first packet's 8-byte header, so
		// only that page's CRC can see the change.
		poke(f, TrcTestFiles.HEADER_SIZE + pageSize + 100, 0x55); // audio byte in page 1
		Recorder r = new Recorder();
		TrcFileIntegrityVerifier v = new TrcFileIntegrityVerifier(f.toString(), r);
		assertTrue(v.checkHeader());
		assertFalse(v.checkPages());
		assertEquals(List.of("error.trc.page.crc:1"), r.errors);
	}

	@Test
	void damagedPacketFailsAtPacketStage() throws IOException
	{
		Path f = soundFile();
		// packet 1 of page 0 loses its mark; the page CRC is made to match again
		poke(f, TrcTestFiles.HEADER_SIZE + TrcTestFiles.PAGE_HEADER_SIZE + TrcTestFiles.PACKET_HEADER_SIZE + 160, 0);
		// With the CRC fixed, the page stage passes, and only the packet check is left to notice
		// the mark.
		TrcTestFiles.rewritePageCrcs(f);
		Recorder r = new Recorder();
		TrcFileIntegrityVerifier v = new TrcFileIntegrityVerifier(f.toString(), r);
		// The stages are called one by one, in the order runAllChecks reports them.
		assertTrue(v.checkHeader() && v.checkPages());
		assertFalse(v.checkPackets());
		assertEquals(List.of("error.trc.packet.mark:1"), r.errors);
	}

	@Test
	void leftoverBytesAndVersion2FilesFail() throws IOException
	{
		Path f = soundFile();
		// Three extra bytes after the last page CRC are left over when the pages are walked, and
		// are reported with their count.
		Files.write(f, new byte[3], StandardOpenOption.APPEND);
		Recorder r = new Recorder();
		assertFalse(new TrcFileIntegrityVerifier(f.toString(), r).checkPages());
		// The header check of a version 2 file fails on the version, with 2 as the info.
		Path v2 = TrcTestFiles.writeV2Tone(dir.resolve("b.trc"), TrcTestFiles.ALAW, 100);
		assertFalse(new TrcFileIntegrityVerifier(v2.toString(), r).checkHeader());
		// One recorder serves both verifiers, so its errors arrive in call order.
		assertEquals(List.of("error.trc.trailing.data:3", "error.trc.version:2"), r.errors);
	}
}

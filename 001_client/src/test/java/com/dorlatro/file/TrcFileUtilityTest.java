/*
 * Reads and rewrites TRC headers through TrcFileUtility on files that TrcTestFiles writes by its
 * own code. It covers reading version 2 and 3 fields, rewriting notes and flags, refusing a header
 * that would not fit, and converting version 2 to version 3. The expected bytes of a conversion
 * also come from TrcTestFiles, so the converter is checked against a separate writer and then by
 * TrcFileIntegrityVerifier.
 */
package com.dorlatro.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcHeaderInfo;

class TrcFileUtilityTest
{
	@TempDir
	Path dir;

	@Test
	void readsV2AndV3HeadersAndRewritesNotesAndFlags() throws IOException
	{
		String v2 = TrcTestFiles.writeV2Tone(dir.resolve("a.trc"), TrcTestFiles.ALAW, 100).toString();
		// The .trcx name gives this file the TRCX magic, and the test expects getHeader to read it
		// as version 3.
		String v3 = TrcTestFiles.writeV3Tone(dir.resolve("b.trcx"), TrcTestFiles.ULAW_DUPLEX, 100).toString();
		assertEquals(2, TrcFileUtility.getHeader(v2).getVersion());
		TrcFileHeader h3 = TrcFileUtility.getHeader(v3);
		assertEquals(3, h3.getVersion());
		assertEquals("Agent Smith", h3.getHeaderInfo().getAgentName());
		assertEquals(TrcTestFiles.ULAW_DUPLEX, h3.getHeaderInfo().getAudioEncoding());
		assertEquals(TrcTestFiles.START_MS, h3.getHeaderInfo().getStartDateTimeMs());
		// The name joins recorder id, channel, start time as digits and call id with underscores.
		assertEquals("REC01_3_20231114221320000_CALL42", TrcFileUtility.getUniqueFileName(v3));

		// Each version must take a note with a non-ASCII character, two bytes in UTF-8, and the
		// set flags. Archived must stay off, and other fields such as the call id must be kept.
		for (String f : new String[] { v2, v3 })
		{
			TrcHeaderInfo hi = TrcFileUtility.getHeaderInfo(f);
			hi.setNotes("n\u00f6te 2");
			hi.setTagged(true);
			hi.setLocked(true);
			TrcFileUtility.setHeaderInfo(f, hi);
			TrcHeaderInfo back = TrcFileUtility.getHeaderInfo(f); // v3: CRC checked
			assertEquals("n\u00f6te 2", back.getNotes());
			assertTrue(back.isTagged() && back.isLocked() && !back.isArchived());
			assertEquals("CALL42", back.getCallId());
		}
	}

	@Test
	void aFileShorterThanItsHeaderIsNamed() throws IOException
	{
		// 100 zero bytes are fewer than a 1024-byte header, so reading must fail with a message
		// that names the file.
		String f = Files.write(dir.resolve("short.trc"), new byte[100]).toString();
		assertEquals("TRC file shorter than its header: " + f,
				assertThrows(IOException.class, () -> TrcFileUtility.getHeader(f)).getMessage());
	}

	@Test
	void headerFieldsThatDoNotFitLeaveTheFileAlone() throws IOException
	{
		Path f = TrcTestFiles.writeV3Tone(dir.resolve("a.trc"), TrcTestFiles.ALAW, 100);
		byte[] before = Files.readAllBytes(f);
		TrcHeaderInfo hi = TrcFileUtility.getHeaderInfo(f.toString());
		// 900 characters cannot fit in the 1024-byte header, so the write must fail and leave
		// every byte as it was.
		hi.setNotes("x".repeat(900));
		assertThrows(IOException.class, () -> TrcFileUtility.setHeaderInfo(f.toString(), hi));
		assertArrayEquals(before, Files.readAllBytes(f));
	}

	@Test
	void convertsV2ToV3WithSameAudio() throws IOException
	{
		TrcHeaderInfo hi = TrcTestFiles.headerInfo(TrcTestFiles.ALAW_DUPLEX, 1234);
		// 1234 ms of duplex A-law is 19744 bytes. That is 61 packets of 320 bytes and one of 224,
		// on pages of 50 and 12.
		byte[] audio = TrcTestFiles.tone(TrcTestFiles.ALAW_DUPLEX, 1234);
		Path v2 = TrcTestFiles.writeV2(dir.resolve("a.trc"), hi, audio);
		Path expected = TrcTestFiles.writeV3(dir.resolve("expected.trc"), hi, audio);
		Path v3 = dir.resolve("b.trc");
		TrcFileUtility.convertV2toV3TrcFile(v2.toString(), v3.toString());
		// The converted file must equal, byte for byte, what TrcTestFiles writes from the same
		// header and audio, and must then pass every verifier stage.
		assertArrayEquals(Files.readAllBytes(expected), Files.readAllBytes(v3));
		assertTrue(new TrcFileIntegrityVerifier(v3.toString(), TrcFileIntegrityVerifierTest.ignore()).runAllChecks());
	}
}

/*
 * Builds a small tree with TRC files at three levels and a .wav, then checks the counts and list
 * files TrcFileLister produces for a depth, for no depth given and for a root.
 */
package com.dorlatro.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrcFileListerTest
{
	@TempDir
	Path dir;

	@Test
	void listsToADepthAndRecursively() throws IOException
	{
		// The content only needs to be a TRC file, so the copies give the same bytes under other
		// names and levels.
		Path a = TrcTestFiles.writeV2Tone(dir.resolve("a.trc"), TrcTestFiles.ALAW, 20);
		Files.createDirectories(dir.resolve("sub/deeper"));
		Path b = Files.copy(a, dir.resolve("sub/b.trc"));
		Path c = Files.copy(a, dir.resolve("sub/deeper/c.TRC"));
		// Same bytes, but the .wav extension keeps this file out of every list.
		Files.copy(a, dir.resolve("sub/d.wav"));

		TrcFileLister lister = new TrcFileLister();
		// Depth 1 reaches only the files directly in dir, so sub and deeper are not entered.
		lister.list(dir, 1);
		assertEquals(1, lister.getFileCnt());
		assertEquals(Set.of(a.toString()), new HashSet<>(Files.readAllLines(lister.getListFile().toPath())));

		// sub/.. names dir itself, and getStartDir must give it normalized. The upper-case .TRC
		// counts too.
		lister.list(dir.resolve("sub/.."));
		assertEquals(3, lister.getFileCnt());
		assertEquals(Set.of(a.toString(), b.toString(), c.toString()),
				new HashSet<>(Files.readAllLines(lister.getListFile().toPath())));
		assertEquals(dir.toAbsolutePath(), lister.getStartDir());

		// Depth 0 yields no files even though c.TRC sits in that folder, and then no list file is
		// kept.
		lister.list(dir.resolve("sub/deeper"), 0);
		assertEquals(0, lister.getFileCnt());
		assertNull(lister.getListFile());

		// a file-system root has no file name
		lister.list(dir.getRoot(), 0);
		// Listing a root to depth 0 must end with a zero count rather than fail.
		assertEquals(0, lister.getFileCnt());
	}
}

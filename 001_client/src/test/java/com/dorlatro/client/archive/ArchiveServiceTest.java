/*
 * Tests ArchiveService over the four archive types. A helper builds each archive on disk, with
 * short TRC files and their database rows. The tests cover counting, listing, paging, refresh,
 * annotating and flagging by list and by criteria, deleting with the files, and adding local and
 * SCP-hosted recordings. Changes made through the service must show both in the rows and in each
 * TRC file's header.
 */
package com.dorlatro.client.archive;

import static com.dorlatro.client.archive.ArchiveSqliteDBTest.HOUR;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.T0;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.archDB;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.criteria;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.group;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.names;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.recording;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingFlagsSet;
import com.dorlatro.client.db.search.RecordingIntegerAttributeCriterion;
import com.dorlatro.client.db.search.RecordingLongAttributeCriterion;
import com.dorlatro.client.exception.ServiceException;
import com.dorlatro.client.recorder.ssh.RecorderScpTestServer;
import com.dorlatro.db.DBCodec;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.file.TrcTestFiles;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.Page;

/**
 * ArchiveService on DISC, USB, network and folder archives built here, each holding a.trc (r1,
 * channel 1), b.trc (r1, channel 2) and c.trc (r2, channel 1), one hour apart, as TRC files with
 * their rows.
 */
class ArchiveServiceTest
{
	@TempDir
	Path tmp;

	/**
	 * Channel 1 matches a and c but not b.
	 */
	private static final RecordingCriteria CHANNEL_1 = criteria(
			group(null, new RecordingIntegerAttributeCriterion(RecordingAttribute.CHANNEL, ComparatorType.IS, 1)));

	/** A recording (see ArchiveSqliteDBTest.recording) whose file is a short TRC. */
	private static RecordingDTO trc(Path baseDir, String recorderId, String name, int channel, long start) throws Exception
	{
		RecordingDTO dto = recording(baseDir, recorderId, name, channel, start, 5000, "100", null);
		// The DTO's file name is filled with a real TRC file, so the service can read and rewrite
		// its header.
		TrcTestFiles.writeV3Tone(Paths.get(dto.fileName), TrcTestFiles.ALAW, 100);
		return dto;
	}

	/**
	 * The service of an archive of the type with a, b and c, its base dir ending with a separator
	 * as ArchiveDetector gives it: DISC with archDB, USB with trvr-archive/archDB, network with
	 * arch0/archDB (a, b) and arch1/archDB (c), folder with an H2 ArchiveDB.
	 */
	private ArchiveService archive(ArchiveType type) throws Exception
	{
		Path dir = Files.createDirectories(tmp.resolve(type.name()));
		RecordingDB db = null;
		Path dbDir = null;
		// The loop runs i = 0, 1, 2 for a, b and c: recorder r1 for a and b, r2 for c; channel 2
		// for b only; start at T0 + i hours.
		for (int i = 0; i < 3; i++)
		{
			// For NETWORK, i / 2 gives arch0 for i = 0 and 1 and arch1 for i = 2, so a and b share
			// one database and c has its own.
			Path base = type == ArchiveType.USB ? dir.resolve(ArchiveConstants.USB_ARCHIVE_DIR)
					: type == ArchiveType.NETWORK ? dir.resolve("arch" + i / 2) : dir;
			// A new database is opened only when the base dir changes, so NETWORK gets two
			// databases and every other type gets one.
			if (!base.equals(dbDir))
			{
				if (db != null)
					db.close();
				dbDir = Files.createDirectories(base);
				db = type == ArchiveType.FOLDER ? new ArchiveH2DB(base.toFile()) : new ArchiveSqliteDB(archDB(base));
				db.open();
			}
			db.insert(trc(base, i < 2 ? "r1" : "r2", "abc".charAt(i) + ".trc", i == 1 ? 2 : 1, T0 + i * HOUR));
		}
		// The last open database is closed before the service opens the archive itself.
		db.close();
		// The separator is appended to match the base dir form that ArchiveDetector hands out.
		return new ArchiveService(new ArchiveDTO(type, type.name(), dir.toString() + File.separator));
	}

	@ParameterizedTest
	@EnumSource(names = { "DISC", "USB", "NETWORK", "FOLDER" })
	void countsListsPagesAndRefreshes(ArchiveType type) throws Exception
	{
		ArchiveService service = archive(type);
		assertEquals(3, service.getCount(null, null));
		assertEquals(2, service.getCount(CHANNEL_1, null));
		assertEquals(Arrays.asList("c.trc", "b.trc", "a.trc"), names(service.get(null, null)));
		assertEquals(Arrays.asList("c.trc", "a.trc"), names(service.get(null, CHANNEL_1)));

		// a page past the end gives the last one
		Page<RecordingDTO> page = service.getPage(3, 2, null, null);
		// Three items at two per page make two pages. Page 3 asked for lies past the end, so page
		// 2 comes back holding only a.
		assertEquals(Arrays.asList("a.trc"), names(page.getPageItems()));
		assertEquals(Arrays.asList(3L, 2L, 2L), Arrays.asList(page.getItemsAvailable(), page.getPagesAvailable(), page.getPageNumber()));

		// Page 1 of size 2 holds c and b, and b is element 1.
		page = service.getPage(1, 2, null, null);
		RecordingDTO b = page.getPageItems().get(1);
		service.delete(Arrays.asList(b));
		assertFalse(Files.exists(Paths.get(b.fileName)));
		// refresh keeps to the page's own items: b is dropped rather than a pulled up from the
		// next page, and the available count falls to 2.
		page = service.refresh(page);
		assertEquals(Arrays.asList("c.trc"), names(page.getPageItems()));
		assertEquals(2, page.getItemsAvailable());
	}

	@ParameterizedTest
	@EnumSource(names = { "DISC", "USB", "NETWORK", "FOLDER" })
	void annotatesFlagsAndDeletesWithTheirFiles(ArchiveType type) throws Exception
	{
		ArchiveService service = archive(type);
		// subList(1, 2) is b alone in the c, b, a order.
		List<RecordingDTO> b = service.get(null, null).subList(1, 2);
		service.annotate(b, "it's <b>");
		RecordingFlagsSet rfs = new RecordingFlagsSet();
		rfs.setTagged(true);
		rfs.setLocked(true);
		service.flag(b, rfs);
		// The criteria calls come after the list calls and cover a and c only, so b keeps its own
		// notes and its tagged and locked flags.
		service.annotate(CHANNEL_1, null, "one & only");
		rfs = new RecordingFlagsSet();
		rfs.setArchived(true);
		service.flag(CHANNEL_1, null, rfs);

		List<RecordingDTO> all = service.get(null, null);
		for (RecordingDTO dto : all)
		{
			boolean one = dto.channelNo == 1;
			TrcHeaderInfo hi = TrcFileUtility.getHeaderInfo(dto.fileName);
			assertEquals(one ? "one & only" : "it's <b>", dto.notes);
			// The TRC header holds the notes in their DBCodec-encoded form.
			assertEquals(DBCodec.encode(dto.notes), hi.getNotes());
			// The expected order is tagged, archived, locked: false, true, false on channel 1 (a,
			// c), and the reverse for b.
			assertEquals(Arrays.asList(!one, one, !one), Arrays.asList(dto.tagged, dto.archived, dto.locked));
			assertEquals(Arrays.asList(!one, one, !one), Arrays.asList(hi.isTagged(), hi.isArchived(), hi.isLocked()));
		}

		// c's recorder directory goes with its file; locked b stays
		service.delete(null, null);
		// Deleting with null criteria removes every recording except the locked b.
		assertEquals(Arrays.asList("b.trc"), names(service.get(null, null)));
		// all.get(0) is c, the only recording of r2, so its recorder directory is removed along
		// with the file; all.get(2) is a, whose file is gone.
		assertFalse(Files.exists(Paths.get(all.get(0).fileName).getParent()));
		assertFalse(Files.exists(Paths.get(all.get(2).fileName)));
	}

	/** A network archive takes no recordings: the files copied are deleted again. */
	@ParameterizedTest
	@EnumSource(names = { "DISC", "USB", "NETWORK", "FOLDER" })
	void addsRecordingsWithTheirFilesAlsoFromARecorder(ArchiveType type) throws Exception
	{
		ArchiveService service = archive(type);
		// d comes from a plain local directory outside the archive.
		RecordingDTO local = trc(tmp.resolve("src"), "r3", "d.trc", 4, T0 + 3 * HOUR);
		Path root = tmp.resolve("recorder");
		// e lies under var/calls/2024 below the SCP server's root, so the recorder id argument
		// here only forms that path.
		RecordingDTO remote = trc(root.resolve("var/calls"), "2024", "e.trc", 5, T0 + 4 * HOUR);
		remote.recorderId = "r4"; // its path on the recorder does not begin with it
		byte[] remoteBytes = Files.readAllBytes(Paths.get(remote.fileName));

		SshServer sshd = RecorderScpTestServer.start(root);
		try
		{
			// The base dir and file name are rewritten into scp URLs on the test server's port, so
			// the service must fetch e over SCP.
			remote.baseDir = "scp://127.0.0.1:" + sshd.getPort();
			remote.fileName = remote.baseDir + "/var/calls/2024/e.trc";
			if (type == ArchiveType.NETWORK)
			{
				assertThrows(ServiceException.class, () -> service.add(Arrays.asList(local, remote)));
				// For NETWORK the add fails, and afterwards the archive dir still lists exactly
				// the two entries archive() created.
				assertEquals(2, tmp.resolve(type.name()).toFile().list().length); // arch0, arch1
				return;
			}
			service.add(Arrays.asList(local, remote));
			service.add(Arrays.asList(local)); // already there
			List<RecordingDTO> all = service.get(null, null);
			// e (T0 + 4 h) and d (T0 + 3 h) now lead the newest-first list.
			assertEquals(Arrays.asList("e.trc", "d.trc", "c.trc", "b.trc", "a.trc"), names(all));
			// The copied files must match byte for byte: e against the bytes read before its
			// fields were rewritten, and d against its local source.
			assertArrayEquals(remoteBytes, Files.readAllBytes(Paths.get(all.get(0).fileName)));
			assertArrayEquals(Files.readAllBytes(Paths.get(local.fileName)), Files.readAllBytes(Paths.get(all.get(1).fileName)));
		}
		finally
		{
			RecorderScpTestServer.stop(sshd);
		}
	}

	/** Two recordings of channel 1 read from a folder archive go into a DISC one with their start. */
	@Test
	void addsRecordingsOfAFolderArchiveToADiscArchive() throws Exception
	{
		// Reading channel 1 from a fresh folder archive gives c and a.
		List<RecordingDTO> fromFolder = archive(ArchiveType.FOLDER).get(null, CHANNEL_1);
		Path disc = tmp.resolve("copy");
		// archDB is called for the copy directory before the service uses it, as archive() does
		// for its DISC base.
		archDB(disc);
		ArchiveService service = new ArchiveService(new ArchiveDTO(ArchiveType.DISC, "copy", disc.toString() + File.separator));
		service.add(fromFolder);
		RecordingCriteria startAt = criteria(group(null,
				new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.IS, T0 + 2 * HOUR)));
		// START_AT IS T0 + 2 h finds only c, so each recording keeps its start when it moves
		// between archive types.
		assertEquals(Arrays.asList("c.trc"), names(service.get(startAt, null)));
		assertEquals(2, service.getCount(null, null));
	}
}

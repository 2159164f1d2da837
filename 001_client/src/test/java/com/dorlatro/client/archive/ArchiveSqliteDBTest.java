/*
 * Tests the SQLite archive databases end to end. Each test builds an archDB with the doctor's
 * schema in a temporary directory, inserts RecordingDTOs that point at real 10-byte files, then
 * searches, counts, annotates, flags and deletes through the RecordingDB interface. assertSearches
 * holds one set of expectations over four recordings. It runs against a single ArchiveSqliteDB and
 * against an ArchiveSqliteDBSet that spreads the same recordings over two archDB files, so both
 * must return the same rows in the same newest-first order. A database file is closed before
 * another object opens it again.
 */
package com.dorlatro.client.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.client.context.archive.doctor.ArchiveSqliteDBHelper;
import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.db.search.RecordingBitSetAttributeCriterion;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingCriteriaUtility;
import com.dorlatro.client.db.search.RecordingCriterionGroup;
import com.dorlatro.client.db.search.RecordingFlagsSet;
import com.dorlatro.client.db.search.RecordingIntegerAttributeCriterion;
import com.dorlatro.client.db.search.RecordingLongAttributeCriterion;
import com.dorlatro.client.db.search.RecordingStringAttributeCriterion;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;
import com.dorlatro.search.Joinable;

/**
 * DISC/USB and network archives: archDB files (SQLite 3) built here, recordings as plain files.
 */
class ArchiveSqliteDBTest
{
	/** 2021-03-01 10:00:00 UTC. */
	static final long T0 = 1614592800000L;
	/**
	 * Milliseconds in one hour; recordings start whole hours apart from T0, so their newest-first
	 * order is fixed.
	 */
	static final long HOUR = 3600000L;

	@TempDir
	Path tmp;

	/**
	 * A recording, as another archive or an event gives it, of a file (created, 10 bytes) under
	 * baseDir/recorderId; UTC and local times alike.
	 */
	static RecordingDTO recording(Path baseDir, String recorderId, String name, int channel, long start, long duration,
			String fromNumber, String notes) throws Exception
	{
		// The file lives under baseDir/recorderId, so each recorder gets its own subdirectory;
		// createDirectories does nothing if the directory already exists.
		Path file = Files.createDirectories(baseDir.resolve(recorderId)).resolve(name);
		// Ten zero bytes: the archive reports them as fileSize, checked as 10 later, and names()
		// needs the file to exist.
		Files.write(file, new byte[10]);
		RecordingDTO dto = new RecordingDTO();
		dto.db = "elsewhere";
		dto.baseDir = baseDir.toFile().getAbsolutePath();
		dto.fileName = file.toFile().getAbsolutePath();
		dto.recorderId = recorderId;
		dto.channelNo = channel;
		dto.startDateTime = start;
		dto.duration = duration;
		dto.fromNumber = fromNumber;
		dto.notes = notes;
		// Both formatters are pinned to UTC, so the strings do not depend on the JVM's default
		// zone; for start = T0 + HOUR the time string is 11:00:00.
		SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		dto.startDateUtc = dto.startDateLocal = date.format(new Date(start));
		dto.startTimeUtc = dto.startTimeLocal = time.format(new Date(start));
		return dto;
	}

	/** An empty archDB in dir, with the schema the Archive Doctor creates. */
	static File archDB(Path dir) throws Exception
	{
		// Files.createFile throws if the file already exists, so call this only once per
		// directory; the parent directories are created first.
		File dbFile = Files.createFile(Files.createDirectories(dir).resolve(ArchiveConstants.DISC_ARCHIVE_DB_FILE)).toFile();
		// The schema is created and the helper closed before returning, so the archive class can
		// open the file on its own afterwards.
		ArchiveSqliteDBHelper helper = new ArchiveSqliteDBHelper(dbFile);
		helper.open();
		helper.createSchema();
		helper.close();
		return dbFile;
	}

	/**
	 * Groups keep the order given; the first group passes a null conjunction, and later groups
	 * carry the conjunction that joins them to the groups before.
	 */
	static RecordingCriteria criteria(RecordingCriterionGroup... groups)
	{
		RecordingCriteria rc = new RecordingCriteria();
		rc.getCriterionGroupList().addAll(Arrays.asList(groups));
		return rc;
	}

	static RecordingCriterionGroup group(ConjunctionType conjunction, Joinable... criteria)
	{
		RecordingCriterionGroup rcg = new RecordingCriterionGroup(conjunction);
		rcg.getCriterionList().addAll(Arrays.asList(criteria));
		return rcg;
	}

	/**
	 * Maps results to bare file names in result order, and fails if a result's fileName does not
	 * name an existing file, so every found record must carry a usable path.
	 */
	static List<String> names(List<RecordingDTO> dtoList)
	{
		List<String> names = new ArrayList<String>();
		for (RecordingDTO dto : dtoList)
		{
			assertTrue(new File(dto.fileName).isFile(), dto.fileName);
			names.add(new File(dto.fileName).getName());
		}
		return names;
	}

	/**
	 * The searches both kinds of SQLite archive share; a.trc (tagged, notes with a quote), b.trc,
	 * c.trc and d.trc start one hour apart in this order.
	 */
	static void assertSearches(RecordingDB db) throws Exception
	{
		RecordingCriteria all = RecordingCriteriaUtility.getMatchAllRecordingCriteria();
		assertEquals(4, db.getCount(all, null));
		// Match-all results come newest first, from d.trc down to a.trc.
		assertEquals(Arrays.asList("d.trc", "c.trc", "b.trc", "a.trc"), names(db.find(all, null)));
		// find(1, 2, ...) skips one row and takes two: from d, c, b, a that leaves c and b.
		assertEquals(Arrays.asList("c.trc", "b.trc"), names(db.find(1, 2, all, null)));

		// (after T0 + 30 min AND channel 1) OR (over a minute AND from number 2%)
		RecordingCriteria rc = criteria(
				group(null,
						new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.AFTER, T0 + HOUR / 2),
						new RecordingIntegerAttributeCriterion(ConjunctionType.AND, RecordingAttribute.CHANNEL, ComparatorType.IS, 1)),
				group(ConjunctionType.OR,
						new RecordingLongAttributeCriterion(RecordingAttribute.DURATION, ComparatorType.MORE, 60000L),
						new RecordingStringAttributeCriterion(ConjunctionType.AND, RecordingAttribute.FROM_NUMBER, ComparatorType.PATTERN, "2%")));
		// Trace: the first group holds only c.trc (channel 1 and two hours after T0; a.trc is
		// channel 1 but starts at T0). The second holds only b.trc (65000 ms, from 200). The OR
		// gives c and b.
		assertEquals(Arrays.asList("c.trc", "b.trc"), names(db.find(rc, null)));
		assertEquals(2, db.getCount(rc, null));

		// The pattern holds a single quote and a '<', which must reach the query as literal text;
		// only a.trc's notes contain it.
		RecordingCriteria notes = criteria(group(null,
				new RecordingStringAttributeCriterion(RecordingAttribute.NOTES, ComparatorType.PATTERN, "%O'Neil <%")));
		assertEquals(Arrays.asList("a.trc"), names(db.find(notes, null)));
		// The notes come back exactly as inserted, quote and angle brackets included.
		assertEquals("call O'Neil <urgent>", db.find(notes, null).get(0).notes);

		RecordingFlagsSet tagged = new RecordingFlagsSet();
		tagged.setTagged(true);
		RecordingCriteria flags = criteria(group(null,
				new RecordingBitSetAttributeCriterion(RecordingAttribute.FLAGS, ComparatorType.IS, tagged)));
		// IS with only the tag set matches the one tagged recording.
		assertEquals(Arrays.asList("a.trc"), names(db.find(flags, null)));
		// IS_NOT is the negation of IS
		RecordingCriteria notFlags = criteria(group(null,
				new RecordingBitSetAttributeCriterion(RecordingAttribute.FLAGS, ComparatorType.IS_NOT, tagged)));
		RecordingCriteria notStart = criteria(group(null,
				new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.IS_NOT, T0)));
		// Both negations leave the other three, because only a.trc is tagged and only a.trc starts
		// at T0.
		assertEquals(Arrays.asList("d.trc", "c.trc", "b.trc"), names(db.find(notFlags, null)));
		assertEquals(Arrays.asList("d.trc", "c.trc", "b.trc"), names(db.find(notStart, null)));
		// search and filter criteria together
		assertEquals(0, db.getCount(flags, rc));
	}

	@Test
	void discArchiveFindsInsertsAnnotatesFlagsAndDeletes() throws Exception
	{
		Path base = tmp.resolve("disc");
		File dbFile = archDB(base);
		ArchiveSqliteDB db = new ArchiveSqliteDB(dbFile);
		db.open();
		// a.trc is inserted alone and the other three through the list insert, so both forms of
		// insert are used.
		RecordingDTO a = recording(base, "r1", "a.trc", 1, T0, 5000, "100", "call O'Neil <urgent>");
		a.tagged = true;
		db.insert(a);
		db.insert(Arrays.asList(recording(base, "r1", "b.trc", 2, T0 + HOUR, 65000, "200", null),
				recording(base, "r1", "c.trc", 1, T0 + 2 * HOUR, 12000, "101", null),
				recording(base, "r2", "d.trc", 3, T0 + 3 * HOUR, 3000, "300", null)));

		assertSearches(db);
		// Index 1 of the newest-first list is c.trc.
		RecordingDTO c = db.find(RecordingCriteriaUtility.getMatchAllRecordingCriteria(), null).get(1);
		// The size comes from the 10-byte file written by recording().
		assertEquals(10, c.fileSize);
		assertTrue(db.exists(c));

		db.annotate(Arrays.asList(c), "it's done");
		RecordingFlagsSet rfs = new RecordingFlagsSet();
		rfs.setArchived(true);
		rfs.setLocked(true);
		db.flag(Arrays.asList(c), rfs);
		// refresh reloads the record from the database before the asserts read notes and flags.
		c = db.refresh(c);
		assertEquals("it's done", c.notes);
		// c.trc was never tagged, and it stays untagged after archived and locked are set.
		assertTrue(c.archived && c.locked && !c.tagged);

		db.delete(c);
		// Null criteria count every row: four inserted, one deleted.
		assertEquals(3, db.getCount(null, null));

		// a file name with a quote and an ampersand is kept as it is
		RecordingDTO e = recording(base, "r1", "O'Neil & co.trc", 4, T0 + 4 * HOUR, 1000, "400", null);
		db.insert(e);
		assertTrue(db.exists(e));
		// This recording starts four hours after T0, later than any other, so it is the first and
		// only row of find(0, 1, ...).
		assertEquals(Arrays.asList("O'Neil & co.trc"), names(db.find(0, 1, null, null)));
		db.close();
	}

	/** Flagging by a criterion the flags change, over more rows than the 100 of a page, reaches every row. */
	@Test
	void flagByCriteriaReachesEveryPage() throws Exception
	{
		Path base = tmp.resolve("pages");
		File dbFile = archDB(base);
		// The helper closes the single database before the set opens the same file.
		assertFlagByCriteriaReachesEveryPage(new ArchiveSqliteDB(dbFile), base);

		// The empty flags set matches untagged rows; the helper tagged all 150 through this same
		// criterion.
		RecordingCriteria untaggedRc = flagsCriteria(new RecordingFlagsSet());
		RecordingCriteria taggedRc = flagsCriteria(taggedFlags());
		ArchiveSqliteDBSet set = new ArchiveSqliteDBSet(Arrays.asList(dbFile));
		set.open();
		// Clearing the tag by the tagged criterion makes each changed row leave that criterion;
		// afterwards all 150 must count as untagged again.
		set.flag(taggedRc, null, new RecordingFlagsSet());
		assertEquals(150, set.getCount(untaggedRc, null));
		set.close();
	}

	/** Inserts 150 untagged recordings, tags them by a criterion the tag changes, and counts them tagged. */
	static void assertFlagByCriteriaReachesEveryPage(RecordingDB db, Path base) throws Exception
	{
		db.open();
		List<RecordingDTO> dtoList = new ArrayList<RecordingDTO>();
		// 150 recordings one hour apart, 0.trc to 149.trc, more than one 100-row page.
		for (int i = 0; i < 150; i++)
			dtoList.add(recording(base, "r1", i + ".trc", 1, T0 + i * HOUR, 5000, "100", null));
		db.insert(dtoList);
		// Each row tagged stops matching the untagged criterion, so the matching rows shrink while
		// flagging runs; the count shows that every row was reached.
		db.flag(flagsCriteria(new RecordingFlagsSet()), null, taggedFlags());
		assertEquals(150, db.getCount(flagsCriteria(taggedFlags()), null));
		db.close();
	}

	static RecordingFlagsSet taggedFlags()
	{
		RecordingFlagsSet tagged = new RecordingFlagsSet();
		tagged.setTagged(true);
		return tagged;
	}

	static RecordingCriteria flagsCriteria(RecordingFlagsSet flags)
	{
		return criteria(group(null, new RecordingBitSetAttributeCriterion(RecordingAttribute.FLAGS, ComparatorType.IS, flags)));
	}

	@Test
	void networkArchiveSearchesAllItsArchDBs() throws Exception
	{
		Path net = tmp.resolve("net");
		List<File> dbFiles = new ArrayList<File>();
		String[] names = { "a.trc", "b.trc", "c.trc", "d.trc" };
		String[] fromNumbers = { "100", "200", "101", "300" };
		long[] durations = { 5000, 65000, 12000, 3000 };
		// Recordings alternate between arch0 and arch1 (a and c in arch0, b and d in arch1), so
		// the set must merge both files to give d, c, b, a.
		for (int i = 0; i < 4; i++)
		{
			Path base = net.resolve("arch" + (i % 2));
			// Each directory's archDB is made on its first visit only, because archDB fails on an
			// existing file.
			if (i < 2)
				dbFiles.add(archDB(base));
			ArchiveSqliteDB db = new ArchiveSqliteDB(dbFiles.get(i % 2));
			db.open();
			// Channels are 1, 2, 1 and 4: c.trc keeps channel 1 as in the disc test, and no
			// criterion in assertSearches matches d.trc's channel.
			RecordingDTO dto = recording(base, "r1", names[i], i == 2 ? 1 : i + 1, T0 + i * HOUR, durations[i], fromNumbers[i],
					i == 0 ? "call O'Neil <urgent>" : null);
			dto.tagged = (i == 0);
			db.insert(dto);
			db.close();
		}

		ArchiveSqliteDBSet set = new ArchiveSqliteDBSet(dbFiles);
		set.open();
		assertSearches(set);
		set.close();
	}
}

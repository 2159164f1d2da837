/*
 * Exercises ArchiveH2DB, first embedded in a folder archive's base dir and then through an H2 TCP
 * server started in a child JVM. Both go through insertFindAndDelete: insert, count, ordering,
 * paging, a two-group criteria search, then delete. The embedded test then checks bit-set flag
 * criteria, IS_NOT, and annotating and flagging by criteria. The paging case reuses the shared
 * SQLite test helper.
 */
package com.dorlatro.client.archive;

import static com.dorlatro.client.archive.ArchiveSqliteDBTest.HOUR;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.T0;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.assertFlagByCriteriaReachesEveryPage;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.criteria;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.group;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.names;
import static com.dorlatro.client.archive.ArchiveSqliteDBTest.recording;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.h2.tools.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.db.search.RecordingBitSetAttributeCriterion;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingFlagsSet;
import com.dorlatro.client.db.search.RecordingIntegerAttributeCriterion;
import com.dorlatro.client.db.search.RecordingLongAttributeCriterion;
import com.dorlatro.client.db.search.RecordingStringAttributeCriterion;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;

/**
 * Folder archives: an H2 ArchiveDB through OpenJPA, embedded and on an H2 server on this machine.
 */
class ArchiveH2DBTest
{
	@TempDir
	Path tmp;

	/** Inserts a, b, c (one hour apart, c tagged) and runs the searches, then deletes b. */
	private void insertFindAndDelete(ArchiveH2DB db, Path base) throws Exception
	{
		db.open();
		// The notes hold a quote and angle brackets, so the PATTERN search below and the round
		// trip of notes check that such characters survive.
		db.insert(recording(base, "r1", "a.trc", 1, T0, 5000, "100", "call O'Neil <urgent>"));
		RecordingDTO c = recording(base, "r1", "c.trc", 1, T0 + 2 * HOUR, 12000, "101", null);
		c.tagged = true;
		// b and c go in through the list form of insert in one call, and a through the single
		// form.
		db.insert(Arrays.asList(recording(base, "r2", "b.trc", 2, T0 + HOUR, 65000, "200", null), c));

		// Null criteria count every row.
		assertEquals(3, db.getCount(null, null));
		List<RecordingDTO> all = db.find(null, null);
		// find orders newest start first, so c (T0 + 2 h), b (T0 + 1 h), a (T0) comes back.
		assertEquals(Arrays.asList("c.trc", "b.trc", "a.trc"), names(all));
		assertEquals(10, all.get(0).fileSize);
		assertTrue(db.exists(c)); // by its file name
		// With arguments 1 and 1, the single row returned is b, the second in newest-first order.
		assertEquals(Arrays.asList("b.trc"), names(db.find(1, 1, null, null)));

		// (after T0 + 30 min AND channel 1) OR (notes match)
		RecordingCriteria rc = criteria(
				group(null,
						new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.AFTER, T0 + HOUR / 2),
						new RecordingIntegerAttributeCriterion(ConjunctionType.AND, RecordingAttribute.CHANNEL, ComparatorType.IS, 1)),
				group(ConjunctionType.OR,
						new RecordingStringAttributeCriterion(RecordingAttribute.NOTES, ComparatorType.PATTERN, "%O'Neil <%")));
		// Traced: the first group keeps c, since it is after T0 + 30 min and on channel 1; b is on
		// channel 2 and a starts at T0. The OR group adds a by its notes. So the result is c, a,
		// in newest-first order.
		assertEquals(Arrays.asList("c.trc", "a.trc"), names(db.find(rc, null)));
		assertEquals(2, db.getCount(rc, null));
		// Element 1 of that result is a, whose notes come back exactly as inserted.
		assertEquals("call O'Neil <urgent>", db.find(rc, null).get(1).notes);

		// b is taken from the earlier full list, index 1 in the c, b, a order, and is deleted
		// through that object.
		RecordingDTO b = all.get(1);
		db.delete(b);
		assertEquals(2, db.getCount(null, null));
		db.close();
	}

	@Test
	void folderArchiveStoresFindsAnnotatesFlagsAndDeletes() throws Exception
	{
		Path base = Files.createDirectories(tmp.resolve("folder"));
		ArchiveH2DB db = new ArchiveH2DB(base.toFile());
		insertFindAndDelete(db, base);
		// The embedded database creates its file in the archive's base dir.
		assertTrue(Files.exists(base.resolve(ArchiveConstants.FOLDER_ARCHIVE_DB_FILE)));

		db.open();
		RecordingFlagsSet tagged = new RecordingFlagsSet();
		tagged.setTagged(true);
		// After b's deletion only a and c are left, and c is the only tagged one.
		RecordingCriteria flags = criteria(group(null,
				new RecordingBitSetAttributeCriterion(RecordingAttribute.FLAGS, ComparatorType.IS, tagged)));
		assertEquals(Arrays.asList("c.trc"), names(db.find(flags, null)));
		// IS_NOT is the negation of IS
		assertEquals(Arrays.asList("a.trc"), names(db.find(criteria(group(null,
				new RecordingBitSetAttributeCriterion(RecordingAttribute.FLAGS, ComparatorType.IS_NOT, tagged))), null)));
		// START_AT IS_NOT T0 excludes a, which starts exactly at T0, and leaves c.
		assertEquals(Arrays.asList("c.trc"), names(db.find(criteria(group(null,
				new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.IS_NOT, T0))), null)));

		db.annotate(flags, null, "it's done");
		RecordingFlagsSet rfs = new RecordingFlagsSet();
		rfs.setArchived(true);
		rfs.setLocked(true);
		// After flagging, c is archived and locked but no longer tagged, so flag replaces the
		// whole flag set rather than adding to it.
		db.flag(flags, null, rfs);
		// Index 0 is c, the newest.
		RecordingDTO c = db.find(null, null).get(0);
		assertEquals("it's done", c.notes);
		assertTrue(c.archived && c.locked && !c.tagged);
		db.close();
	}

	/** Flagging by a criterion the flags change, over more rows than the 100 of a page, reaches every row. */
	@Test
	void flagByCriteriaReachesEveryPage() throws Exception
	{
		Path base = Files.createDirectories(tmp.resolve("pages"));
		assertFlagByCriteriaReachesEveryPage(new ArchiveH2DB(base.toFile()), base);
	}

	/**
	 * H2 reads its bind address once per JVM, so the server runs in its own JVM, bound to
	 * 127.0.0.1 only.
	 */
	@Test
	void megaArchiveWorksThroughAnH2Server() throws Exception
	{
		Path base = Files.createDirectories(tmp.resolve("mega"));
		// A free port is found by binding an ephemeral loopback socket. The socket is closed at
		// once so the child server can bind the same port.
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = s.getLocalPort();
		}
		// The server JVM uses the running JVM's java binary and the jar that holds H2's Server
		// class as its classpath.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		String h2Jar = Paths.get(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// Stderr is merged into stdout, so the first line read below is the server's first output,
		// whichever stream it used.
		Process server = new ProcessBuilder(java, "-Dh2.bindAddress=127.0.0.1", "-cp", h2Jar, Server.class.getName(), "-tcp",
				"-tcpPort", String.valueOf(port), "-ifNotExists", "-baseDir", tmp.resolve("server").toString())
				.redirectErrorStream(true).start();
		try
		{
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// readLine blocks until the server prints, so the test goes on only once a line
			// containing running has appeared.
			String line = out.readLine();
			assertTrue(line != null && line.contains("running"), line);
			// This constructor form takes the database name, user, password and host:port of the
			// server instead of opening the embedded file.
			ArchiveH2DB db = new ArchiveH2DB(base.toFile(), "./ArchiveDB", "trvr", "secret", "127.0.0.1:" + port);
			insertFindAndDelete(db, base);
		}
		finally
		{
			// The child JVM is destroyed and given up to 10 s to exit, so it does not outlive the
			// test.
			server.destroy();
			server.waitFor(10, TimeUnit.SECONDS);
		}
	}
}

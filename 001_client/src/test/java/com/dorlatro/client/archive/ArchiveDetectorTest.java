/*
 * Runs ArchiveDetector against definition directories given through system properties, with a
 * listener that turns each detection and removal into a text line on a blocking queue. The first
 * test defines a public folder and a mega archive, then removes them, and checks the event lines
 * in order. The second test checks that stop ends the manager threads that start created.
 */
package com.dorlatro.client.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.security.PasswordUtility;

class ArchiveDetectorTest
{
	/**
	 * The first three entries are the definition directory properties, indexed 0 to 2; the fourth,
	 * index 3, is the poll interval. The tests address them by these indices.
	 */
	private static final String[] PROPERTIES = { "dir.network.shares", "dir.public.folders", "dir.mega.archives",
			ArchiveDefinitionManager.POLL_INTERVAL_PROPERTY };

	@TempDir
	Path tmp;

	@AfterEach
	void clearProperties()
	{
		// System properties belong to the whole JVM, so clearing them keeps one test's directories
		// and interval from leaking into the next.
		for (String p : PROPERTIES)
			System.clearProperty(p);
	}

	/** Writes a definition file whole (moved in, so the managers never read half a file). */
	private static Path define(Path dir, String name, String... keyValues) throws Exception
	{
		Properties props = new Properties();
		for (int i = 0; i < keyValues.length; i += 2)
			props.setProperty(keyValues[i], keyValues[i + 1]);
		// The properties are written to a .part file and then moved with ATOMIC_MOVE, so a polling
		// manager sees either no .properties file or a complete one.
		Path part = dir.resolve(name + ".part");
		try (OutputStream out = Files.newOutputStream(part))
		{
			props.store(out, null);
		}
		return Files.move(part, dir.resolve(name + ".properties"), StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	void publicFolderAndMegaArchivesAreDetectedAndRemoved() throws Exception
	{
		// The definition directories are defs0, defs1 and defs2. The folder definition goes into
		// defs1 (public folders) and the mega definition into defs2; the poll interval is set to
		// 100.
		for (int i = 0; i < 3; i++)
			System.setProperty(PROPERTIES[i], Files.createDirectories(tmp.resolve("defs" + i)).toString());
		System.setProperty(PROPERTIES[3], "100");
		Path folder = Files.createDirectories(tmp.resolve("folder"));
		// The folder holds the folder-archive DB file that a folder archive is expected to
		// contain.
		Files.createFile(folder.resolve(ArchiveConstants.FOLDER_ARCHIVE_DB_FILE));
		Path folderDef = define(tmp.resolve("defs1"), "office", "description", "Office", "baseDir", folder.toString());

		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		ArchiveDetector detector = new ArchiveDetector();
		detector.addListener(new ArchiveDetectorListener()
		{
			@Override
			public void onArchiveDetected(ArchiveDTO a)
			{
				// The event line joins type, description, base dir, server and password. A public
				// folder has no database, so its server and password print as null.
				events.add("+" + a.type + " " + a.description + " " + a.baseDir + " " + a.dbServer + " " + a.dbPassword);
			}

			@Override
			public void onArchiveRemoved(ArchiveDTO a)
			{
				events.add("-" + a.type + " " + a.baseDir);
			}
		});
		detector.start();
		try
		{
			// defined before start()
			assertEquals("+FOLDER Office " + folder + " null null", events.poll(10, TimeUnit.SECONDS));

			Path mega = Files.createDirectories(tmp.resolve("mega"));
			define(tmp.resolve("defs2"), "mega", "description", "Mega", "baseDir", mega.toString(), "dbHost",
					"127.0.0.1", "dbPort", "9123", "dbName", "arch", "dbUserName", "sa", "dbPassword",
					PasswordUtility.encrypt("secret"));
			// The server is expected as host:port from the dbHost and dbPort keys, and the
			// password in its decrypted form, although the definition stored it encrypted.
			assertEquals("+MEGA Mega " + mega + " 127.0.0.1:9123 secret", events.poll(10, TimeUnit.SECONDS));

			// Deleting the definition file removes the folder archive. For the mega archive,
			// deleting its base directory while the definition stays is enough.
			Files.delete(folderDef);
			assertEquals("-FOLDER " + folder, events.poll(10, TimeUnit.SECONDS));
			Files.delete(mega);
			assertEquals("-MEGA " + mega, events.poll(10, TimeUnit.SECONDS));
		}
		finally
		{
			detector.stop();
		}
		// After stop no further event may arrive; poll returns null once 300 ms pass with nothing
		// queued.
		assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
	}

	/** stop() ends the managers that start() made, though the detection flags changed since. */
	@Test
	void stopEndsTheManagersThatStartMade() throws Exception
	{
		// All three properties point at the same temp directory, since this test only looks at the
		// thread lifecycle.
		for (int i = 0; i < 3; i++)
			System.setProperty(PROPERTIES[i], tmp.toString());
		ArchiveDetector detector = new ArchiveDetector();
		// The flags are changed between start and stop. If stop worked from the current flags, it
		// would skip the public folder manager that start created.
		detector.setDetectArchives(false);
		detector.start();
		detector.setDetectArchives(true);
		detector.setDetectFolders(false);
		detector.stop();
		// Every live thread named PublicFolderManager is given 5 s to end and must then be dead.
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getName().equals("PublicFolderManager"))
			{
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
	}
}

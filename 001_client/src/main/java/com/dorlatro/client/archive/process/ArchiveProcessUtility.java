/*
 * Writes two Windows batch scripts to temporary files when the class loads, then runs them as
 * child processes through ProcessUtility. One script lists the files with a given name under a
 * directory tree, and the other converts a version 2 SQLite database to version 3 through a SQL
 * dump. findNetArchives runs the search with ArchiveConstants.NET_ARCHIVE_DB_FILE, lets
 * FindNetArchiveCommandParser collect the output lines and counts the matches per grandparent
 * directory. sqlite2to3 converts into a fresh temporary file, and isV3DBFile compares a file's
 * first bytes with the version 3 header. If a script could not be written, its path stays null and
 * the operation that uses it returns null.
 */
package com.dorlatro.client.archive.process;

import com.dorlatro.client.archive.ArchiveConstants;
import com.dorlatro.process.CommandParser;
import com.dorlatro.process.CommandProcessObject;
import com.dorlatro.process.ProcessObject;
import com.dorlatro.process.ProcessUtility;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveProcessUtility {
	
	/**
	 * Declared before the two script fields because static fields are set in the order they
	 * appear, and the create methods log through this logger while they run.
	 */
	private static Logger logger = LoggerFactory.getLogger(ArchiveProcessUtility.class);
	
	/**
	 * Set once during class initialization, so the getter and findNetArchives always see the same
	 * value: an absolute path, or null if writing the script failed.
	 */
	private static String findNetArchivesScript = createFindNetArchiveScript();
	
	private static String sqlite2to3Script = createSqlite2To3Script();
		
	/**
	 * Writes the script line by line into a new temporary .bat file that is deleted when the JVM
	 * exits. Returns the file's absolute path, or null if the file cannot be created or written.
	 */
	private static String createFindNetArchiveScript() {
		File scriptFile = null;
		try {
			scriptFile = File.createTempFile("scp", ".bat");
		} catch (IOException ioEx) {
			logger.error("Cannot create script files", ioEx);
			return null;
		}
		scriptFile.deleteOnExit();
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(scriptFile));
			bw.write("@echo OFF\n");
			bw.write("set OLDDIR=%CD%\n");			
			// Both the directory and the pattern are required. Without them the script exits with
			// no output.
			// %~1 drops the quotes Java puts around an argument with a space, so it is quoted once.
			bw.write("IF \"%~1\"==\"\" GOTO:EOF\n");
			bw.write("IF \"%~2\"==\"\" GOTO:EOF\n");
			// /d also switches drive, so a base path on another drive works. The old directory is
			// restored afterwards. A base path that cannot be entered fails the search.
			bw.write("chdir /d \"%~1\" || exit /b 1\n");
			// %2 is left unquoted so a wildcard in the pattern still works. /s searches
			// subdirectories and /b prints one full path per line, which is the format the parser
			// reads.
			bw.write("dir /s /b %2\n");	
			// Runs only when the search got this far, so a base path that cannot be entered exits
			// with status 1 before this line.
			bw.write("chdir /d %OLDDIR%\n");
			bw.write("exit /b 0\n");
			if ( logger.isDebugEnabled()) {
				logger.debug("Find NET archives script file: " + scriptFile.getAbsolutePath());
			}
		} catch ( IOException ioEx) {
			logger.error("Cannot create script files", ioEx);
			return null;
		} finally {
			try {
			if ( bw != null)
				bw.close();
			} catch ( IOException ioEx) {				
			}
		}
		return scriptFile.getAbsolutePath();
	}
	
	private static String createSqlite2To3Script() {
		File scriptFile = null;
		try {
			scriptFile = File.createTempFile("scp", ".bat");
		} catch (IOException ioEx) {
			logger.error("Cannot create script files", ioEx);
			return null;
		}
		scriptFile.deleteOnExit();
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(scriptFile));
			bw.write("@echo OFF\n");			
			bw.write("IF \"%~1\"==\"\" GOTO:EOF\n");
			bw.write("IF \"%~2\"==\"\" GOTO:EOF\n");
			// sqlite.exe and sqlite3.exe are resolved by the shell, so both must be reachable from
			// where the script runs. The dump goes through a file, so the script exits with the
			// status of whichever tool fails.
			bw.write("sqlite.exe \"%~1\" .dump > \"%~2.sql\" && sqlite3.exe \"%~2\" < \"%~2.sql\"\n");
			// The status is saved before the dump file is deleted, so the script reports the
			// result of the conversion and not of the cleanup.
			bw.write("set RC=%ERRORLEVEL%\n");
			bw.write("del \"%~2.sql\"\n");
			bw.write("exit /b %RC%\n");
			if ( logger.isDebugEnabled()) {
				logger.debug("SQLite V2 to V3 script file: " + scriptFile.getAbsolutePath());
			}
		} catch ( IOException ioEx) {
			logger.error("Cannot create script files", ioEx);
			return null;
		} finally {
			try {
			if ( bw != null)
				bw.close();
			} catch ( IOException ioEx) {				
			}
		}
		return scriptFile.getAbsolutePath();
	}
	
	public static String getFindNetArchiveScript() {
		return findNetArchivesScript;
	}
	
	public static String getSqlite2To3Script() {
		return sqlite2to3Script;
	}
	
	/**
	 * A file shorter than the header, or a single read that returns fewer bytes than the header
	 * length, counts as not version 3. An open or read error also returns false, after it is
	 * logged.
	 */
	public static boolean isV3DBFile(File dbFile) {
		// ASCII "SQLite format 3", the start of a version 3 database header
		byte[] v3HeaderBytes = { 0x53, 0x51, 0x4c, 0x69, 0x74, 0x65, 0x20, 0x66, 0x6f, 0x72, 0x6d, 0x61, 0x74, 0x20, 0x33 };
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(dbFile);
		} catch ( IOException ioEx) {
			logger.error("Cannot open SQLite DB file: " + dbFile, ioEx);
			return false;
		}
		final DataInputStream dis = new DataInputStream(fis);
		try {
			byte[] headerBytes = new byte[v3HeaderBytes.length];
			final int readCnt = dis.read(headerBytes);
			if ( readCnt != headerBytes.length)
				return false;
			for ( int idx = 0; idx < headerBytes.length; idx++) {
				if ( headerBytes[idx] != v3HeaderBytes[idx]) 
					return false;
			}
			return true;
			
		} catch ( IOException ioEx) {
			logger.error("Cannot read the header of SQLite DB file: " + dbFile, ioEx);
			return false;
		} finally {
			try {
				dis.close();
			} catch ( IOException ioEx) {
			}
		}
	}
	
	/**
	 * Returns null if the script is missing, the process did not run or it exited with a non-zero
	 * status. If no paths are found it returns an empty map; otherwise it maps each base directory
	 * to the number of archive files found under it.
	 */
	public static Map<String, Integer> findNetArchives(String basePath) {
		if ( findNetArchivesScript == null) {
			return null;
		}
		final String[] findCommand = { findNetArchivesScript, basePath, ArchiveConstants.NET_ARCHIVE_DB_FILE };
		FindNetArchiveCommandParser cp = new FindNetArchiveCommandParser();
		final ProcessObject po = ProcessUtility.executeProcess(findCommand, 0, cp);
		// A base path that the script cannot enter gives exit status 1, so it takes this branch
		// and the method returns null.
		if ( po.getRunStatus() == ProcessObject.NOT_RUN || po.getActualExitValue() != 0) {
			if ( po instanceof FindNetArchiveCommandProcessObject) {
				final FindNetArchiveCommandProcessObject napo = (FindNetArchiveCommandProcessObject) po;
				logger.error(napo.getErrorText().replace('\n', ' '));
			}
			return null;
		} else {
			final Map<String, Integer> baseDirMap = new HashMap<String, Integer>();
			final FindNetArchiveCommandProcessObject napo = (FindNetArchiveCommandProcessObject) po;
			final List<String> pathList = napo.getPathList();
			if ( pathList.size() <= 0) {
				if ( logger.isDebugEnabled()) {
					logger.debug("Found 0 Network Archives in " + basePath);	
				}				
				return baseDirMap;
			}
			for ( String path : pathList) {
				// strip the file name and its directory, keeping the trailing separator
				String baseDir = path.substring(0, path.lastIndexOf(File.separatorChar));
				// For example C:\a\b\c\x becomes C:\a\b\c after the first substring and C:\a\b\
				// after this one.
				baseDir = baseDir.substring(0, baseDir.lastIndexOf(File.separatorChar) + 1);
				if ( !baseDirMap.containsKey(baseDir)) {
					baseDirMap.put(baseDir, new Integer(1));
				} else {
					final Integer cnt = baseDirMap.get(baseDir);
					baseDirMap.put(baseDir, new Integer(cnt.intValue() + 1));					
				}
			}
			return baseDirMap;
		}
	}
	
	/**
	 * Returns the converted database only when the script exits with status 0. The file is marked
	 * for deletion at JVM exit, so the caller must use or copy it before the JVM ends.
	 */
	public static File sqlite2to3(File dbFile) {
		if ( sqlite2to3Script == null) {
			return null;
		}
		File v3DbFile = null;
		try {
			v3DbFile = File.createTempFile("sqlite", ".v3");
		} catch ( IOException ioEx) {
			logger.error("Cannot create temporary files", ioEx);
			return null;
		}
		v3DbFile.deleteOnExit();
		// The script writes the dump next to the target as the target's path plus .sql and deletes
		// it when it finishes.
		final String[] sqlite2to3Command = { sqlite2to3Script, dbFile.getAbsolutePath(), v3DbFile.getAbsolutePath() };
		CommandParser cp = new CommandParser();
		final ProcessObject po = ProcessUtility.executeProcess(sqlite2to3Command, 0, cp);
		if ( po.getRunStatus() == ProcessObject.NOT_RUN || po.getActualExitValue() != 0) {
			if ( po instanceof CommandProcessObject) {
				final CommandProcessObject napo = (CommandProcessObject) po;
				logger.error(napo.getErrorText().replace('\n', ' '));
			}
			return null;
		} else {
			return v3DbFile;
		}
	}
}

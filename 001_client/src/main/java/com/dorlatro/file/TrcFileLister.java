package com.dorlatro.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the TRC files (*.trc, any case) under a directory into a temporary list file of absolute
 * paths, one per line (in the default charset, as the callers' FileReader reads it), and counts
 * them.
 */
public class TrcFileLister
{
	private static Logger logger = LoggerFactory.getLogger(TrcFileLister.class);

	private Path startDir;

	private File listFile;

	private long fileCnt;

	public TrcFileLister()
	{
	}

	/**
	 * Lists the TRC files in the directory and in all directories below it.
	 */
	public void list(Path dir) throws IOException
	{
		list(dir, Integer.MAX_VALUE);
	}

	/**
	 * Lists the TRC files down to maxDepth directory levels: 1 lists the directory's own files.
	 */
	public void list(Path dir, int maxDepth) throws IOException
	{
		// Each list call replaces the previous list file.
		if (listFile != null && !listFile.delete())
			logger.warn("Cannot remove old list file " + listFile);
		listFile = null;
		fileCnt = 0;
		startDir = dir.toAbsolutePath().normalize();

		File file = File.createTempFile("trcfiles", ".lst");
		// Removed at JVM exit unless deleted earlier.
		file.deleteOnExit();
		// Symbolic links are not followed; the start directory counts as depth 0.
		try (Stream<Path> paths = Files.walk(startDir, maxDepth);
				BufferedWriter bw = Files.newBufferedWriter(file.toPath(), Charset.defaultCharset()))
		{
			Iterator<Path> it = paths.iterator();
			while (it.hasNext())
			{
				Path p = it.next();
				// ".TRC" and ".Trc" match too; directories ending in .trc are skipped.
				if (Files.isRegularFile(p) && p.getFileName().toString().toLowerCase().endsWith(".trc"))
				{
					bw.write(p.toString());
					bw.newLine();
					fileCnt++;
				}
			}
		}
		catch (UncheckedIOException e)
		{
			file.delete();
			fileCnt = 0;
			throw e.getCause();
		}
		catch (IOException e)
		{
			file.delete();
			fileCnt = 0;
			throw e;
		}

		// After a walk with no match there is no list file, so getListFile returns null.
		if (fileCnt > 0)
			listFile = file;
		else
			file.delete();
	}

	/**
	 * @return the number of files listed by the last list call.
	 */
	public long getFileCnt()
	{
		return fileCnt;
	}

	/**
	 * @return the list file (absolute paths, one per line), or null if no file was listed.
	 */
	public File getListFile()
	{
		return listFile;
	}

	/**
	 * @return the absolute directory of the last list call.
	 */
	public Path getStartDir()
	{
		return startDir;
	}
}

package com.dorlatro.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

/**
 * File name helpers.
 */
public class FileUtility
{
	/**
	 * Return the absolute file: URI of a file name.
	 */
	public static URI getUri(String fileName) throws URISyntaxException
	{
		// A URI needs a non-null input string, so "null" stands in for it in the exception.
		if (fileName == null)
			throw new URISyntaxException("null", "No file name");
		// A relative name is resolved against the working directory before it is turned into a
		// URI.
		return new File(fileName).getAbsoluteFile().toURI();
	}

	/**
	 * Clear the DOS read-only flag of a file, such as one a copy carried over from read-only
	 * media. Only file stores with the dos view have the flag; elsewhere nothing is done.
	 */
	public static void clearDosReadOnly(Path path) throws IOException
	{
		// NOFOLLOW_LINKS clears the flag on a symbolic link itself, not on its target.
		if (Files.getFileStore(path).supportsFileAttributeView("dos"))
			Files.setAttribute(path, "dos:readonly", false, LinkOption.NOFOLLOW_LINKS);
	}
}

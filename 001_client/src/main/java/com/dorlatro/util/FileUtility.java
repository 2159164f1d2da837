package com.dorlatro.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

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
		if (fileName == null)
			throw new URISyntaxException("null", "No file name");
		return new File(fileName).getAbsoluteFile().toURI();
	}
}

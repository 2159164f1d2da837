/*
 * Keeps the application's settings as a Properties map tied to one file: the constructor seeds
 * defaults, load reads the file over them and store writes the whole map back; failures of either
 * are logged, not thrown.
 */
package com.dorlatro.config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application's settings, kept in a properties file given by name.
 */
public class ApplicationProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	private static Logger logger = LoggerFactory.getLogger(ApplicationProperties.class);

	public static final String ACTIVATION_KEY = "activation.key";
	public static final String VERSION = "version";
	public static final String VERSION_VALUE = "1.0.0";

	private String fileName;

	public ApplicationProperties(String fileName)
	{
		this.fileName = fileName;
		// Set before any load, so a key absent from the file keeps its default value.
		initDefaults();
	}

	protected void initDefaults()
	{
		setProperty(ACTIVATION_KEY, "");
		setProperty(VERSION, VERSION_VALUE);
	}

	public void load()
	{
		try (InputStream in = new FileInputStream(fileName))
		{
			load(in);
		}
		catch (IOException e)
		{
			// A missing file fails before anything is read, leaving the map as it was, defaults
			// included.
			logger.error("Cannot load properties from " + fileName, e);
		}
	}

	public void store()
	{
		try (OutputStream out = new FileOutputStream(fileName))
		{
			store(out, null);
		}
		catch (IOException e)
		{
			logger.error("Cannot store properties to " + fileName, e);
		}
	}
}

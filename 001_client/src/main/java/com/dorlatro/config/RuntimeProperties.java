package com.dorlatro.config;

import java.util.Properties;

/**
 * The settings given on the command line with -D (cfg.log, dir.log, cfg.app).
 */
public class RuntimeProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	public RuntimeProperties()
	{
		// The system properties are copied at construction; later changes to them are not seen
		// here.
		putAll(System.getProperties());
	}
}

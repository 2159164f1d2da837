package com.dorlatro.file.trcx;

import java.io.IOException;

/**
 * Data that a reader skipped over.
 */
public class TrcxSkipException extends IOException
{
	private static final long serialVersionUID = 1L;

	/**
	 * This is an IOException, so code that catches IOException also catches it.
	 */
	public TrcxSkipException(String message)
	{
		super(message);
	}
}

package com.dorlatro.db;

/**
 * A failure of a database operation.
 */
public class DBException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike the unchecked PersistenceException that GenericDAO throws.
	 */
	public DBException(String message)
	{
		super(message);
	}

	public DBException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

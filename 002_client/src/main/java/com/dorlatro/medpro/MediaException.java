package com.dorlatro.medpro;

import com.dorlatro.i18n.I18NException;

/**
 * A failure of a media operation, with a language bundle key.
 */
public class MediaException extends I18NException
{
	private static final long serialVersionUID = 1L;

	/**
	 * key is a language bundle key, not display text.
	 */
	public MediaException(String key)
	{
		super(key);
	}

	public MediaException(String key, Throwable cause)
	{
		super(key, cause);
	}

	public MediaException(String key, String[] args, Throwable cause)
	{
		super(key, args, cause);
	}
}

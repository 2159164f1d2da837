/*
 * Carries a language bundle key and its arguments in place of finished text: getMessage gives the
 * key as passed to the superclass, while getLocalizedMessage looks the key up in LanguageBundle on
 * each call and fills the placeholders, giving the key itself when no text exists.
 */
package com.dorlatro.i18n;

/**
 * An exception whose message is a language bundle key with its arguments.
 */
public class I18NException extends Exception
{
	private static final long serialVersionUID = 1L;

	private String messageKey;
	private String[] messageArgs;

	public I18NException(String key)
	{
		this(key, null, null);
	}

	public I18NException(String key, Throwable cause)
	{
		this(key, null, cause);
	}

	public I18NException(String key, String[] args)
	{
		this(key, args, null);
	}

	public I18NException(String key, String[] args, Throwable cause)
	{
		super(key, cause);
		this.messageKey = key;
		this.messageArgs = args;
	}

	public String getMessageKey()
	{
		return messageKey;
	}

	public String[] getMessageArgs()
	{
		return messageArgs;
	}

	@Override
	public String getLocalizedMessage()
	{
		return LanguageBundle.getInstance().getText(messageKey, messageArgs);
	}
}

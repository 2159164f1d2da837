/*
 * Application properties of the audio player: the keys, and the empty default values, of the four
 * outgoing e-mail settings. initDefaults sets those defaults and then defers to the base class's
 * defaults. The constructor passes the file name to the base class and loads it at once.
 */
package com.dorlatro.client.app.audio.player;

import com.dorlatro.config.ApplicationProperties;

/**
 * The Application Properties of the Audio Player
 */
class AudioPlayerProperties extends ApplicationProperties
{
	private static final long serialVersionUID = 2650734094215802571L;

	//-------------------------------------------------------------------------
	// EMAIL CONSTANTS
	//-------------------------------------------------------------------------

	// Outgoing Email (SMTP) account

	public static final String EMAIL_HOST = "audio.player.email.host";
	/**
	 * All four keys share the prefix "audio.player.email.". The preferences dialog reads and
	 * writes them through these constants.
	 */
	public static final String EMAIL_USER = "audio.player.email.user";
	public static final String EMAIL_PASSWORD = "audio.player.email.password";
	public static final String EMAIL_FROM = "audio.player.email.from";

	/**
	 * The defaults are empty strings, which the code reads as "not configured".
	 */
	public static final String EMAIL_HOST_VALUE = "";
	public static final String EMAIL_USER_VALUE = "";
	public static final String EMAIL_PASSWORD_VALUE = "";
	public static final String EMAIL_FROM_VALUE = "";

	//-------------------------------------------------------------------------
	// INTERNAL METHODS
	//-------------------------------------------------------------------------

	@Override
	protected void initDefaults()
	{
		// Email (SMTP) Properties
		setProperty(EMAIL_HOST, EMAIL_HOST_VALUE);
		setProperty(EMAIL_USER, EMAIL_USER_VALUE);
		setProperty(EMAIL_PASSWORD, EMAIL_PASSWORD_VALUE);
		setProperty(EMAIL_FROM, EMAIL_FROM_VALUE);

		// The four e-mail defaults are set before the base class adds its own defaults.
		super.initDefaults();
	}

	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------

	public AudioPlayerProperties(String fileName)
	{
		super(fileName);

		// Loading runs right after the base constructor, so a new instance already holds the
		// file's values when the preferences dialog reads it.
		load();
	}
}

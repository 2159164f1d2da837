/*
 * Holds the Event Player's email settings on top of ApplicationProperties, which is loaded from
 * the file named in the constructor. The four key constants share the "event.player.email."
 * prefix, so the start-up log filter on ".email.password" removes EMAIL_PASSWORD. initDefaults
 * seeds every key with its empty default before the base defaults run.
 */
package com.dorlatro.client.app.event.player;

import com.dorlatro.config.ApplicationProperties;

/**
 * The Application Properties
 */
class EventPlayerProperties extends ApplicationProperties
{

	private static final long serialVersionUID = -8204437555182479353L;

	//-------------------------------------------------------------------------
	// EMAIL CONSTANTS
	//-------------------------------------------------------------------------

	
	// Outgoing Email (SMTP) account

	public static final String EMAIL_HOST = "event.player.email.host";
	/**
	 * The dialog and application start-up read all four keys with these names and the matching
	 * *_VALUE defaults.
	 */
	public static final String EMAIL_USER = "event.player.email.user";
	public static final String EMAIL_PASSWORD = "event.player.email.password";
	public static final String EMAIL_FROM = "event.player.email.from";
	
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
		// Specify application-specific defaults
		
		// Email (SMTP) Properties
		
		setProperty(EMAIL_HOST, EMAIL_HOST_VALUE);
		// The Event Player keys are set before super.initDefaults, so any default the base class
		// sets under the same key would overwrite these.
		setProperty(EMAIL_USER, EMAIL_USER_VALUE);
		setProperty(EMAIL_PASSWORD, EMAIL_PASSWORD_VALUE);
		setProperty(EMAIL_FROM, EMAIL_FROM_VALUE);
		
		super.initDefaults();
	}

	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------
	
	public EventPlayerProperties(String fileName)
	{
		// The file name goes to the base class, and load() is then called explicitly once
		// construction of the base is complete.
		super(fileName);
		
		load();
	}
}

package com.dorlatro.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The texts of the user interface, looked up by key in the LanguageBundle resource bundle.
 */
public class LanguageBundle
{
	private static Logger logger = LoggerFactory.getLogger(LanguageBundle.class);

	private static final String BUNDLE_NAME = "com.dorlatro.i18n.LanguageBundle";

	private static LanguageBundle instance;

	private ResourceBundle bundle;

	private LanguageBundle()
	{
		try
		{
			bundle = ResourceBundle.getBundle(BUNDLE_NAME);
		}
		catch (MissingResourceException e)
		{
			// The instance still works without a bundle: getText then returns every key unchanged.
			logger.error("Language bundle not found: " + BUNDLE_NAME);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LanguageBundle getInstance()
	{
		if (instance == null)
			instance = new LanguageBundle();
		return instance;
	}

	/**
	 * Return the text of a key with its placeholders filled; the key itself if it has no text.
	 */
	public String getText(String key, String... args)
	{
		if (key == null)
			return "";
		if (bundle == null || !bundle.containsKey(key))
			return key;
		try
		{
			// Every text goes through MessageFormat, even without arguments, so an apostrophe in a
			// text must be doubled.
			return MessageFormat.format(bundle.getString(key), (Object[]) (args == null ? new String[0] : args));
		}
		catch (IllegalArgumentException e)
		{
			logger.warn("Bad text for key " + key, e);
			// A text MessageFormat cannot parse is shown raw, with its placeholders unfilled.
			return bundle.getString(key);
		}
	}
}

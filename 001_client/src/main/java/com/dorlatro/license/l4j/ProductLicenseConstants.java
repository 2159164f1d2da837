package com.dorlatro.license.l4j;

/**
 * Constants of the product licences.
 */
public class ProductLicenseConstants
{
	/** System property naming the base URL of the licence (activation) server. */
	public static final String ALGAS_BASE_URL_PROPERTY = "license.server.url";

	/**
	 * Base URL of the licence (activation) server. It is a setting (system property
	 * license.server.url); the default points at this machine.
	 */
	public static final String ALGAS_BASE_URL = System.getProperty(ALGAS_BASE_URL_PROPERTY, "http://127.0.0.1:8089/algas");

	/** Number of characters of an activation token. */
	public static final int CRYPTO_TOKEN_LENGTH = 32;
}

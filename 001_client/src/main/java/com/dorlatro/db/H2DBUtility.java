package com.dorlatro.db;

/**
 * Settings shared by the H2 database URLs.
 */
public class H2DBUtility
{
	/**
	 * Settings appended after ';' to every H2 URL, embedded and server alike: none are needed.
	 */
	public static final String DB_URL_PARAMS = "";
}

package com.dorlatro.search;

/**
 * How a criterion or group joins the one before it. The constant names are stored in saved
 * criteria XML.
 */
public enum ConjunctionType
{
	/**
	 * Renaming a constant breaks saved criteria and its enum text key.
	 */
	AND,
	OR
}

package com.dorlatro.search;

/**
 * How a criterion compares an attribute with its value. The constant names are stored in saved
 * criteria XML.
 */
public enum ComparatorType
{
	/**
	 * Renaming a constant breaks saved criteria and its enum text key.
	 */
	IS,
	IS_NOT,
	BEFORE,
	AFTER,
	LESS,
	MORE,
	PATTERN
}

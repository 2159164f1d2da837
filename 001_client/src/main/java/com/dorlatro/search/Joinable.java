package com.dorlatro.search;

/**
 * A criterion or a group of criteria that joins the one before it; null for the first of a list.
 */
public interface Joinable
{
	/**
	 * Null means this is the first entry and there is nothing to join.
	 */
	public ConjunctionType getConjunction();
}

package com.dorlatro.email;

/**
 * Gives the From address of the e-mails sent.
 */
public interface FromAddressProvider
{
	/**
	 * @return the From address, null if there is none
	 */
	String getFromAddress();
}

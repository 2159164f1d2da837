/*
 * Supplies a From address fixed at construction; every call returns that same value.
 */
package com.dorlatro.email;

/**
 * Gives one fixed From address.
 */
public class ConstantFromAddressProvider implements FromAddressProvider
{
	private String from;

	public ConstantFromAddressProvider(String from)
	{
		this.from = from;
	}

	public String getFromAddress()
	{
		return from;
	}
}

/*
 * Holds a user's e-mail address, set in the constructor and only read afterwards.
 */
package com.dorlatro.client.security;

/**
 * A user of the application.
 */
public class ApplicationUser
{
	private String emailAddress;

	public ApplicationUser(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}
}

package com.dorlatro.client.security;

/**
 * Knows the user of the application. The client applications have no sign-in, so there is no
 * current user.
 */
public class SecurityService
{
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static SecurityService instance = new SecurityService();

	private SecurityService()
	{
	}

	public static SecurityService getInstance()
	{
		return instance;
	}

	/**
	 * @return the signed-in user; null: nobody is signed in
	 */
	public ApplicationUser getCurrentUser()
	{
		// Always null, so every caller must handle having no user.
		return null;
	}
}

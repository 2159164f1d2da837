package com.dorlatro.license.tral;

/**
 * An activation licence key (28 or 34 characters) stored in the application properties.
 * 
 * The library that decodes such keys cannot be had: the key is kept as it is and the licence is
 * never valid.
 */
public class ActivationLicense
{
	private String key;

	public ActivationLicense(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * @return false: the key cannot be verified
	 */
	public boolean isValid()
	{
		// The 28 or 34 character length is never checked. Any key, null included, is stored and
		// refused.
		return false;
	}
}

package com.dorlatro.license;

import com.dorlatro.config.ApplicationProperties;

/**
 * Checks the licence key stored in the application properties.
 * 
 * The licence library that could verify a stored key is not available, so no stored key is
 * accepted: the user is always led to the activation dialog.
 */
public class LicenseValidator
{
	/** The properties holding the stored key (activation.key). */
	private ApplicationProperties appProperties;

	public LicenseValidator(ApplicationProperties appProperties)
	{
		this.appProperties = appProperties;
	}

	/**
	 * @return false: a stored key can not be verified, so it is never taken as valid
	 */
	public boolean isValid()
	{
		return false;
	}
}

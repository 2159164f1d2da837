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
	/**
	 * @param appProperties the properties holding the stored key (activation.key)
	 */
	public LicenseValidator(ApplicationProperties appProperties)
	{
	}

	/**
	 * @return false: a stored key can not be verified, so it is never taken as valid
	 */
	public boolean isValid()
	{
		// A constant result. The constructor keeps nothing from the properties, so no stored key
		// changes the answer.
		return false;
	}
}

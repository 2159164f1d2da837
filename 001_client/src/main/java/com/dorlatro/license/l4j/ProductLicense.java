package com.dorlatro.license.l4j;

import com.dorlatro.i18n.I18NException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

/**
 * The licence of a product. A subclass gives the product's identifiers, keys and server URLs.
 * 
 * The licence library that checks licence strings, and the licence server that activates them,
 * cannot be had: a licence keeps the licence string and the registration fields given to it, is
 * never valid, and every activation is refused without contacting anything.
 */
public abstract class ProductLicense
{
	private String licenseString;
	private String registeredTo;
	private String fullName;
	private String email;
	private String company;

	/**
	 * Kept as given, including the empty string that ProductLicenseFactory.create() passes.
	 */
	protected ProductLicense(String licenseString)
	{
		this.licenseString = licenseString;
	}

	/**
	 * Of these, only getTokenActivateUrl and getTrialLicenseGenerateUrl are called here, and only
	 * to name the server in the refusal message.
	 */
	protected abstract String getProductId();

	protected abstract String getProductEncryptionKey();

	protected abstract String getVirtualEncryptionKey();

	protected abstract String getTrialTokenString();

	protected abstract String getTokenActivateUrl();

	protected abstract String getTrialLicenseGenerateUrl();

	protected abstract String getLicenseGenerateUrl();

	protected abstract String getTrialLicenseGenerateSecurityCode();

	protected abstract String getLicenseGenerateSecurityCode();

	/**
	 * @return false: the licence string cannot be verified
	 */
	public boolean isValid()
	{
		return false;
	}

	public boolean isTrial()
	{
		return false;
	}

	public Date getExpiryDate()
	{
		return null;
	}

	public int getSessions()
	{
		return 0;
	}

	public String getRegisteredTo()
	{
		return registeredTo;
	}

	/**
	 * Null until an activation attempt stores the registration fields. The same holds for the
	 * other registration getters.
	 */
	public String getComapany()
	{
		return company;
	}

	public String getFullName()
	{
		return fullName;
	}

	public String getEmail()
	{
		return email;
	}

	public String getLicenseString()
	{
		return licenseString;
	}

	/**
	 * Activate the licence with an activation token. Keeps the registration fields; the
	 * activation server cannot be reached, so the activation is refused.
	 * 
	 * @throws Exception always (error.license.server.unavailable)
	 */
	public void activate(String token, String registeredTo, String fullName, String email, String company) throws Exception
	{
		// The fields are stored before the refusal, so they remain readable after the exception is
		// caught.
		keepRegistration(registeredTo, fullName, email, company);
		// Only scheme and host reach the message, so a URL's path and query are never shown to the
		// user.
		throw new I18NException("error.license.server.unavailable", new String[] { getServer(getTokenActivateUrl()) });
	}

	/**
	 * Activate a trial licence. Keeps the registration fields; the licence server cannot be
	 * reached, so the activation is refused.
	 * 
	 * @throws Exception always (error.license.server.unavailable)
	 */
	public void activateTrial(String registeredTo, String fullName, String email, String company) throws Exception
	{
		keepRegistration(registeredTo, fullName, email, company);
		throw new I18NException("error.license.server.unavailable", new String[] { getServer(getTrialLicenseGenerateUrl()) });
	}

	/**
	 * @return the scheme and host part of a service URL, to name the server to the user
	 */
	private static String getServer(String url)
	{
		try
		{
			URI uri = new URI(url);
			return (uri.getAuthority() == null ? url : uri.getScheme() + "://" + uri.getAuthority());
		}
		catch (URISyntaxException | NullPointerException e)
		{
			return url;
		}
	}

	private void keepRegistration(String registeredTo, String fullName, String email, String company)
	{
		this.registeredTo = registeredTo;
		this.fullName = fullName;
		this.email = email;
		this.company = company;
	}
}

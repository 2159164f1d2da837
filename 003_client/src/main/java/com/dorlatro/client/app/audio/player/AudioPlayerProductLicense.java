package com.dorlatro.client.app.audio.player;

import com.dorlatro.license.l4j.ProductLicense;
import com.dorlatro.license.l4j.ProductLicenseConstants;

/**
 * Supplies the Audio Player's identifiers and service URLs to the ProductLicense base class. The
 * identifiers are placeholders and there is no key: no licence of this product can be checked or
 * obtained here.
 */
public class AudioPlayerProductLicense extends ProductLicense
{

	public AudioPlayerProductLicense(String licenseString)
	{
		super(licenseString);
	}

	@Override
	protected String getProductId()
	{
		// Each getter returns a fixed string that the ProductLicense base class reads in place of
		// a product-specific value.
		return "PRODUCT_ID_PLACEHOLDER";
	}

	@Override
	protected String getProductEncryptionKey()
	{
		return "PRODUCT_ENCRYPTION_KEY_PLACEHOLDER";
	}

	@Override
	protected String getVirtualEncryptionKey()
	{
		return "VIRTUAL_ENCRYPTION_KEY_PLACEHOLDER";
	}

	@Override
	protected String getTrialTokenString()
	{
		return "TRIAL_TOKEN_PLACEHOLDER";
	}

	@Override
	protected String getTokenActivateUrl()
	{
		// Every service URL is ALGAS_BASE_URL plus a path. The two generate URLs differ only in
		// their last path segment.
		return ProductLicenseConstants.ALGAS_BASE_URL + "/autoactivate";
	}

	@Override
	protected String getTrialLicenseGenerateUrl()
	{
		return ProductLicenseConstants.ALGAS_BASE_URL + "/generate/TRIAL_GENERATOR_ID_PLACEHOLDER";
	}

	@Override
	protected String getLicenseGenerateUrl()
	{
		return ProductLicenseConstants.ALGAS_BASE_URL + "/generate/LICENSE_GENERATOR_ID_PLACEHOLDER";
	}

	@Override
	protected String getTrialLicenseGenerateSecurityCode()
	{
		// The trial and full licence generate requests return the same security code string.
		return "SECURITY_CODE_PLACEHOLDER";
	}

	@Override
	protected String getLicenseGenerateSecurityCode()
	{
		return "SECURITY_CODE_PLACEHOLDER";
	}

}

/*
 * Supplies the Event Player values that the ProductLicense base class asks for through its
 * protected methods: a product id, two key strings, a trial token, three service URLs and two
 * security codes. Application start-up publishes this class's name in the "product.license.class"
 * system property.
 */
package com.dorlatro.client.app.event.player;

import com.dorlatro.license.l4j.ProductLicense;
import com.dorlatro.license.l4j.ProductLicenseConstants;

public class EventPlayerProductLicense extends ProductLicense
{

	/**
	 * The license string is passed unchanged to the ProductLicense constructor.
	 */
	public EventPlayerProductLicense(String licenseString)
	{
		super(licenseString);
	}

	@Override
	protected String getProductId()
	{
		return "PRODUCT_ID_PLACEHOLDER";
	}

	/**
	 * Returns a fixed key string. It differs from the one returned by getVirtualEncryptionKey.
	 */
	@Override
	protected String getProductEncryptionKey()
	{
		return "30820122300d06092a864886f70d01010105000382010f00303032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e0004d7f5492da7b4a483c8a667e98e41377f8fa997ac0be7ab9c5b9f86eaG82010a0282010100c36e3344f2c9a0adf97d6a75ed1ed73b9729c3c85f6198fde848aa3952f96602957030f49c5e01dee7a7bae978c5e0aab4439a1fd398ad7d3bd5fdd21eb57f0f49756db99953bc17350a3c63b4a68d62cd5a25acd0a0a520d590dbdb03RSA4204813SHA512withRSA20171673fcb3f19e001a79b191eeabdf5ea7f5aca237b852e9fbb44f8d6eeae1f2e8b08a0975106f3dbaefc0600bc20bb48003e7ad44a1715c6e132d7451a05ecfc8537691277334493d090666eb0fb8e74e713cbb3034d715e8d11e13c570c5a9f48295afd813c187aca5dfaf66c81a4ac929ca8377e44acfc6aa911b404a1237c004f09e40f548aabf87ac3ee7430311a598ee7389e852daf5a6041d9936c6446def3f0203010001";
	}

	@Override
	protected String getVirtualEncryptionKey()
	{
		return "30820122300d06092a864886f70d01010105000382010f00303032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e00046488095082597f95ea040ea6deb03a15e63fc64d96129ee7b0ecb925G82010a0282010100bb3f4188b8c200c095089f2304fa41553464fd863bd56f8b1374f3306675bf19c7977d388dca26c8ed83e6b71b676fcdfc429d63937c198191e99a982556715ec504f454eca4b13fa58833c4db168d41b684163066195958044dbaaf03RSA4204813SHA512withRSA85774684424581d2b54946d1f6ed8fab44b0b91f9a08ee353ea83e74a9806d30a065dae912ae081d1e04791f9835c372c5b8ca06bb029d2c50f5d0fcad4311af5b0a9be1f22e3482f23735d356cce94106ff92f796271d57941060d47e85e5cab606d066025484b82c162b10dc78dd204fa59dd3f69b0148b1d7bba09868dd7af1ac0f56fb659242c363a5df6f7f3997d03a016d92189513dfd6a1817826a22469ecd2b90203010001";
	}

	@Override
	protected String getTrialTokenString()
	{
		return "TRIAL_TOKEN_PLACEHOLDER";
	}

	@Override
	protected String getTokenActivateUrl()
	{
		// Each URL is built by appending a path to ProductLicenseConstants.ALGAS_BASE_URL, so
		// changing that constant moves all three endpoints together.
		return ProductLicenseConstants.ALGAS_BASE_URL + "/autoactivate";
	}

	@Override
	protected String getTrialLicenseGenerateUrl()
	{
		// The trial and full license URLs differ only in the generator path segment after
		// "/generate/".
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
		return "SECURITY_CODE_PLACEHOLDER";
	}

	/**
	 * This returns the same string as getTrialLicenseGenerateSecurityCode.
	 */
	@Override
	protected String getLicenseGenerateSecurityCode()
	{
		return "SECURITY_CODE_PLACEHOLDER";
	}

}

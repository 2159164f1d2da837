/*
 * Checks ProductLicenseFactory with the licence class set through a system property. Before the
 * property is set, create("") gives null. With the property naming EventPlayerProductLicense,
 * create() builds that class. Trial and full activation both fail with I18NException, the
 * registered name is still kept, and neither that licence nor one made from pasted text counts as
 * valid.
 */
package com.dorlatro.license.l4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlatro.client.app.event.player.EventPlayerProductLicense;
import com.dorlatro.i18n.I18NException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProductLicenseFactoryTest
{
	/**
	 * The property is global to the JVM, so it is cleared after each test to keep it out of other
	 * tests.
	 */
	@AfterEach
	void clearLicenseClass()
	{
		System.clearProperty("product.license.class");
	}

	@Test
	void activationIsRefusedAndNoLicenseIsValid()
	{
		assertNull(new ProductLicenseFactory().create(""));

		System.setProperty("product.license.class", EventPlayerProductLicense.class.getName());
		ProductLicense license = new ProductLicenseFactory().create();
		assertInstanceOf(EventPlayerProductLicense.class, license);

		I18NException trial = assertThrows(I18NException.class,
			() -> license.activateTrial("Registered", "Full Name", "a@example.org", "Company"));
		assertEquals("error.license.server.unavailable", trial.getMessageKey());
		assertThrows(I18NException.class,
			() -> license.activate("0".repeat(ProductLicenseConstants.CRYPTO_TOKEN_LENGTH), "Registered", "Full Name", "a@example.org", "Company"));
		assertFalse(license.isValid());
		// The registered name passed to the failed activation is kept anyway.
		assertEquals("Registered", license.getRegisteredTo());

		ProductLicense pasted = new ProductLicenseFactory().create("pasted licence text");
		assertEquals("pasted licence text", pasted.getLicenseString());
		assertFalse(pasted.isValid());
	}
}

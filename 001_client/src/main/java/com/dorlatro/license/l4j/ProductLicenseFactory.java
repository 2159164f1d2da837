package com.dorlatro.license.l4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the product licence of the running application: an instance of the class named by the
 * system property product.license.class, built through its (String) constructor.
 */
public class ProductLicenseFactory
{
	private static Logger logger = LoggerFactory.getLogger(ProductLicenseFactory.class);

	/** System property naming the ProductLicense subclass of the application. */
	public static final String PRODUCT_LICENSE_CLASS = "product.license.class";

	public ProductLicenseFactory()
	{
	}

	/**
	 * Create an empty licence, to be activated.
	 * 
	 * @return the licence, null if it cannot be created
	 */
	public ProductLicense create()
	{
		// The subclass constructor receives the empty string, not null.
		return create("");
	}

	/**
	 * Create the licence for a licence string.
	 * 
	 * @param licenseString the licence string
	 * @return the licence, null if product.license.class is not set or cannot be created
	 */
	public ProductLicense create(String licenseString)
	{
		String className = System.getProperty(PRODUCT_LICENSE_CLASS);
		if (className == null || className.isEmpty())
		{
			logger.error("No product licence class set in " + PRODUCT_LICENSE_CLASS);
			return null;
		}

		try
		{
			// asSubclass throws ClassCastException for a class that is not a ProductLicense; it is
			// caught below.
			Class<? extends ProductLicense> licenseClass = Class.forName(className).asSubclass(ProductLicense.class);
			// The subclass needs a public constructor taking one String, because getConstructor
			// finds public constructors only.
			return licenseClass.getConstructor(String.class).newInstance(licenseString);
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			// Every failure ends in null after logging, so callers must check for null.
			logger.error("Cannot create product licence " + className, e);
			return null;
		}
	}
}

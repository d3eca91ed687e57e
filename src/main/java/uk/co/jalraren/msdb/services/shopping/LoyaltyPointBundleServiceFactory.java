/*
 * Builds LoyaltyPointBundleService objects chosen by configuration. One factory is created on the
 * first getInstance call and reused. Its getService resolves the implementation class name from
 * application properties, defaulting to the Hibernate class, and creates a fresh service by
 * reflection on each call, so nothing is cached.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Factory for LoyaltyPointBundleService
 * 
 * 
 */
public class LoyaltyPointBundleServiceFactory {

	private final Logger LOGGER = Logger.getLogger(LoyaltyPointBundleServiceFactory.class
			.getName());

	private static final String IMPL_PROPERTY = "loyaltypointbundle.service";

	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.LoyaltyPointBundleServiceHibernate";

	private static LoyaltyPointBundleServiceFactory instance;

	private LoyaltyPointBundleServiceFactory() {
		super();
	}

	/**
	 * Get singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized LoyaltyPointBundleServiceFactory getInstance() {
		if (instance == null) {
			instance = new LoyaltyPointBundleServiceFactory();
		}
		return instance;
	}

	/**
	 * Get appropriate service
	 * 
	 * @return service
	 * @throws FactoryException
	 */
	public LoyaltyPointBundleService getService() throws FactoryException {
		LoyaltyPointBundleService instance = null;
		try {
			// The named class needs an accessible no-argument constructor and must implement
			// LoyaltyPointBundleService, or the load, instantiation or cast below throws.
			Class cls = Class.forName(ApplicationProperties.getProperty(
					IMPL_PROPERTY, DEFAULT_IMPL));
			instance = (LoyaltyPointBundleService) cls.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create LoyaltyPointBundleService", e);
			throw new FactoryException(e);
		}
		return instance;
	}

}

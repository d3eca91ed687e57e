/*
 * Supplies ShoppingService objects through a lazily created singleton factory. getService reads
 * the class name set for shopping.service, uses the Hibernate default when it is absent, and
 * builds a new instance reflectively on each call.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Factory for ShoppingService
 * 
 * 
 */
public class ShoppingServiceFactory {

	private final Logger LOGGER = Logger.getLogger(ShoppingServiceFactory.class.getName());

	private static final String IMPL_PROPERTY = "shopping.service";
	
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.ShoppingServiceHibernate";

	private static ShoppingServiceFactory instance;

	private ShoppingServiceFactory() {
		super();
	}

	/**
	 * Get singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized ShoppingServiceFactory getInstance() {
		if (instance == null) {
			instance = new ShoppingServiceFactory();
		}
		return instance;
	}

	/**
	 * Get appropriate service
	 * 
	 * @return service
	 * @throws FactoryException
	 */
	public ShoppingService getService() throws FactoryException {
		ShoppingService instance = null;
		try {
			Class cls = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY, DEFAULT_IMPL));
			instance = (ShoppingService) cls.newInstance();
		} catch (Exception e) {
			// Class loading, construction and casting errors all end here: they are logged with
			// the exception and rethrown as FactoryException, so a returned service is never null.
			LOGGER.error("Unable to create ShoppingService", e);
			throw new FactoryException(e);
		}
		return instance;
	}

}

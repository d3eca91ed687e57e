/*
 * Creates ShoppingBasketService objects by reflection. getInstance returns one lazily built
 * factory. getService resolves the class name stored under shoppingbasket.service, falls back to
 * the Hibernate default, and instantiates it, returning a separate service object on each call.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Factory for ShoppingBasketService
 * 
 * 
 */
public class ShoppingBasketServiceFactory {

	private final Logger LOGGER = Logger.getLogger(ShoppingBasketServiceFactory.class
			.getName());

	private static final String IMPL_PROPERTY = "shoppingbasket.service";

	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.ShoppingBasketServiceHibernate";

	private static ShoppingBasketServiceFactory instance;

	private ShoppingBasketServiceFactory() {
		super();
	}

	/**
	 * Get singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized ShoppingBasketServiceFactory getInstance() {
		if (instance == null) {
			instance = new ShoppingBasketServiceFactory();
		}
		return instance;
	}

	/**
	 * Get appropriate service
	 * 
	 * @return service
	 * @throws FactoryException
	 */
	public ShoppingBasketService getService() throws FactoryException {
		ShoppingBasketService instance = null;
		try {
			// Changing the configured class swaps the implementation without code changes, but the
			// class must be loadable, implement ShoppingBasketService and have a no-argument
			// constructor.
			Class cls = Class.forName(ApplicationProperties.getProperty(
					IMPL_PROPERTY, DEFAULT_IMPL));
			instance = (ShoppingBasketService) cls.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create ShoppingBasketService", e);
			throw new FactoryException(e);
		}
		return instance;
	}

}

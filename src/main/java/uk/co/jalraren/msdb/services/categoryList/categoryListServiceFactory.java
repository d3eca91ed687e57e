/*
 * Supplies categoryListService objects by reflection. getInstance lazily creates the one shared
 * factory. Each getService call reads the categorylist.service property, loads the named class and
 * returns a new instance built with its no-argument constructor.
 */
package uk.co.jalraren.msdb.services.categoryList;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Creates and returns the appropriate categoryListService implementation.
 *
 * If no class name can be found in the applications properties using
 * IMPL_PROPERTY, then the DEFAULT_IMPL class will be used.
 *
 */
public class categoryListServiceFactory {
	private final Logger LOGGER = Logger
			.getLogger(categoryListServiceFactory.class.getName());

	private static final String IMPL_PROPERTY = "categorylist.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.categoryList.hibernate.categoryListServiceHibernate";

	private static categoryListServiceFactory instance;

	private categoryListServiceFactory() {
	}

	public static synchronized categoryListServiceFactory getInstance() {
		if (instance == null) {
			instance = new categoryListServiceFactory();
		}
		return instance;
	}

	public categoryListService getService() throws FactoryException {
		categoryListService cListService = null;
		try {
			Class categoryListServiceClass = Class
					.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,
							DEFAULT_IMPL));
			// Any failure in loading, construction or the cast, including a class that does not
			// implement categoryListService, is logged and rethrown inside FactoryException, so
			// callers never get null back.
			cListService = (categoryListService) categoryListServiceClass
					.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create categoryListService", e);
			throw new FactoryException(e);
		}
		return cListService;
	}
}

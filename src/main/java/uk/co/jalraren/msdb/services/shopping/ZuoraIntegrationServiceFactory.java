/*
 * Produces ZuoraIntegrationService objects, whose interface lives in the zuora package. The
 * implementation class comes from the zuora.integration.service property or, when that is unset, a
 * Hibernate class in that package. getInstance lazily creates one shared factory under a class
 * lock, and getService instantiates the resolved class by reflection on every call.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.services.zuora.ZuoraIntegrationService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Factory for ZuoraIntegrationService
 * 
 * 
 */
public class ZuoraIntegrationServiceFactory {

	private final Logger LOGGER = Logger.getLogger(ZuoraIntegrationServiceFactory.class
			.getName());

	private static final String IMPL_PROPERTY = "zuora.integration.service";

	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.zuora.hibernate.ZuoraIntegrationServiceHibernate";

	private static ZuoraIntegrationServiceFactory instance;

	private ZuoraIntegrationServiceFactory() {
		super();
	}

	/**
	 * Get singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized ZuoraIntegrationServiceFactory getInstance() {
		if (instance == null) {
			instance = new ZuoraIntegrationServiceFactory();
		}
		return instance;
	}

	/**
	 * Get appropriate service
	 * 
	 * @return service
	 * @throws FactoryException
	 */
	public ZuoraIntegrationService getService() throws FactoryException {
		ZuoraIntegrationService instance = null;
		try {
			Class cls = Class.forName(ApplicationProperties.getProperty(
					IMPL_PROPERTY, DEFAULT_IMPL));
			// The cast fails unless the configured class implements ZuoraIntegrationService; that
			// failure, like a missing class or constructor, is logged and wrapped in
			// FactoryException.
			instance = (ZuoraIntegrationService) cls.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create ZuoraIntegrationService", e);
			throw new FactoryException(e);
		}
		return instance;
	}

}

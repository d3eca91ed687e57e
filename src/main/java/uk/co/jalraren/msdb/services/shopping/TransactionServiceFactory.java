/*
 * Produces TransactionService objects whose class is picked by configuration. The one factory
 * object is created on the first synchronized getInstance call. getService looks up
 * transaction.service, falls back to the Hibernate implementation, and creates a fresh instance by
 * reflection each time.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Factory for TransactionService
 * 
 * 
 */
public class TransactionServiceFactory {

	private final Logger LOGGER = Logger.getLogger(TransactionServiceFactory.class
			.getName());

	private static final String IMPL_PROPERTY = "transaction.service";

	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.TransactionServiceHibernate";

	private static TransactionServiceFactory instance;

	private TransactionServiceFactory() {
		super();
	}

	/**
	 * Get singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized TransactionServiceFactory getInstance() {
		if (instance == null) {
			instance = new TransactionServiceFactory();
		}
		return instance;
	}

	/**
	 * Get appropriate service
	 * 
	 * @return service
	 * @throws FactoryException
	 */
	public TransactionService getService() throws FactoryException {
		// Local variable shadowing the static factory field; it holds the service built below, not
		// the factory, and a failure throws before the return is reached.
		TransactionService instance = null;
		try {
			Class cls = Class.forName(ApplicationProperties.getProperty(
					IMPL_PROPERTY, DEFAULT_IMPL));
			instance = (TransactionService) cls.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create TransactionService", e);
			throw new FactoryException(e);
		}
		return instance;
	}

}

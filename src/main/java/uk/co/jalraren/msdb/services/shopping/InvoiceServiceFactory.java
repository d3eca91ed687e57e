/*
 * Builds InvoiceService objects chosen by configuration. getInstance lazily creates one shared
 * factory under a class-level lock. getService then looks up the implementation class name under
 * the invoice.service key, falls back to the Hibernate default, and instantiates that class by
 * reflection each time it is called.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Factory for InvoiceService
 * 
 * 
 */
public class InvoiceServiceFactory {

	private final Logger LOGGER = Logger.getLogger(InvoiceServiceFactory.class
			.getName());

	private static final String IMPL_PROPERTY = "invoice.service";

	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.InvoiceServiceHibernate";

	private static InvoiceServiceFactory instance;

	private InvoiceServiceFactory() {
		super();
	}

	/**
	 * Get singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized InvoiceServiceFactory getInstance() {
		if (instance == null) {
			instance = new InvoiceServiceFactory();
		}
		return instance;
	}

	/**
	 * Get appropriate service
	 * 
	 * @return service
	 * @throws FactoryException
	 */
	public InvoiceService getService() throws FactoryException {
		// This local shadows the static singleton field; it holds the new service, not the
		// factory.
		InvoiceService instance = null;
		try {
			Class cls = Class.forName(ApplicationProperties.getProperty(
					IMPL_PROPERTY, DEFAULT_IMPL));
			instance = (InvoiceService) cls.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create InvoiceService", e);
			throw new FactoryException(e);
		}
		return instance;
	}

}

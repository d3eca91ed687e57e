/*
 * Creates MembershipPlanService objects by name. getInstance is synchronized, so concurrent first
 * calls still yield one lazily made factory. getService reads the class name for
 * membershipplan.service, uses the Hibernate class when none is configured, and returns a newly
 * built instance every time.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Factory for MembershipPlanService
 * 
 * 
 */
public class MembershipPlanServiceFactory {

	private final Logger LOGGER = Logger.getLogger(MembershipPlanServiceFactory.class
			.getName());

	private static final String IMPL_PROPERTY = "membershipplan.service";

	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.MembershipPlanServiceHibernate";

	private static MembershipPlanServiceFactory instance;

	private MembershipPlanServiceFactory() {
		super();
	}

	/**
	 * Get singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized MembershipPlanServiceFactory getInstance() {
		if (instance == null) {
			instance = new MembershipPlanServiceFactory();
		}
		return instance;
	}

	/**
	 * Get appropriate service
	 * 
	 * @return service
	 * @throws FactoryException
	 */
	public MembershipPlanService getService() throws FactoryException {
		MembershipPlanService instance = null;
		try {
			Class cls = Class.forName(ApplicationProperties.getProperty(
					IMPL_PROPERTY, DEFAULT_IMPL));
			instance = (MembershipPlanService) cls.newInstance();
		} catch (Exception e) {
			// Every failure, such as an unknown class name or a class that does not implement the
			// interface, is logged here and surfaced as FactoryException rather than null.
			LOGGER.error("Unable to create MembershipPlanService", e);
			throw new FactoryException(e);
		}
		return instance;
	}

}

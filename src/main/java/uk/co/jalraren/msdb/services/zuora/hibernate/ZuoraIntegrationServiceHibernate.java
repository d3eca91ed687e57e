package uk.co.jalraren.msdb.services.zuora.hibernate;

import uk.co.jalraren.msdb.services.zuora.ZuoraIntegrationService;

/**
 * Stand-in for the Zuora billing integration: Zuora is an outside billing
 * service and is not rebuilt here, so this implementation has no calls.
 */
public class ZuoraIntegrationServiceHibernate implements ZuoraIntegrationService {
}

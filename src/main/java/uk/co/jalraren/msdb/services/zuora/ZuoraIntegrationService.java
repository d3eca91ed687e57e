package uk.co.jalraren.msdb.services.zuora;

/**
 * Integration with the Zuora billing service. Zuora is an outside billing
 * service that is not part of this library, so no calls are defined here.
 */
public interface ZuoraIntegrationService {
}

/*
 * Supplies the EmailService by loading the class named in the email.service property, or the
 * JavaMail default, through reflection. It is a lazily created singleton that keeps the first
 * service it builds, so later calls return that same object.
 */
package uk.co.jalraren.msdb.services.email;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class EmailServiceFactory {

  private final Logger LOGGER = Logger.getLogger( EmailServiceFactory.class.getName() );

  private static final String IMPL_PROPERTY = "email.service";
  private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.email.javamail.EmailServiceJavaMail";

  private static EmailServiceFactory instance;
  private EmailService cachedEmailService;
  
  private EmailServiceFactory() {
    // do nothing
  }

  public static synchronized EmailServiceFactory getInstance() {
    if( instance == null ) {
      instance = new EmailServiceFactory();
    }
    return instance;
  }

  public EmailService getService() throws FactoryException {
    // Building the service once matters because the JavaMail implementation starts a sender thread
    // in its constructor. If creation fails, the cache stays null, so the next call tries again.
    if( cachedEmailService == null ) {
      try {
        Class emailServiceClass = Class.forName( ApplicationProperties.getProperty( IMPL_PROPERTY, DEFAULT_IMPL ) );

        cachedEmailService = (EmailService) emailServiceClass.newInstance();
      }
      catch( Exception e ) {
        LOGGER.error( "Unable to create EmailService", e );
        throw new FactoryException( e );
      }
    }

    return cachedEmailService;
  }

}

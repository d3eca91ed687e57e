/*
 * Builds DownloadRecordService objects by reflection, taking the implementation class name from
 * the downloadrecord.service application property and falling back to the Hibernate default. The
 * factory itself is a lazily created singleton, but getService makes a fresh service object on
 * every call rather than caching one.
 */
package uk.co.jalraren.msdb.services.downloadrecord;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class DownloadRecordServiceFactory {

  private final Logger LOGGER = Logger.getLogger( DownloadRecordServiceFactory.class.getName() );

  private static final String IMPL_PROPERTY="downloadrecord.service";
  private static final String DEFAULT_IMPL="uk.co.jalraren.msdb.services.downloadrecord.hibernate.DownloadRecordServiceHibernate";

  private static DownloadRecordServiceFactory instance;

  private DownloadRecordServiceFactory() {
    // do nothing
  }

  public static synchronized DownloadRecordServiceFactory getInstance() {
    if( instance == null ) {
      instance = new DownloadRecordServiceFactory();
    }
    return instance;
  }

  public DownloadRecordService getService() throws FactoryException {
    DownloadRecordService downloadRecordService = null;

    try {
      // The named class needs a public no-argument constructor for newInstance, and must implement
      // DownloadRecordService or the cast throws ClassCastException; any exception along the way
      // is logged and rethrown wrapped in a FactoryException.
      Class downloadRecordServiceClass = Class.forName( ApplicationProperties.getProperty( IMPL_PROPERTY, DEFAULT_IMPL ) );

      downloadRecordService = (DownloadRecordService) downloadRecordServiceClass.newInstance();
    }
    catch( Exception e ) {
      LOGGER.error( "Unable to create DownloadRecordService", e );
			throw new FactoryException( e );
    }

    return downloadRecordService;
  }

}

/*
 * Chooses the ReferenceDataService implementation from the "referencedata.service" property,
 * defaulting to the cliphouse implementation. Each getService call creates a new instance of that
 * class by reflection. The factory is a lazily created singleton whose creation is synchronized,
 * using the same logic as MovieServiceFactory.
 */
package uk.co.jalraren.msdb.services.referencedata;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class ReferenceDataServiceFactory {

    private final Logger LOGGER = Logger.getLogger(ReferenceDataServiceFactory.class.getName());
    private static final String IMPL_PROPERTY = "referencedata.service";
    private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.referencedata.cliphouse.ReferenceDataServiceCliphouse";
    private static ReferenceDataServiceFactory instance = null;

    private ReferenceDataServiceFactory(){};
    
    /**
     * Synchronized so that concurrent first calls cannot create two factory instances.
     */
    public synchronized static ReferenceDataServiceFactory getInstance() {
        if (instance == null) {
            instance = new ReferenceDataServiceFactory();
        }
        return instance;
    }

    public ReferenceDataService getService() throws FactoryException {

        ReferenceDataService referenceDataService = null;

        try {
            // The class must implement ReferenceDataService and have a no-argument constructor
            // that newInstance can reach. Each call returns a fresh instance, so callers share no
            // service object through this factory.
            Class referenceDataServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
            referenceDataService = (ReferenceDataService)referenceDataServiceClass.newInstance();
        } catch (Exception e) {
            LOGGER.error("Unable to create ReferenceDataService",e);
            throw new FactoryException(e);
        }

        return referenceDataService;

    }

}

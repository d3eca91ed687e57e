/*
 * Supplies AdvertsService objects by reflection. Callers take the one shared factory from
 * getInstance. Each getService call then reads a class name from application properties, loads
 * that class and returns a fresh instance of it.
 */
package uk.co.jalraren.msdb.services.Adverts;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Creates and returns the appropriate AdvertsService implementation.
 *
 * If no class name can be found in the applications properties using
 * IMPL_PROPERTY, then the DEFAULT_IMPL class will be used.
 *
 */
public class AdvertsServiceFactory
{
    private final Logger LOGGER=
        Logger.getLogger(AdvertsServiceFactory.class.getName());

    /**
     * Property key read for the implementation class name; its value must be a fully qualified
     * class name that Class.forName can find.
     */
    private static final String IMPL_PROPERTY = "adverts.service";
    private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.Adverts.hibernate.AdvertsServiceHibernate";

    private static AdvertsServiceFactory instance;
    private AdvertsServiceFactory() {}

    public static synchronized AdvertsServiceFactory getInstance()
    {
        if (instance == null)
        {
            instance = new AdvertsServiceFactory();
        }
        return instance;
    }

    public AdvertsService getService() throws FactoryException
    {
        AdvertsService advertsService = null;
        try
        {
            Class advertsServiceClass =
                Class.forName(ApplicationProperties.getProperty(
                            IMPL_PROPERTY,
                            DEFAULT_IMPL));
            // Needs an accessible no-argument constructor. A class that does not implement
            // AdvertsService fails here with ClassCastException, which the catch below turns into
            // FactoryException.
            advertsService = (AdvertsService)advertsServiceClass.newInstance();
        }
        catch (Exception e)
        {
            LOGGER.error("Unable to create AdvertsService", e);
            throw new FactoryException(e);
        }
        return advertsService;
    }
}

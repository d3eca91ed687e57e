/*
 * Supplies BugReportService objects by reflection. Callers take the shared factory from
 * getInstance. Each getService call then resolves a class name from application properties, loads
 * it and returns a new instance.
 */
package uk.co.jalraren.msdb.services.bugreport;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Creates and returns the appropriate BugReportService implementation.
 *
 * If no class name can be found in the applications properties using
 * IMPL_PROPERTY, then the DEFAULT_IMPL class will be used.
 *
 */
public class BugReportServiceFactory
{
    private static final Logger LOGGER=
        Logger.getLogger(BugReportServiceFactory.class.getName());

    private static final String IMPL_PROPERTY = "bugreport.service";
    private static final String DEFAULT_IMPL =
        "uk.co.jalraren.msdb.services.bugreport.hibernate" +
        ".BugReportServiceHibernate";

    private static BugReportServiceFactory instance;
    private BugReportServiceFactory() {}

    /**
     * Synchronized so that concurrent first calls cannot each build a factory; later calls just
     * return the stored instance.
     */
    public static synchronized BugReportServiceFactory getInstance()
    {
        if (instance == null)
        {
            instance = new BugReportServiceFactory();
        }
        return instance;
    }

    public BugReportService getService() throws FactoryException
    {
        BugReportService bugReportService = null;
        try
        {
            // With no bugreport.service property the Hibernate class name is used. Setting the
            // property to another implementation's name, such as the remote one, changes the type
            // that getService returns.
            Class bugReportServiceClass =
                Class.forName(ApplicationProperties.getProperty(
                            IMPL_PROPERTY,
                            DEFAULT_IMPL));
            bugReportService = (BugReportService)
                bugReportServiceClass.newInstance();
        }
        catch (Exception e)
        {
            LOGGER.error("Unable to create BugReportService", e);
            throw new FactoryException(e);
        }
        return bugReportService;
    }
}

/*
 * Supplies UserService implementations: a lazily created singleton factory builds a fresh service
 * on each getService call by loading, through reflection, the class named in the user.service
 * property, with DEFAULT_IMPL passed as the fallback.
 */
package uk.co.jalraren.msdb.services.user;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class UserServiceFactory
{

    private final Logger LOGGER = Logger.getLogger(UserServiceFactory.class
            .getName());

    private static final String IMPL_PROPERTY = "user.service";
    private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.user.hibernate.UserServiceHibernate";

    private static UserServiceFactory instance;

    private UserServiceFactory()
    {
        super();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserServiceFactory getInstance()
    {
        if (instance == null)
            instance = new UserServiceFactory();

        return instance;
    }

    public UserService getService() throws FactoryException
    {
        UserService service = null;
        try {
            Class serviceClass = Class
                    .forName(ApplicationProperties.getProperty(IMPL_PROPERTY,
                            DEFAULT_IMPL));

            // Needs an accessible no-argument constructor; a class that is not a UserService fails
            // the cast here, and that and every other failure are logged and rethrown as
            // FactoryException.
            service = (UserService) serviceClass.newInstance();
        } catch (Exception e) {
            LOGGER.error("Unable to create UserService", e);

            throw new FactoryException(e);
        }

        return service;

    }

}

package uk.co.jalraren.msdb.services;

import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Holds the configuration parameters required by the hibernate implementations of the service interfaces.
 * May be subclassed to allow for use of different hibernate configuration files.
 *
 */
public class ServiceHibernate
{
    protected static final String DEFAULT_HIBERNATE_CFG_XML = "hibernate.cfg.xml";
    protected String hibernateConfigFile;

    public ServiceHibernate()
    {
        // The default file name is also passed as the property key to look up.
        this(DEFAULT_HIBERNATE_CFG_XML);
    }

    /**
     * The argument is a property name whose value names the config file. If that property is
     * unset, hibernate.cfg.xml is used.
     */
    public ServiceHibernate(String hibernateConfigFilePropertyName)
    {
        hibernateConfigFile = ApplicationProperties.getProperty(
                hibernateConfigFilePropertyName,
                DEFAULT_HIBERNATE_CFG_XML);
    }
}

package uk.co.jalraren.msdb.utility;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Builds one Hibernate SessionFactory per configuration resource, once,
 * and hands it out to every service that uses that configuration.
 */
public class HibernateSessionFactoryManager
{
    private static final Map sessionFactories = new HashMap();

    private HibernateSessionFactoryManager() {}

    public static synchronized SessionFactory getSessionFactory(String configFile)
    {
        SessionFactory sessionFactory = (SessionFactory)sessionFactories.get(configFile);
        if (sessionFactory == null)
        {
            sessionFactory = new Configuration().configure(configFile).buildSessionFactory();
            sessionFactories.put(configFile, sessionFactory);
        }
        return sessionFactory;
    }
}

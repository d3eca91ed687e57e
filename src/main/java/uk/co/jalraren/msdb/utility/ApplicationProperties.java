/*
 * Gives the whole application one shared Properties object, loaded lazily from the classpath
 * resource on first use. getProperty and getIntProperty both go through getProperties, so no
 * caller reads the file directly.
 */
package uk.co.jalraren.msdb.utility;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The application's settings, read once from application.properties on the classpath.
 */
public class ApplicationProperties
{
    private static final Logger LOGGER =
        Logger.getLogger(ApplicationProperties.class.getName());

    private static final String PROPERTIES_FILE = "/application.properties";

    private static Properties properties;

    private ApplicationProperties() {}

    public static synchronized Properties getProperties()
    {
        // The method is synchronized, so only the first caller loads the file and every later
        // caller gets the same object. Even when the file is missing or reading fails, the object
        // is kept as it stands and the file is never read again.
        if (properties == null)
        {
            properties = new Properties();
            try
            {
                InputStream is = ApplicationProperties.class.getResourceAsStream(PROPERTIES_FILE);
                if (is != null)
                {
                    properties.load(is);
                    is.close();
                }
                else
                {
                    LOGGER.warn(PROPERTIES_FILE + " not found on the classpath");
                }
            }
            catch (Exception e)
            {
                LOGGER.error("Unable to read " + PROPERTIES_FILE, e);
            }
        }
        return properties;
    }

    public static String getProperty(String name)
    {
        return getProperties().getProperty(name);
    }

    public static String getProperty(String name, String defaultValue)
    {
        return getProperties().getProperty(name, defaultValue);
    }

    public static int getIntProperty(String name, int defaultValue)
    {
        try
        {
            // A missing property yields null, and trim then throws; that case and a non-numeric
            // value both fall to the default. For example " 25 " gives 25, while "25x" gives
            // defaultValue.
            return Integer.parseInt(getProperty(name).trim());
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }
}

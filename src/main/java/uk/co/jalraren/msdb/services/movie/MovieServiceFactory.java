/*
 * Chooses the MovieService implementation at run time. The "movie.service" application property
 * names a class, and the cliphouse implementation is used when it is unset. Each getService call
 * loads that class and creates a new instance by reflection. The factory itself is a lazily
 * created singleton.
 */
package uk.co.jalraren.msdb.services.movie;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class MovieServiceFactory {

    private final Logger LOGGER = Logger.getLogger(MovieServiceFactory.class.getName());
    private static final String IMPL_PROPERTY = "movie.service";
    private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.movie.cliphouse.MovieServiceCliphouse";
    private static MovieServiceFactory instance = null;

    private MovieServiceFactory(){};
    
    /**
     * Synchronized so that two threads making the first call at once cannot each create a factory.
     */
    public synchronized static MovieServiceFactory getInstance() {
        if (instance == null) {
            instance = new MovieServiceFactory();
        }
        return instance;
    }

    public MovieService getService() throws FactoryException {

        MovieService movieService = null;

        try {
            // The named class needs a no-argument constructor that newInstance can reach, and it
            // must implement MovieService, or the cast on the next line fails.
            Class movieServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
            movieService = (MovieService)movieServiceClass.newInstance();
        } catch (Exception e) {
            LOGGER.error("Unable to create MovieService",e);
            throw new FactoryException(e);
        }

        return movieService;

    }
}

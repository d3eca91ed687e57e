/*
 * Stores movies through Hibernate. The constructor hands ServiceHibernate a property key, and the
 * inherited hibernateConfigFile is used to look up the session factory. Each operation takes the
 * current session, opens a transaction and commits it. On a HibernateException it rolls back, logs
 * the error and rethrows it as DatabaseException. save also stamps missing upload dates on the
 * movie's files. When the movie has exactly one file, save then registers a video through
 * CliphouseUtils, records a movie-to-video link through a second session factory and starts an
 * encode thread.
 */
package uk.co.jalraren.msdb.services.movie.cliphouse;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.movie.MovieFile;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.movie.MovieService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.CliphouseUtils;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class MovieServiceCliphouse extends ServiceHibernate implements MovieService{

    private final Logger LOGGER = Logger.getLogger(MovieServiceCliphouse.class.getName());

    public MovieServiceCliphouse() {
        super("movie.service.hibernate.sessionFactory");
    }

    /**
     * Returns null when the criteria query does not yield exactly one row, so an id with no match
     * gives null rather than an exception.
     */
    public Movie get(Long id) throws DatabaseException {

        Movie result = null;

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(Movie.class);
            criteria.add(Restrictions.eq("id",id));
            List results = criteria.list();
            if (results.size() == 1) {
                result = (Movie)results.get(0);
            }
            session.getTransaction().commit();
            return result;
        } catch(HibernateException he) {
            LOGGER.error("Hibernate error",he);
            // If the rollback itself fails, that failure is only logged, so callers see the
            // original error wrapped in DatabaseException.
            try {
                session.getTransaction().rollback();
            } catch(HibernateException he2) {
                LOGGER.warn("Unable to rollback failed transaction",he2);
            }
            throw new DatabaseException(he);
        }
    }

    /**
     * Checks run before any session is opened. A null director is rejected with
     * ValidationException, a missing title becomes "Untitled" and a missing creation date becomes
     * the current time. These defaults are written into the caller's object, and the same instance
     * is returned after session.save.
     */
    public Movie create(Movie movie) throws ValidationException, DatabaseException {

        Session session = null;

        if (movie.getDirector() == null) {
            throw new ValidationException("Invalid Movie: director field is null");
        }

        if (movie.getTitle() == null) {
            movie.setTitle("Untitled");
        }

        if (movie.getCreationDate() == null) {
            movie.setCreationDate(new Date());
        }
            
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.save(movie);
            session.getTransaction().commit();
            return movie;
        } catch(HibernateException he) {
            LOGGER.error("Hibernate error",he);
            try {
                session.getTransaction().rollback();
            } catch(HibernateException he2) {
                LOGGER.warn("Unable to rollback failed transaction",he2);
            }
            throw new DatabaseException(he);
        }
    }

    /**
     * Uses session.update, so the movie must already be persistent. getMovieFiles must not return
     * null, because the loop iterates it directly. Only failures of this first transaction reach
     * the caller; failures in the link step below are only logged.
     */
    public void save(Movie movie) throws DatabaseException {

        Session session = null;
        
        try{
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Set movieFileSet = movie.getMovieFiles();
            Iterator iterator = movieFileSet.iterator();
            while (iterator.hasNext()) {
                MovieFile movieFile = (MovieFile)iterator.next();
                // Stamping happens before update, so the new upload dates are written in the same
                // transaction as the movie.
                if (movieFile.getUploadDate() == null) {
                    movieFile.setUploadDate(new Date());
                }
            }
            session.update(movie);
            session.getTransaction().commit();
        } catch (HibernateException he) {
            LOGGER.error("Hibernate error",he);
            try {
                session.getTransaction().rollback();
            } catch(HibernateException he2) {
                LOGGER.warn("Unable to rollback failed transaction",he2);
            }
            throw new DatabaseException(he);
        }

        // A movie with exactly one file gets registered as a Cliphouse video
        if (movie.getMovieFiles().size() == 1) {

            // A return of -1 is treated as no video created; in that case neither a link row nor
            // an encode thread follows.
            int videoId = CliphouseUtils.getInstance().insertVideo(movie);

            if (videoId != -1) {

                // Link the movie to the new video; failures here are only logged
                try{

                    // Takes a different session factory, named by the
                    // "msdb.hibernate.sessionFactory" property, so the link row is written in its
                    // own transaction. The movie update above is already committed and stays even
                    // if this step fails.
                    SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(ApplicationProperties.getProperty("msdb.hibernate.sessionFactory"));
                    session = sessionFactory.getCurrentSession();
                    session.beginTransaction();

                    // Native SQL that records the pairing of the movie's id with the new video id
                    // in movie_video_map.
                    session.createSQLQuery("INSERT INTO movie_video_map (movie_id,vid_id) VALUES (" + movie.getId() + "," + videoId + ")").executeUpdate();
                    
                    session.getTransaction().commit();
                } catch (HibernateException he) {
                    LOGGER.error("Hibernate error",he);
                    try {
                        session.getTransaction().rollback();
                    } catch(HibernateException he2) {
                        LOGGER.warn("Unable to rollback failed transaction",he2);
                    }
                }

                // The thread is started whether or not the link row was written, and save returns
                // without waiting for it.
                CliphouseEncodeURLCallerThread encodeURLCaller = new CliphouseEncodeURLCallerThread(videoId);
                encodeURLCaller.start();
            }
        }
    }

    /**
     * Deletes the given instance in one transaction, with the same rollback-and-wrap handling as
     * the other operations.
     */
    public void delete(Movie movie) throws DatabaseException {
        
        Session session = null;

        try{
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.delete(movie);
            session.getTransaction().commit();
        } catch (HibernateException he) {
            LOGGER.error("Hibernate error",he);
            try {
                session.getTransaction().rollback();
            } catch(HibernateException he2) {
                LOGGER.warn("Unable to rollback failed transaction",he2);
            }
            throw new DatabaseException(he);
        }
    }

}

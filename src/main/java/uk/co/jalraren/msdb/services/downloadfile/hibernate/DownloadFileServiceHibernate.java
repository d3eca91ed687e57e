/*
 * Creates DownloadFile rows and reads them back, either all active ones or one by id. Every method
 * follows the same shape: get the current session from the factory for hibernateConfigFile, begin
 * a transaction, do one save or one criteria query, commit and return. Any HibernateException is
 * logged, a rollback is attempted with its own failure only logged, and a DatabaseException
 * wrapping the first error is thrown.
 */
package uk.co.jalraren.msdb.services.downloadfile.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.DownloadFile;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.downloadfile.DownloadFileService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class DownloadFileServiceHibernate extends ServiceHibernate implements DownloadFileService {

    private final Logger LOGGER = Logger.getLogger(DownloadFileServiceHibernate.class.getName());

    /**
     * Uses save rather than saveOrUpdate, so the file is always inserted as a new row; the same
     * instance passed in is returned after commit.
     */
    public DownloadFile create(DownloadFile dl) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.save(dl);
            session.getTransaction().commit();
            return dl;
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
     * Returns only files whose active flag is true, as a raw List of DownloadFile; the list is
     * empty when none are active.
     */
    public List getAllActive() throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(DownloadFile.class);
            criteria.add(Restrictions.eq("active",Boolean.TRUE));
            List results = criteria.list();
            session.getTransaction().commit();
            return results;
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
     * The row is returned only when exactly one matches the id; otherwise the result stays null,
     * so an id with no row gives null rather than an exception.
     */
    public DownloadFile get(Long id) throws DatabaseException {

        DownloadFile result = null;

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(DownloadFile.class);
            criteria.add(Restrictions.eq("id",id));
            List results = criteria.list();
            if (results.size() == 1) {
                result = (DownloadFile)results.get(0);
            }
            // Commit runs whether or not a row was found.
            session.getTransaction().commit();
            return result;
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

}

/*
 * Reads categoryTypes rows and categorySearch rows through Hibernate criteria queries; none of the
 * methods writes. Each method takes the current session from the factory for hibernateConfigFile,
 * begins a transaction, lists the matching rows, commits and returns. A HibernateException is
 * logged, a rollback is attempted whose own failure is only logged, and the first error is
 * rethrown wrapped in DatabaseException. The four methods differ only in the entity queried and
 * the single equality restriction added.
 */
package uk.co.jalraren.msdb.services.categoryList.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.categorySearch;
import uk.co.jalraren.msdb.domain.shopping.categoryTypes;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.categoryList.categoryListService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class categoryListServiceHibernate extends ServiceHibernate implements categoryListService {

    private final Logger LOGGER = Logger.getLogger(categoryListServiceHibernate.class.getName());

    /**
     * Looks up one category by id; the result is kept only when exactly one row matches, so zero
     * rows, or more than one, give null.
     */
    public categoryTypes get(Long categoryListId) throws DatabaseException {

        categoryTypes result = null;

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(categoryTypes.class);
            criteria.add(Restrictions.eq("id",categoryListId));
            List results = criteria.list();
            if (results.size() == 1) {
                result = (categoryTypes)results.get(0);
            }
            // Commit comes after the row has been read, so the returned object was loaded inside
            // the transaction; a null result is committed the same way.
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

    /**
     * Returns only the categories whose active property equals Boolean.TRUE, as a raw List of
     * categoryTypes; an empty list when none are active.
     */
    public List getAllActive() throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(categoryTypes.class);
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
     * Filters categorySearch rows on categoryID; the int argument is boxed with Integer.valueOf so
     * Restrictions.eq receives an Integer object.
     */
    public List getAllInCategory(int catId) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(categorySearch.class);
            criteria.add(Restrictions.eq("categoryID",Integer.valueOf(catId)));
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
     * Selects categorySearch rows by the id of their contentPack association rather than by a
     * column on the row itself.
     */
    public List getAllForProduct(int productId) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(categorySearch.class);
            // The int is widened to a Long before comparing, so a productId of 42 is matched as
            // 42L; a plain Integer would be a different type from a Long id.
            criteria.add(Restrictions.eq("contentPack.id",Long.valueOf(productId)));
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

}

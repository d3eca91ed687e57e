/*
 * Stores and reads loyalty point bundles through Hibernate, by id or by the active flag, with
 * create for new bundles and save for stored ones. Every method takes the SessionFactory that
 * HibernateSessionFactoryManager caches for the inherited hibernateConfigFile, uses the factory's
 * current session, does one unit of work in its own transaction, and commits before returning. Any
 * HibernateException is logged and a rollback is attempted. The error then reaches the caller
 * wrapped in DatabaseException, so callers never handle Hibernate's exceptions directly.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.LoyaltyPointBundle;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.shopping.LoyaltyPointBundleService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

/**
 * Hibernate implementation of LoyaltyPointBundleService
 * 
 * 
 */
public class LoyaltyPointBundleServiceHibernate extends ServiceHibernate implements LoyaltyPointBundleService {

	private final Logger LOGGER = Logger.getLogger(LoyaltyPointBundleServiceHibernate.class.getName());

	public LoyaltyPointBundle get(Long id) throws DatabaseException {

		LoyaltyPointBundle result = null;

		Session session = null;
		try {
			// The factory for this config resource is built on the first request and reused after
			// that, so only that first call pays the build cost.
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(LoyaltyPointBundle.class);
			criteria.add(Restrictions.eq("id",id));
			List results = criteria.list();
			// Only a single matching row counts; with no match, result stays null and the caller
			// gets null rather than an exception.
			if (results.size() == 1) {
				result = (LoyaltyPointBundle)results.get(0);
			}
			session.getTransaction().commit();
			return result;
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			// A failed rollback is only logged, so the caller still receives the original
			// HibernateException, wrapped.
			try {
				session.getTransaction().rollback();
			} catch(HibernateException he2) {
				LOGGER.warn("Unable to rollback failed transaction",he2);
			}
			throw new DatabaseException(he);
		}
	}

	public LoyaltyPointBundle create(LoyaltyPointBundle loyaltyPointBundle) throws ValidationException, DatabaseException {

		Session session = null;

		// The check runs before any session is touched, so an invalid bundle writes nothing; a
		// null or zero-length name fails, but a name of only spaces passes.
		if (loyaltyPointBundle.getName() == null || loyaltyPointBundle.getName().length() == 0) {
			throw new ValidationException("Invalid LoyaltyPointBundle: name field is missing");
		}

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			// save inserts the bundle and sets its generated identifier on this same object, which
			// is why the argument itself is returned.
			session.save(loyaltyPointBundle);
			session.getTransaction().commit();
			return loyaltyPointBundle;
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

	public void save(LoyaltyPointBundle loyaltyPointBundle) throws DatabaseException {

		Session session = null;

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			// update attaches the given instance and writes its state at commit; it expects a
			// bundle that already has a database identity, so new bundles go through create.
			session.update(loyaltyPointBundle);
			session.getTransaction().commit();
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

	public List getAllActive() throws DatabaseException {

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(LoyaltyPointBundle.class);
			// Gives the raw list of bundles whose active flag is true, in whatever order the
			// database returns since none is set; an empty list means none are active.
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

}

/*
 * Stores and reads membership plans through Hibernate: lookups by id, by zRef code and by the
 * active flag, plus create and update. Each method fetches the SessionFactory cached for the
 * inherited hibernateConfigFile, works in the factory's current session inside a transaction of
 * its own, and commits before returning. On a HibernateException it logs the error and attempts a
 * rollback, logging only if that also fails. It then rethrows the original error as
 * DatabaseException. create checks the name before any database work, while save assumes the plan
 * is already stored.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.shopping.MembershipPlanService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

/**
 * Hibernate implementation of MembershipPlanService
 * 
 * 
 */
public class MembershipPlanServiceHibernate extends ServiceHibernate implements MembershipPlanService {

	private final Logger LOGGER = Logger.getLogger(MembershipPlanServiceHibernate.class.getName());

	public MembershipPlan get(Long id) throws DatabaseException {

		MembershipPlan result = null;

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(MembershipPlan.class);
			criteria.add(Restrictions.eq("id",id));
			List results = criteria.list();
			// The id lookup requires exactly one row; any other count returns null.
			if (results.size() == 1) {
				result = (MembershipPlan)results.get(0);
			}
			session.getTransaction().commit();
			return result;
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			try {
				// A rollback failure is logged as a warning and swallowed so the first error is
				// the one wrapped and thrown.
				session.getTransaction().rollback();
			} catch(HibernateException he2) {
				LOGGER.warn("Unable to rollback failed transaction",he2);
			}
			throw new DatabaseException(he);
		}
	}

	/**
	 * The plan whose zRef is the given code, or null
	 */
	public MembershipPlan get(String code) throws DatabaseException {

		MembershipPlan result = null;

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(MembershipPlan.class);
			// Unlike the id lookup, any number of matches is accepted and the first is kept; no
			// ordering is added, so when several plans share a code the one returned is whichever
			// row the database lists first.
			criteria.add(Restrictions.eq("zRef",code));
			List results = criteria.list();
			if (results.size() > 0) {
				result = (MembershipPlan)results.get(0);
			}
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

	public MembershipPlan create(MembershipPlan membershipPlan) throws ValidationException, DatabaseException {

		Session session = null;

		// Validation comes before the session is used: a null or zero-length name raises
		// ValidationException with nothing written, while a name made only of spaces is accepted.
		if (membershipPlan.getName() == null || membershipPlan.getName().length() == 0) {
			throw new ValidationException("Invalid MembershipPlan: name field is missing");
		}

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			// save inserts the plan and sets its generated identifier on the passed object, which
			// is then returned as it is.
			session.save(membershipPlan);
			session.getTransaction().commit();
			return membershipPlan;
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

	public void save(MembershipPlan membershipPlan) throws DatabaseException {

		Session session = null;

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			// update reattaches a plan that already has a database identity and writes its state
			// at commit; a plan not yet stored belongs in create.
			session.update(membershipPlan);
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
			Criteria criteria = session.createCriteria(MembershipPlan.class);
			// Returns every plan whose active flag is true as a raw List, in no set order; the
			// list is empty, not null, when no plan is active.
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

/*
 * Reads and stores shopping transactions through Hibernate: one by id, all of one user's, or all
 * dated inside a range, with a single save that both inserts and updates. Each method takes the
 * SessionFactory cached for the inherited hibernateConfigFile, does its query or write in the
 * factory's current session inside a transaction, and commits before returning. A
 * HibernateException is logged and a rollback is attempted. The error then surfaces as
 * DatabaseException. The Transaction type used throughout is the domain entity, distinct from
 * Hibernate's own transaction reached through session.getTransaction().
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.Transaction;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.shopping.TransactionService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

/**
 * Hibernate implementation of TransactionService
 * 
 * 
 */
public class TransactionServiceHibernate extends ServiceHibernate implements TransactionService {

	private final Logger LOGGER = Logger.getLogger(TransactionServiceHibernate.class.getName());

	public Transaction get(Long id) throws DatabaseException {

		Transaction result = null;

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(Transaction.class);
			criteria.add(Restrictions.eq("id",id));
			List results = criteria.list();
			// Exactly one matching row is required; otherwise null is returned.
			if (results.size() == 1) {
				result = (Transaction)results.get(0);
			}
			session.getTransaction().commit();
			return result;
		} catch(HibernateException he) {
			LOGGER.error("Hibernate error",he);
			try {
				// Rollback failure is only logged, so the original error is still the one
				// rethrown.
				session.getTransaction().rollback();
			} catch(HibernateException he2) {
				LOGGER.warn("Unable to rollback failed transaction",he2);
			}
			throw new DatabaseException(he);
		}
	}

	public void save(Transaction transaction) throws DatabaseException {

		Session session = null;

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			// saveOrUpdate chooses insert for a transaction with no identity yet and update for
			// one already stored, so callers need no separate create.
			session.saveOrUpdate(transaction);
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

	public List getUserTransactions(User user) throws DatabaseException {

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(Transaction.class);
			// Matches on the user association and returns that user's transactions in no defined
			// order; an empty list means the user has none.
			criteria.add(Restrictions.eq("user",user));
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

	public List getTransactions(Date startDate, Date endDate) throws DatabaseException {

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(Transaction.class);
			// between includes both ends, meaning date >= startDate and date <= endDate; with an
			// end of 00:00 on some day, a transaction at 10:00 that day falls outside. A start
			// later than the end matches nothing.
			criteria.add(Restrictions.between("date",startDate,endDate));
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

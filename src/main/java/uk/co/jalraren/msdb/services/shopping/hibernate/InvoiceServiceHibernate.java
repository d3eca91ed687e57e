/*
 * Reads a user's invoices and saves an invoice through Hibernate, each call in its own transaction
 * on the current session from the factory for hibernateConfigFile. On a HibernateException it logs
 * the error, tries a rollback, logs any rollback failure and throws a DatabaseException wrapping
 * the original.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.Invoice;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.shopping.InvoiceService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

/**
 * Hibernate implementation of InvoiceService
 * 
 * 
 */
public class InvoiceServiceHibernate extends ServiceHibernate implements InvoiceService {

	private final Logger LOGGER = Logger.getLogger(InvoiceServiceHibernate.class.getName());

	/**
	 * The user's invoices, each with its items
	 */
	public List get(User user) throws DatabaseException {

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(Invoice.class);
			// Restricts on the user association, which Hibernate compares by the given User's
			// identifier.
			criteria.add(Restrictions.eq("user",user));
			// A user with no invoices yields an empty list.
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
	 * saveOrUpdate inserts a new invoice or updates an existing one; nothing is returned, so
	 * callers keep using their own reference.
	 */
	public void save(Invoice invoice) throws DatabaseException {

		Session session = null;

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			session.saveOrUpdate(invoice);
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

}

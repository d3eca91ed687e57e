/*
 * Loads and stores each user's shopping basket through Hibernate. get never returns null: it looks
 * the basket up by user and, when none is stored, builds a fresh one for that user without saving
 * it. save uses saveOrUpdate, so the same call stores a fresh basket and updates an existing one.
 * Both methods use the cached SessionFactory's current session inside their own transaction. They
 * turn a HibernateException into DatabaseException after logging it and attempting a rollback.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.shopping.ShoppingBasketService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

/**
 * Hibernate implementation of ShoppingBasketService
 * 
 * 
 */
public class ShoppingBasketServiceHibernate extends ServiceHibernate implements ShoppingBasketService {

	private final Logger LOGGER = Logger.getLogger(ShoppingBasketServiceHibernate.class.getName());

	/**
	 * The user's saved basket, or a new empty (unsaved) basket for that user
	 */
	public ShoppingBasket get(User user) throws DatabaseException {

		ShoppingBasket result = null;

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(ShoppingBasket.class);
			criteria.add(Restrictions.eq("user", user));
			List results = criteria.list();
			// Several baskets for one user are not rejected; the first row returned is kept, with
			// no ordering applied.
			if (results.size() > 0) {
				result = (ShoppingBasket)results.get(0);
			}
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

		// The fallback is built after the commit and outside the try, so creating it involves no
		// database work and cannot raise DatabaseException.
		if (result == null) {
			result = new ShoppingBasket();
			result.setUser(user);
		}
		return result;
	}

	public void save(ShoppingBasket shoppingBasket) throws DatabaseException {

		Session session = null;

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			// saveOrUpdate picks insert or update from the basket's identifier state, which lets
			// the unsaved basket from get's fallback be stored with this same method.
			session.saveOrUpdate(shoppingBasket);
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

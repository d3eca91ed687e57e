/*
 * Answers shop queries: storefront data per product, paged tag and category searches with a
 * matching count, prices for single products or a whole basket, and the featured content packs.
 * Each database-backed method takes the current session of the factory built for the inherited
 * hibernateConfigFile, does its work in one transaction and commits; on a HibernateException it
 * logs, attempts a rollback and rethrows the error wrapped in a DatabaseException. The search and
 * its count build their filter through the same helper, so both see the same rows. Prices come
 * from a product's PriceBands (cash by currency, points from the MSP price) or from the product's
 * own cash price; basket totals need no session at all.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.shopping.ContentPackBasket;
import uk.co.jalraren.msdb.domain.shopping.LoyaltyPointBundle;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.shopping.Price;
import uk.co.jalraren.msdb.domain.shopping.PriceBands;
import uk.co.jalraren.msdb.domain.shopping.ProductCategory;
import uk.co.jalraren.msdb.domain.shopping.ProductStorefrontData;
import uk.co.jalraren.msdb.domain.shopping.ProductType;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.shopping.CombinedPrice;
import uk.co.jalraren.msdb.services.shopping.ProductStorefrontDataSearchCriteria;
import uk.co.jalraren.msdb.services.shopping.ShoppingService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

/**
 * Hibernate implementation of ShoppingService
 * 
 * 
 */
public class ShoppingServiceHibernate extends ServiceHibernate implements ShoppingService {

	private final Logger LOGGER = Logger.getLogger(ShoppingServiceHibernate.class.getName());

	/**
	 * Storefront data for a content pack is looked up under the CONTENT_PACK type and the pack's
	 * id.
	 */
	public ProductStorefrontData getProductStorefrontData(ContentPack contentPack) throws DatabaseException {
		return getProductStorefrontData(ProductType.CONTENT_PACK, contentPack.getId());
	}

	/**
	 * Storefront data for a bundle is looked up under the CONTENT_PACK_BUNDLE type and the
	 * bundle's id.
	 */
	public ProductStorefrontData getProductStorefrontData(ContentPackBundle contentPackBundle) throws DatabaseException {
		return getProductStorefrontData(ProductType.CONTENT_PACK_BUNDLE, contentPackBundle.getId());
	}

	/**
	 * Matches on the product type's name rather than the type object, together with the product
	 * id. When several rows match, the first row of the unordered list is taken; with none, the
	 * result stays null.
	 */
	private ProductStorefrontData getProductStorefrontData(ProductType productType, Long productId) throws DatabaseException {

		ProductStorefrontData result = null;

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(ProductStorefrontData.class);
			criteria.add(Restrictions.eq("productType.name",productType.getName()));
			criteria.add(Restrictions.eq("productId",productId));
			List results = criteria.list();
			if (results.size() > 0) {
				result = (ProductStorefrontData)results.get(0);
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

	/**
	 * Rejects data without a product type or product id before any session is opened, since
	 * getProductStorefrontData looks rows up by exactly those two fields; the same object that was
	 * passed in is returned after the save.
	 */
	public ProductStorefrontData createProductStorefrontData(ProductStorefrontData productStorefrontData) throws ValidationException, DatabaseException {

		Session session = null;

		if (productStorefrontData.getProductType() == null) {
			throw new ValidationException("Invalid ProductStorefrontData: productType field is null");
		}

		if (productStorefrontData.getProductId() == null) {
			throw new ValidationException("Invalid ProductStorefrontData: productId field is null");
		}

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			session.save(productStorefrontData);
			session.getTransaction().commit();
			return productStorefrontData;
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

	public void saveProductStorefrontData(ProductStorefrontData productStorefrontData) throws DatabaseException {

		Session session = null;

		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			// update reattaches an object loaded in an earlier session and writes all its fields
			// at commit.
			session.update(productStorefrontData);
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

	/**
	 * Returns one page of storefront rows that match the tag and category filter.
	 */
	public List searchProductStorefrontData(ProductStorefrontDataSearchCriteria searchCriteria) throws DatabaseException {

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = createSearchCriteria(session, searchCriteria);
			// Ordering by id keeps pages stable between calls: with firstResult 20 and
			// maximumCount 10 the query returns the 21st to 30th matching rows by id. A null
			// firstResult starts at the first row, and a null maximumCount returns every remaining
			// row.
			criteria.addOrder(Order.asc("id"));
			if (searchCriteria.getFirstResult() != null) {
				criteria.setFirstResult(searchCriteria.getFirstResult().intValue());
			}
			if (searchCriteria.getMaximumCount() != null) {
				criteria.setMaxResults(searchCriteria.getMaximumCount().intValue());
			}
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

	public Integer searchProductStorefrontDataCount(ProductStorefrontDataSearchCriteria searchCriteria) throws DatabaseException {

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = createSearchCriteria(session, searchCriteria);
			// The row-count projection turns the same filter into a single total, so the count
			// agrees with the rows the paged search walks through.
			criteria.setProjection(Projections.rowCount());
			Number count = (Number)criteria.uniqueResult();
			session.getTransaction().commit();
			// The count is read as a Number and narrowed to an int.
			return Integer.valueOf(count.intValue());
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
	 * The filter shared by the search and its count: whole tags from the
	 * comma-separated tags (all of them with tagsAll, else any one), and any
	 * one of the categories in the category list.
	 */
	private Criteria createSearchCriteria(Session session, ProductStorefrontDataSearchCriteria searchCriteria) {

		// A new criteria on ProductStorefrontData; the caller adds ordering, paging or a
		// projection afterwards.
		Criteria criteria = session.createCriteria(ProductStorefrontData.class);

		if (searchCriteria.getTags() != null) {
			// A conjunction needs every tag to match, a disjunction any one of them.
			Junction tagJunction = searchCriteria.isTagsAll() ? Restrictions.conjunction() : Restrictions.disjunction();
			boolean hasTags = false;
			// Splitting ' red, ,blue' gives ' red', ' ' and 'blue'; after trimming, the blank
			// piece is skipped, leaving red and blue.
			String[] tags = searchCriteria.getTags().split(",");
			for (int i = 0; i < tags.length; i++) {
				String tag = tags[i].trim();
				if (tag.length() > 0) {
					// Commas are put around both the stored tags column and the searched tag, so
					// only whole tags match: stored 'red,blue' becomes ',red,blue,', which
					// contains ',red,' but not ',re,'. Hibernate replaces {alias} with the SQL
					// alias of the ProductStorefrontData table, and the tag is bound as a string
					// parameter.
					tagJunction.add(Restrictions.sqlRestriction("locate(?, concat(',', {alias}.tags, ',')) > 0", "," + tag + ",", StringType.INSTANCE));
					hasTags = true;
				}
			}
			// When every piece was blank, no tag restriction is added at all, so the tags string
			// has no effect on the result.
			if (hasTags) {
				criteria.add(tagJunction);
			}
		}

		// A null or empty category list adds no category filter.
		if (searchCriteria.getCategoryList() != null && searchCriteria.getCategoryList().size() > 0) {
			List categoryNames = new ArrayList();
			// Builds one '?' per category, comma-separated and in step with the names list: three
			// categories give '?,?,?' and three bound names.
			StringBuffer placeholders = new StringBuffer();
			Iterator iterator = searchCriteria.getCategoryList().iterator();
			while (iterator.hasNext()) {
				ProductCategory category = (ProductCategory)iterator.next();
				if (categoryNames.size() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				categoryNames.add(category.getName());
			}
			// Every placeholder is bound as a string, so the types array must be as long as the
			// names array.
			Type[] types = new Type[categoryNames.size()];
			for (int i = 0; i < types.length; i++) {
				types[i] = StringType.INSTANCE;
			}
			// A product matches when any of its rows in ProductStorefrontDataCategory carries one
			// of the given names; criteria.add ANDs this with the tag filter when both are
			// present.
			criteria.add(Restrictions.sqlRestriction("{alias}.id in (select productStorefrontDataId from ProductStorefrontDataCategory where name in (" + placeholders + "))", categoryNames.toArray(), types));
		}

		return criteria;
	}

	public Price getContentPackPrice(ContentPack contentPack, String ccy) throws DatabaseException {
		return getPrice(contentPack.getPriceBand(), ccy);
	}

	public Price getContentPackBundlePrice(ContentPackBundle contentPackBundle, String ccy) throws DatabaseException {
		return getPrice(contentPackBundle.getPriceBand(), ccy);
	}

	/**
	 * Builds a Price with both parts filled: the cash price for the given currency from the band's
	 * getPriceForCalculation, and the points price from its MSP price. Content packs and bundles
	 * are both priced through this path.
	 */
	private Price getPrice(PriceBands priceBand, String ccy) {
		Price price = new Price();
		price.setCashPrice(priceBand.getPriceForCalculation(ccy));
		price.setPointsPrice(priceBand.getPriceMSP());
		return price;
	}

	/**
	 * Price of a product by type and id: packs and bundles by their price band,
	 * loyalty point bundles and membership plans by their own cash price.
	 * Null when there is no such product.
	 */
	public Price getPrice(ProductType productType, Long id, String ccy) throws DatabaseException {

		// Stays null both when no product has the id and when the type matches none of the four
		// branches.
		Price result = null;

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			// Types are compared with equals against the constants, so a null productType falls
			// through every branch.
			if (ProductType.CONTENT_PACK.equals(productType)) {
				// session.get returns null for an unknown id instead of throwing; the pack is
				// priced before the commit, while the session that loaded it is still open.
				ContentPack contentPack = session.get(ContentPack.class, id);
				if (contentPack != null) {
					result = getContentPackPrice(contentPack, ccy);
				}
			} else if (ProductType.CONTENT_PACK_BUNDLE.equals(productType)) {
				ContentPackBundle contentPackBundle = session.get(ContentPackBundle.class, id);
				if (contentPackBundle != null) {
					result = getContentPackBundlePrice(contentPackBundle, ccy);
				}
			} else if (ProductType.LOYALTY_POINT_BUNDLE.equals(productType)) {
				LoyaltyPointBundle loyaltyPointBundle = session.get(LoyaltyPointBundle.class, id);
				if (loyaltyPointBundle != null) {
					// Loyalty point bundles and membership plans get only a cash price; the points
					// price stays at whatever a new Price holds.
					result = new Price();
					result.setCashPrice(loyaltyPointBundle.getPriceForCalculation(ccy));
				}
			} else if (ProductType.MEMBERSHIP_PLAN.equals(productType)) {
				MembershipPlan membershipPlan = session.get(MembershipPlan.class, id);
				if (membershipPlan != null) {
					result = new Price();
					result.setCashPrice(membershipPlan.getPriceForCalculation(ccy));
				}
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

	/**
	 * Sum of the basket: content packs in points when paid in points, else in cash;
	 * bundles, loyalty point bundles and the membership plan in cash.
	 */
	public CombinedPrice getShoppingBasketPrice(ShoppingBasket shoppingBasket, String ccy) throws DatabaseException {

		// Works only on the objects already in the basket and opens no session; ccy selects the
		// currency for every cash amount.
		CombinedPrice price = new CombinedPrice();

		Iterator iterator = shoppingBasket.getContentPacks().iterator();
		while (iterator.hasNext()) {
			ContentPackBasket contentPackBasket = (ContentPackBasket)iterator.next();
			PriceBands priceBand = contentPackBasket.getContentPack().getPriceBand();
			// The per-pack pointsPay flag routes each pack: a basket with one points-paid pack and
			// one cash pack sends the first pack's MSP price to addPoints and the second pack's
			// price in ccy to addCash.
			if (contentPackBasket.isPointsPay()) {
				price.addPoints(priceBand.getPriceMSP());
			} else {
				price.addCash(priceBand.getPriceForCalculation(ccy));
			}
		}

		iterator = shoppingBasket.getContentPackBundles().iterator();
		while (iterator.hasNext()) {
			ContentPackBundle contentPackBundle = (ContentPackBundle)iterator.next();
			price.addCash(contentPackBundle.getPriceBand().getPriceForCalculation(ccy));
		}

		iterator = shoppingBasket.getLoyaltyPointBundles().iterator();
		while (iterator.hasNext()) {
			LoyaltyPointBundle loyaltyPointBundle = (LoyaltyPointBundle)iterator.next();
			price.addCash(loyaltyPointBundle.getPriceForCalculation(ccy));
		}

		// The membership plan is optional; a null plan adds nothing.
		if (shoppingBasket.getMembershipPlan() != null) {
			price.addCash(shoppingBasket.getMembershipPlan().getPriceForCalculation(ccy));
		}

		return price;
	}

	public List getFeaturedContentPacks() throws DatabaseException {

		Session session = null;
		try {
			SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
			session = sessionFactory.getCurrentSession();
			session.beginTransaction();
			Criteria criteria = session.createCriteria(ContentPack.class);
			// Returns every content pack whose featured flag is true, unordered and unpaged.
			criteria.add(Restrictions.eq("featured",Boolean.TRUE));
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

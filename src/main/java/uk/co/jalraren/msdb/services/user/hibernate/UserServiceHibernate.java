/*
 * Keeps user accounts and the records tied to them: registration and login checks, searches with
 * matching counts, licences, publisher licences, loyalty point awards, friend referrals, login
 * records, hardware reports and plan fields. Each method that touches the database takes the
 * current session of the factory built for the inherited hibernateConfigFile, does its work in one
 * transaction and commits; on a HibernateException it logs, attempts a rollback and rethrows the
 * error wrapped in a DatabaseException. User passwords are stored through the private digest
 * helper as a salted PBKDF2 string, and publisher licence passwords as a single unsalted SHA-256
 * hex digest. Login checks recompute the digest with the algorithm stored on the user. A few
 * methods (the login check, the password change and publisher licence creation) only build objects
 * and delegate to the others.
 */
package uk.co.jalraren.msdb.services.user.hibernate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.HardwareReport;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.LoyaltyPointAwardRecord;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.user.NameAlreadyRegisteredException;
import uk.co.jalraren.msdb.services.user.UserSearchCriteria;
import uk.co.jalraren.msdb.services.user.UserService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class UserServiceHibernate extends ServiceHibernate implements UserService{

    private final Logger LOGGER = Logger.getLogger(UserServiceHibernate.class.getName());

    /**
     * Algorithm for publisher licence passwords: one plain SHA-256 round, hex encoded to 64
     * characters.
     */
    private static final String PASSWORD_DIGEST_ALGORITHM = "SHA-256";

    /**
     * Algorithm for user passwords; its PBKDF2 prefix is what sends digest down the salted path.
     */
    private static final String USER_PASSWORD_DIGEST_ALGORITHM = "PBKDF2WithHmacSHA256";

    /**
     * PBKDF2 iteration count. The count is not stored with the digest, so changing it makes every
     * stored user digest fail to verify.
     */
    private static final int PASSWORD_DIGEST_ITERATIONS = 600000;

    /**
     * One shared generator supplies the 16-byte salt of every new PBKDF2 digest.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Creates and stores a user with a new salted digest and the current time as the registration
     * date; a name that is already in use is refused.
     */
    public User register(String name, String password) throws NameAlreadyRegisteredException, DatabaseException {

        User user = new User();
        user.setName(name);
        // The costly digest is computed before any session or transaction is opened; passing null
        // as the stored value makes digest draw a new salt.
        user.setPasswordDigest(digest(password, USER_PASSWORD_DIGEST_ALGORITHM, null));
        user.setPasswordDigestAlgorithm(USER_PASSWORD_DIGEST_ALGORITHM);
        user.setRegistrationDate(new Date());

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(User.class);
            criteria.add(Restrictions.eq("name",name));
            // The name check and the insert run in the same transaction.
            if (criteria.list().size() > 0) {
                // Commits the read-only transaction so it has ended before
                // NameAlreadyRegisteredException is thrown; nothing has been saved at this point.
                session.getTransaction().commit();
                throw new NameAlreadyRegisteredException("Name already registered: " + name);
            }
            // save assigns the identifier, so the returned user carries its new id.
            session.save(user);
            session.getTransaction().commit();
            return user;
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
     * uniqueResult returns null when no user has the name, and fails as a DatabaseException when
     * more than one does.
     */
    public User get(String name) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(User.class);
            criteria.add(Restrictions.eq("name",name));
            User result = (User)criteria.uniqueResult();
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
     * Looks the user up through a criteria on id; null when no row matches.
     */
    public User get(Long id) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(User.class);
            criteria.add(Restrictions.eq("id",id));
            User result = (User)criteria.uniqueResult();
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
     * Several users may share an email; ordering by id makes the lowest-id user the result, and
     * null is returned when none match.
     */
    public User getByEmail(String email) throws DatabaseException {

        User result = null;

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(User.class);
            criteria.add(Restrictions.eq("email",email));
            criteria.addOrder(Order.asc("id"));
            List results = criteria.list();
            if (results.size() > 0) {
                result = (User)results.get(0);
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
     * Returns the user only when the password reproduces the stored digest; an unknown name, a
     * user with no digest and a wrong password all return null.
     */
    public User checkLoginCredentials(String name, String password) throws DatabaseException {

        User user = get(name);
        // The stored digest goes back into digest so that the PBKDF2 path reuses its salt: stored
        // 'S:D' yields 'S:' plus the newly derived hex key, which equals 'S:D' only for the same
        // password. For SHA-256 digests the stored value is ignored and the plain hex digests are
        // compared.
        if (user != null && user.getPasswordDigest() != null
                && user.getPasswordDigest().equals(digest(password, user.getPasswordDigestAlgorithm(), user.getPasswordDigest()))) {
            return user;
        }
        return null;
    }

    /**
     * update reattaches a user loaded in an earlier session and writes all its fields at commit.
     */
    public void save(User user) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.update(user);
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
     * Deletes the given user row in its own transaction.
     */
    public void delete(User user) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.delete(user);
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
     * Always re-digests with PBKDF2 and a new salt, so a user whose digest used another algorithm
     * is moved onto PBKDF2 here.
     */
    public void changePassword(User user, String newPassword) throws DatabaseException {

        user.setPasswordDigest(digest(newPassword, USER_PASSWORD_DIGEST_ALGORITHM, null));
        user.setPasswordDigestAlgorithm(USER_PASSWORD_DIGEST_ALGORITHM);
        // The new digest and algorithm are stored through save, in save's own transaction.
        save(user);
    }

    /**
     * Filters with the shared restrictions, then orders and pages the result.
     */
    public List search(UserSearchCriteria searchCriteria) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(User.class);
            addSearchRestrictions(criteria, searchCriteria);
            // Newest registrations come first when requested; otherwise no order is added.
            if (searchCriteria.isOrderByDate()) {
                criteria.addOrder(Order.desc("registrationDate"));
            }
            // firstResult is a zero-based offset and maximumCount a page size; a null value leaves
            // either one unset.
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

    /**
     * Counts the users the same restrictions would return, ignoring order and paging.
     */
    public Integer searchCount(UserSearchCriteria searchCriteria) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(User.class);
            addSearchRestrictions(criteria, searchCriteria);
            criteria.setProjection(Projections.rowCount());
            // rowCount is read as a Long here and narrowed to an int.
            Long count = (Long)criteria.uniqueResult();
            session.getTransaction().commit();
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
     * Lists users whose name contains the query anywhere, in name order, paged by firstResult and
     * maximumCount when these are not null.
     */
    public List simpleSearch(String query, Integer firstResult, Integer maximumCount) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(User.class);
            // MatchMode.ANYWHERE wraps the query in wildcards, so 'ann' becomes '%ann%' and
            // matches 'banner' as well as names that start with it.
            criteria.add(Restrictions.like("name",query,MatchMode.ANYWHERE));
            criteria.addOrder(Order.asc("name"));
            if (firstResult != null) {
                criteria.setFirstResult(firstResult.intValue());
            }
            if (maximumCount != null) {
                criteria.setMaxResults(maximumCount.intValue());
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

    /**
     * Counts the same name matches that simpleSearch finds for the query, without paging.
     */
    public Integer simpleSearchCount(String query) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(User.class);
            criteria.add(Restrictions.like("name",query,MatchMode.ANYWHERE));
            criteria.setProjection(Projections.rowCount());
            Long count = (Long)criteria.uniqueResult();
            session.getTransaction().commit();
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
     * Every licence whose user association is the given user, unordered.
     */
    public List getLicences(User user) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(Licence.class);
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

    /**
     * Inserts one licence in its own transaction.
     */
    public void addLicence(Licence licence) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.save(licence);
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
     * All licences are saved in one transaction, so a failure on any one rolls back those saved
     * before it; an empty list commits without inserting anything.
     */
    public void addLicences(List licences) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Iterator iterator = licences.iterator();
            while (iterator.hasNext()) {
                session.save(iterator.next());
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
    }

    /**
     * between includes both ends, so a licence created exactly at minimumDate or maximumDate is
     * returned; results come oldest first.
     */
    public List getLicences(Date minimumDate, Date maximumDate) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(Licence.class);
            criteria.add(Restrictions.between("creationDate",minimumDate,maximumDate));
            criteria.addOrder(Order.asc("creationDate"));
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
     * Deletes the given licence row in its own transaction.
     */
    public void deleteLicence(Licence licence) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.delete(licence);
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
     * Adds points to the user's balance and writes an award record in one transaction, so the
     * balance change and its record are committed or rolled back together.
     */
    public LoyaltyPointAwardRecord awardLoyaltyPoints(Long userId, int points, String reason, Long awardedByUserId) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            // get returns null rather than throwing when no user has the id.
            User user = session.get(User.class, userId);
            if (user == null) {
                // Ends the transaction itself before the missing user is reported; nothing has
                // been changed yet.
                session.getTransaction().rollback();
                throw new DatabaseException("No user with id " + userId);
            }
            // The user is managed by this session, so the new balance is written at commit without
            // an explicit save: 120 points plus an award of 30 stores 150, and a negative award
            // lowers the balance by that amount.
            user.setLoyaltyPoints(user.getLoyaltyPoints() + points);
            // The record keeps ids rather than User objects for both the recipient and the
            // awarding user, with the current time as its date.
            LoyaltyPointAwardRecord record = new LoyaltyPointAwardRecord();
            record.setUserId(userId);
            record.setPoints(points);
            record.setReason(reason);
            record.setAwardedByUserId(awardedByUserId);
            record.setDate(new Date());
            session.save(record);
            // The record is returned after the commit, so its id has been assigned.
            session.getTransaction().commit();
            return record;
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
     * Returns a user's awards oldest first.
     */
    public List getLoyaltyPointAwardHistory(Long userId) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(LoyaltyPointAwardRecord.class);
            criteria.add(Restrictions.eq("userId",userId));
            criteria.addOrder(Order.asc("date"));
            // Awards with the same date fall back to id order, so the sequence is repeatable.
            criteria.addOrder(Order.asc("id"));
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
     * The single publisher licence of a user, or null; more than one matching row fails as a
     * DatabaseException.
     */
    public PublisherLicence getPublisherLicence(User user) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(PublisherLicence.class);
            criteria.add(Restrictions.eq("user",user));
            PublisherLicence result = (PublisherLicence)criteria.uniqueResult();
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
     * Inserts the licence as given in its own transaction; createPublisherLicence builds one and
     * stores it through here.
     */
    public void addPublisherLicence(PublisherLicence licence) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.save(licence);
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
     * Builds a publisher licence with an unsalted SHA-256 hex digest of the password and the
     * current time as its creation date, then stores it in a separate transaction through
     * addPublisherLicence.
     */
    public void createPublisherLicence(User user, String publisherName, String password, byte[] secureLicenceObject) throws DatabaseException {

        PublisherLicence licence = new PublisherLicence();
        licence.setUser(user);
        licence.setPublisherName(publisherName);
        // No stored value is passed, and the SHA-256 path ignores it anyway, so the digest is just
        // 64 hex characters with no salt prefix.
        licence.setPasswordDigest(digest(password, PASSWORD_DIGEST_ALGORITHM, null));
        licence.setPasswordDigestAlgorithm(PASSWORD_DIGEST_ALGORITHM);
        licence.setSecureLicenceObject(secureLicenceObject);
        licence.setCreationDate(new Date());
        addPublisherLicence(licence);
    }

    /**
     * Deletes every publisher licence of the user; all deletions commit together, and for a user
     * with none the transaction commits without changes.
     */
    public void deletePublisherLicence(User user) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(PublisherLicence.class);
            criteria.add(Restrictions.eq("user",user));
            Iterator iterator = criteria.list().iterator();
            while (iterator.hasNext()) {
                session.delete(iterator.next());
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
    }

    /**
     * Inserts a referral in its own transaction.
     */
    public void addFriendReferral(FriendReferral referral) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.save(referral);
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
     * The referral with this code, or null; duplicate codes fail as a DatabaseException.
     */
    public FriendReferral getFriendReferral(String code) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(FriendReferral.class);
            criteria.add(Restrictions.eq("code",code));
            FriendReferral result = (FriendReferral)criteria.uniqueResult();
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
     * The referral whose referee is this user, or null; more than one match fails as a
     * DatabaseException.
     */
    public FriendReferral getFriendReferral(User referee) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(FriendReferral.class);
            criteria.add(Restrictions.eq("referee",referee));
            FriendReferral result = (FriendReferral)criteria.uniqueResult();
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
     * update reattaches a referral loaded earlier and writes its fields at commit.
     */
    public void saveFriendReferral(FriendReferral referral) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.update(referral);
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
     * Inserts one login record in its own transaction.
     */
    public void addUserLoginRecord(UserLoginRecord loginRecord) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.save(loginRecord);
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
     * Builds a hardware report from the given strings, dated now, and inserts it.
     */
    public void submitHardwareReport(User user, String processor, String operatingSystem, String memory, String graphics) throws DatabaseException {

        HardwareReport report = new HardwareReport();
        report.setUser(user);
        report.setProcessor(processor);
        report.setOperatingSystem(operatingSystem);
        report.setMemory(memory);
        report.setGraphics(graphics);
        report.setDate(new Date());

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.save(report);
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
     * Reports dated within the range, both ends included, oldest first.
     */
    public List getHardwareReports(Date minimumDate, Date maximumDate) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            Criteria criteria = session.createCriteria(HardwareReport.class);
            criteria.add(Restrictions.between("date",minimumDate,maximumDate));
            criteria.addOrder(Order.asc("date"));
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
     * Inserts a grant or revoke record as given, in its own transaction.
     */
    public void addLicenceGrantRevokeRecord(LicenceGrantRevokeRecord record) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.save(record);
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
     * Sets a user's activePlan through a bulk HQL update and returns the number of rows changed, 0
     * when no user has the id.
     */
    public int setActivePlan(Long userId, MembershipPlan plan) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            // The plan id is narrowed to an Integer before binding. A bulk update goes straight to
            // the database, so a User object already loaded in memory keeps its old activePlan.
            int updated = session.createQuery("update User set activePlan = :activePlan where id = :id")
                    .setParameter("activePlan", Integer.valueOf(plan.getId().intValue()))
                    .setParameter("id", userId)
                    .executeUpdate();
            session.getTransaction().commit();
            return updated;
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
     * Writes the same date into both expiresDate and expiresTime through a bulk update; the row
     * count is not returned, so an unknown id changes nothing and raises no error.
     */
    public void setPlanExpires(Long userId, Date date) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.createQuery("update User set expiresDate = :expires, expiresTime = :expires where id = :id")
                    .setParameter("expires", date)
                    .setParameter("id", userId)
                    .executeUpdate();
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
     * Each non-null field adds one condition and the conditions are ANDed together; with every
     * field null, all users match.
     */
    private void addSearchRestrictions(Criteria criteria, UserSearchCriteria searchCriteria) {
        // Name and email are exact matches, unlike the substring match of simpleSearch.
        if (searchCriteria.getName() != null) {
            criteria.add(Restrictions.eq("name",searchCriteria.getName()));
        }
        if (searchCriteria.getEmail() != null) {
            criteria.add(Restrictions.eq("email",searchCriteria.getEmail()));
        }
        // ge and le make the registration date range inclusive at both ends; either bound may be
        // left open.
        if (searchCriteria.getMinimumRegistrationDate() != null) {
            criteria.add(Restrictions.ge("registrationDate",searchCriteria.getMinimumRegistrationDate()));
        }
        if (searchCriteria.getMaximumRegistrationDate() != null) {
            criteria.add(Restrictions.le("registrationDate",searchCriteria.getMaximumRegistrationDate()));
        }
    }

    /**
     * A PBKDF2 digest is stored as its hex salt, ':' and the hex digest; a new one gets a new salt,
     * a check (stored not null) reuses the stored one. Other algorithms are one unsalted round.
     */
    private String digest(String password, String algorithm, String stored) throws DatabaseException {
        try {
            byte[] digest;
            // Holds the salt prefix for PBKDF2 and stays empty otherwise, so a SHA-256 result is
            // the bare hex digest.
            StringBuilder hex = new StringBuilder();
            // Any algorithm name starting with PBKDF2 takes the salted path.
            if (algorithm.startsWith("PBKDF2")) {
                byte[] salt = new byte[16];
                // A null stored value means a new digest, so a random 16-byte salt is drawn.
                if (stored == null) {
                    RANDOM.nextBytes(salt);
                } else {
                    // The salt is the hex text before the first ':' of the stored digest, 32
                    // characters for a 16-byte salt.
                    salt = HexFormat.of().parseHex(stored.substring(0, stored.indexOf(':')));
                }
                // Derives a 256-bit key (32 bytes, or 64 hex characters) from the password's
                // characters using the iteration count.
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PASSWORD_DIGEST_ITERATIONS, 256);
                digest = SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
                // The PBKDF2 result is therefore 32 salt hex characters, then ':', then 64 digest
                // hex characters.
                hex.append(HexFormat.of().formatHex(salt)).append(':');
            } else {
                // Algorithms other than PBKDF2 hash the UTF-8 bytes of the password once, with no
                // salt.
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                digest = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
            }
            return hex.append(HexFormat.of().formatHex(digest)).toString();
        } catch(NoSuchAlgorithmException | InvalidKeySpecException nsae) {
            // An algorithm name the JVM does not provide, or a rejected key spec, surfaces as a
            // DatabaseException naming the algorithm.
            throw new DatabaseException("Unknown password digest algorithm " + algorithm, nsae);
        }
    }
}

/*
 * Declares the user operations the rest of the program calls through: registration and login
 * checks, lookup and search, licences and publisher licences, loyalty points, friend referrals,
 * login and hardware records, and membership plan state. Every method declares DatabaseException,
 * and register also declares NameAlreadyRegisteredException. Implementations are obtained from
 * UserServiceFactory, which picks the class from configuration. The List results are raw types, so
 * callers must cast the elements themselves.
 */
package uk.co.jalraren.msdb.services.user;

import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.LoyaltyPointAwardRecord;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface UserService
{

    /**
     * The only operation that declares a duplicate-name failure separately from a storage failure.
     */
    public abstract User register(String name, String password)
            throws NameAlreadyRegisteredException, DatabaseException;

    /**
     * The get overloads are chosen at compile time by argument type: a String argument selects the
     * name form, a Long the id form.
     */
    public abstract User get(String name) throws DatabaseException;

    public abstract User get(Long id) throws DatabaseException;

    public abstract User getByEmail(String email) throws DatabaseException;

    public abstract User checkLoginCredentials(String name, String password)
            throws DatabaseException;

    public abstract void save(User user) throws DatabaseException;

    public abstract void delete(User user) throws DatabaseException;

    public abstract void changePassword(User user, String newPassword)
            throws DatabaseException;

    /**
     * search and searchCount take the same UserSearchCriteria object, whose firstResult and
     * maximumCount fields carry the paging values.
     */
    public abstract List search(UserSearchCriteria criteria)
            throws DatabaseException;

    public abstract Integer searchCount(UserSearchCriteria criteria)
            throws DatabaseException;

    /**
     * simpleSearch takes paging as separate arguments instead of a criteria object, while
     * simpleSearchCount takes only the query.
     */
    public abstract List simpleSearch(String query, Integer firstResult,
            Integer maximumCount) throws DatabaseException;

    public abstract Integer simpleSearchCount(String query)
            throws DatabaseException;

    /**
     * getLicences has a one-argument form taking a User and a two-argument form taking a date
     * range.
     */
    public abstract List getLicences(User user) throws DatabaseException;

    public abstract void addLicence(Licence licence) throws DatabaseException;

    public abstract void addLicences(List licences) throws DatabaseException;

    public abstract List getLicences(Date minimumDate, Date maximumDate)
            throws DatabaseException;

    public abstract void deleteLicence(Licence licence) throws DatabaseException;

    /**
     * Both the recipient and the awarding user are given by id rather than as User objects, and
     * the call returns a LoyaltyPointAwardRecord.
     */
    public abstract LoyaltyPointAwardRecord awardLoyaltyPoints(Long userId,
            int points, String reason, Long awardedByUserId)
            throws DatabaseException;

    public abstract List getLoyaltyPointAwardHistory(Long userId)
            throws DatabaseException;

    public abstract PublisherLicence getPublisherLicence(User user)
            throws DatabaseException;

    public abstract void addPublisherLicence(PublisherLicence licence)
            throws DatabaseException;

    public abstract void createPublisherLicence(User user, String name,
            String description, byte[] defaultVoice) throws DatabaseException;

    public abstract void deletePublisherLicence(User user)
            throws DatabaseException;

    public abstract void addFriendReferral(FriendReferral referral)
            throws DatabaseException;

    /**
     * getFriendReferral is overloaded to look up either by a String code or by a User.
     */
    public abstract FriendReferral getFriendReferral(String code)
            throws DatabaseException;

    public abstract FriendReferral getFriendReferral(User user)
            throws DatabaseException;

    public abstract void saveFriendReferral(FriendReferral referral)
            throws DatabaseException;

    public abstract void addUserLoginRecord(UserLoginRecord loginRecord) throws DatabaseException;

    public abstract void submitHardwareReport(User user, String processor, String operatingSystem, String memory, String graphics) throws DatabaseException;

    public abstract List getHardwareReports(Date minimumDate, Date maximumDate)
            throws DatabaseException;

    public abstract void addLicenceGrantRevokeRecord(LicenceGrantRevokeRecord record) throws DatabaseException;

    /**
     * Plan state is set by user id; setActivePlan returns an int, while setPlanExpires returns
     * nothing.
     */
    public abstract int setActivePlan(Long userId, MembershipPlan plan) throws DatabaseException;

    public abstract void setPlanExpires(Long userId, Date date) throws DatabaseException;

}

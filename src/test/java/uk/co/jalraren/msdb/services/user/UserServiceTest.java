/*
 * Runs the user service against a live database through Hibernate, covering accounts, search,
 * licences, loyalty points, publisher licences, referrals, login records, hardware reports and
 * membership plans. One service instance comes from the factory in the @BeforeAll method, and
 * every test shares it. Each test makes its own users, and their names end in System.nanoTime() so
 * they do not clash with rows left by earlier runs or by other tests. Content packs and membership
 * plans go in through persist, because the tests only need rows for licences and users to point
 * to.
 */
package uk.co.jalraren.msdb.services.user;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.HardwareReport;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.LoyaltyPointAwardRecord;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class UserServiceTest {

    /**
     * Set once before any test runs; the tests use it and never replace it.
     */
    private static UserService service;

    @BeforeAll
    static void getService() throws Exception {
        service = UserServiceFactory.getInstance().getService();
    }

    private static User register(String prefix) throws Exception {
        // The nanoTime suffix keeps each name unique. Tests that log in with this helper's users
        // rely on the password being "secret".
        return service.register(prefix + System.nanoTime(), "secret");
    }

    // content packs and membership plans are made by no service: saved directly
    private static void persist(Object entity) {
        // The session comes from the shared factory built from hibernate.cfg.xml, so the entity
        // goes into the same database the service reads.
        Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml").getCurrentSession();
        session.beginTransaction();
        session.save(entity);
        // Committing here makes the row visible to the service's own transactions. The id that
        // save assigns is read later, as plan.getId() is.
        session.getTransaction().commit();
    }

    @Test
    void registerLookUpLogInChangePasswordAndDelete() throws Exception {
        User user = register("reg");
        String name = user.getName();
        assertNotNull(user.getRegistrationDate());
        // salted: the same password is stored under another digest for each user
        assertNotEquals(user.getPasswordDigest(), register("reg").getPasswordDigest());
        // The second password differs from the first, which shows the rejection depends on the
        // name alone.
        assertThrows(NameAlreadyRegisteredException.class, () -> service.register(name, "other"));

        user.setEmail(name + "@example.com");
        // The email is only set after registration, so this save must write it for getByEmail
        // below to find the user.
        service.save(user);
        assertEquals(user.getId(), service.get(name).getId());
        assertEquals(name, service.get(user.getId()).getName());
        assertEquals(name, service.getByEmail(name + "@example.com").getName());

        // A match returns the User, and a wrong password gives null rather than an exception.
        assertEquals(user, service.checkLoginCredentials(name, "secret"));
        assertNull(service.checkLoginCredentials(name, "wrong"));
        service.changePassword(user, "changed");
        // After the change the old password no longer matches.
        assertNull(service.checkLoginCredentials(name, "secret"));
        assertEquals(user, service.checkLoginCredentials(name, "changed"));

        service.delete(user);
        // A deleted user gives null from both lookups, by id and by name.
        assertNull(service.get(user.getId()));
        assertNull(service.get(name));
    }

    @Test
    void searchFiltersOrdersAndPages() throws Exception {
        // The tag goes into every name and into the shared email, which keeps the three users
        // apart from all other rows in the search.
        String tag = "srch" + System.nanoTime();
        User a = service.register(tag + "a", "secret");
        // The 5 ms pauses give a, b and c different registration dates, so ordering by date is
        // strict and the date bounds below separate them.
        Thread.sleep(5);
        User b = service.register(tag + "b", "secret");
        Thread.sleep(5);
        User c = service.register(tag + "c", "secret");
        for (User user : List.of(a, b, c)) {
            user.setEmail(tag + "@example.com");
            service.save(user);
        }

        UserSearchCriteria criteria = new UserSearchCriteria();
        criteria.setEmail(tag + "@example.com");
        criteria.setOrderByDate(true);
        // Ordering by date is newest first, which gives c, b, a.
        assertEquals(List.of(c, b, a), service.search(criteria));
        assertEquals(3, service.searchCount(criteria));
        criteria.setFirstResult(1);
        criteria.setMaximumCount(1);
        // Paging starts from zero: first result 1 with at most 1 row skips c and returns only b.
        assertEquals(List.of(b), service.search(criteria));

        criteria = new UserSearchCriteria();
        criteria.setEmail(tag + "@example.com");
        criteria.setMinimumRegistrationDate(b.getRegistrationDate());
        criteria.setMaximumRegistrationDate(c.getRegistrationDate());
        criteria.setOrderByDate(true);
        // Both date bounds are inclusive: the minimum is b's date and the maximum is c's, and both
        // come back, while a, registered earlier, does not.
        assertEquals(List.of(c, b), service.search(criteria));
        assertEquals(2, service.searchCount(criteria));

        criteria = new UserSearchCriteria();
        criteria.setName(a.getName());
        assertEquals(List.of(a), service.search(criteria));

        // All three names start with the tag, and simpleSearch returns them as a, b, c. Page (0,
        // 2) gives a and b; page (2, 2) gives only c, because there are just three matches.
        assertEquals(List.of(a, b), service.simpleSearch(tag, 0, 2));
        assertEquals(List.of(c), service.simpleSearch(tag, 2, 2));
        // The count covers every match and ignores paging.
        assertEquals(3, service.simpleSearchCount(tag));
    }

    @Test
    void licencesAddListByUserAndDateAndDelete() throws Exception {
        User user = register("lic");
        ContentPack pack = new ContentPack();
        pack.setName("pack" + System.nanoTime());
        persist(pack);
        // The start of the range is taken before one and two are dated, so both fall within [from,
        // now], and old is dated far earlier.
        Date from = new Date();
        Licence one = licence(user, pack, new Date());
        Licence two = licence(user, pack, new Date());
        Licence old = licence(user, pack, new Date(1000000000000L));
        service.addLicence(one);
        service.addLicences(List.of(two, old));
        // Single and batch adds both count: 3 licences for the user.
        assertEquals(3, service.getLicences(user).size());

        // The service returns a raw List, so each element is cast. Ids are compared because the
        // add calls set them on these objects.
        List ids = service.getLicences(from, new Date()).stream().map(l -> ((Licence) l).getId()).toList();
        assertTrue(ids.containsAll(List.of(one.getId(), two.getId())));
        assertFalse(ids.contains(old.getId()));

        service.deleteLicence(two);
        // Deleting one licence leaves 2.
        assertEquals(2, service.getLicences(user).size());

        LicenceGrantRevokeRecord record = new LicenceGrantRevokeRecord();
        record.setUser(user);
        record.setContentPack(pack);
        record.setGranted(true);
        record.setDate(new Date());
        service.addLicenceGrantRevokeRecord(record);
        // The id appears on the record that was passed in, so the add stores this object itself.
        assertNotNull(record.getId());
    }

    private static Licence licence(User user, ContentPack pack, Date created) {
        Licence licence = new Licence();
        licence.setUser(user);
        licence.setContentPack(pack);
        licence.setCreationDate(created);
        return licence;
    }

    @Test
    void loyaltyPointsAreAwardedNeverBelowZeroAndListedOldestFirst() throws Exception {
        User user = register("pts");
        LoyaltyPointAwardRecord award = service.awardLoyaltyPoints(user.getId(), 100, "welcome", null);
        assertNotNull(award.getDate());
        // The user is read again so the stored total is checked, not the copy in memory.
        assertEquals(100, service.get(user.getId()).getLoyaltyPoints());

        service.awardLoyaltyPoints(user.getId(), -250, "refund", user.getId());
        // 100 - 250 would be -150, but the stored total stops at 0.
        assertEquals(0, service.get(user.getId()).getLoyaltyPoints());

        List history = service.getLoyaltyPointAwardHistory(user.getId());
        // The history still keeps the full -250 asked for, listed oldest first.
        assertEquals(List.of(100, -250), history.stream().map(r -> ((LoyaltyPointAwardRecord) r).getPoints()).toList());
    }

    @Test
    void publisherLicenceCreateGetDeleteAndAdd() throws Exception {
        User user = register("pub");
        service.createPublisherLicence(user, "Studio", "pubpass", new byte[] {1, 2, 3});
        PublisherLicence licence = service.getPublisherLicence(user);
        assertEquals("Studio", licence.getPublisherName());
        assertArrayEquals(new byte[] {1, 2, 3}, licence.getSecureLicenceObject());
        assertNotNull(licence.getCreationDate());
        MessageDigest digest = MessageDigest.getInstance(licence.getPasswordDigestAlgorithm());
        // Unlike the salted user password, the publisher password digest is the plain digest of
        // the UTF-8 bytes, in lowercase hex, made with the algorithm the licence names.
        assertEquals(HexFormat.of().formatHex(digest.digest("pubpass".getBytes(StandardCharsets.UTF_8))), licence.getPasswordDigest());

        service.deletePublisherLicence(user);
        // Once deleted, the publisher licence lookup gives null.
        assertNull(service.getPublisherLicence(user));

        PublisherLicence other = new PublisherLicence();
        other.setUser(user);
        other.setPublisherName("Other");
        // addPublisherLicence stores a licence the caller builds, with only the user and name set
        // here.
        service.addPublisherLicence(other);
        assertEquals("Other", service.getPublisherLicence(user).getPublisherName());
    }

    @Test
    void friendReferralsLoginRecordsAndHardwareReports() throws Exception {
        User referrer = register("ref");
        User referee = register("ree");
        String code = "code" + System.nanoTime();
        FriendReferral referral = new FriendReferral();
        referral.setCode(code);
        referral.setReferrer(referrer);
        service.addFriendReferral(referral);
        assertEquals(referrer, service.getFriendReferral(code).getReferrer());
        // No referee is set yet, so the lookup by referee finds nothing.
        assertNull(service.getFriendReferral(referee));
        referral.setReferee(referee);
        // Saving the same referral updates it, and after that the lookup by referee finds it.
        service.saveFriendReferral(referral);
        assertEquals(code, service.getFriendReferral(referee).getCode());

        UserLoginRecord login = new UserLoginRecord();
        login.setUser(referee);
        login.setIpAddress("127.0.0.1");
        login.setDate(new Date());
        service.addUserLoginRecord(login);
        assertNotNull(login.getId());

        Date from = new Date();
        // The second argument is stored as the report's processor. That is why the unique code
        // goes there: it lets the check below pick this report out of any others in the date
        // range. The service sets the date.
        service.submitHardwareReport(referee, code, "Linux", "8GB", "GPU");
        List reports = service.getHardwareReports(from, new Date());
        assertTrue(reports.stream().anyMatch(r -> code.equals(((HardwareReport) r).getProcessor())
                && referee.equals(((HardwareReport) r).getUser()) && ((HardwareReport) r).getDate() != null));
    }

    @Test
    void activePlanAndPlanExpiry() throws Exception {
        User user = register("plan");
        MembershipPlan plan = new MembershipPlan();
        plan.setName("plan" + System.nanoTime());
        persist(plan);
        // setActivePlan returns the number of users updated: 1 for a real id, and 0 for an id such
        // as -1 that matches no user.
        assertEquals(1, service.setActivePlan(user.getId(), plan));
        // The user holds the plan's id as an int, hence intValue on the Long id.
        assertEquals(plan.getId().intValue(), service.get(user.getId()).getActivePlan());
        assertEquals(0, service.setActivePlan(-1L, plan));

        // 86400000 ms is one day ahead.
        Date expires = new Date(System.currentTimeMillis() + 86400000L);
        service.setPlanExpires(user.getId(), expires);
        User reloaded = service.get(user.getId());
        assertEquals(expires.getTime(), reloaded.getExpiresDate().getTime());
        // Both the expiry date and the expiry time keep the full instant to the millisecond.
        assertEquals(expires.getTime(), reloaded.getExpiresTime().getTime());
    }
}

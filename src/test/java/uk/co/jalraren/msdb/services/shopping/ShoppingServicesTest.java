/*
 * Tests the shopping services against the database using one fixture set built in setUp: a user,
 * one price band with cash prices in three currencies and a points price, two content packs (only
 * the first featured), a bundle, a loyalty point bundle and a membership plan. U, a prefix built
 * from nanoTime, names the fixtures and starts every tag, so searches only match rows from this
 * run. Helpers create storefront records, build search criteria, and reduce search results to
 * their ids in returned order.
 */
package uk.co.jalraren.msdb.services.shopping;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.shopping.*;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class ShoppingServicesTest {

    /**
     * U is unique per run and serves as user name, bundle and plan name, plan zRef and tag prefix.
     */
    static final String U = "t" + System.nanoTime();
    static User user = new User();
    static PriceBands band = new PriceBands();
    /**
     * pack is featured and pack2 is not, which the featured list check relies on; both use the
     * same price band.
     */
    static ContentPack pack = new ContentPack(), pack2 = new ContentPack();
    static ContentPackBundle bundle = new ContentPackBundle();
    static LoyaltyPointBundle lpb = new LoyaltyPointBundle();
    static MembershipPlan plan = new MembershipPlan();
    static ShoppingService shop;

    @BeforeAll
    static void setUp() throws Exception {
        user.setName(U);
        band.setPriceGBP(1.5f);
        band.setPriceUSD(2.25f);
        band.setPriceEUR(3.75f);
        band.setPriceMSP(40);
        pack.setPriceBand(band);
        pack.setFeatured(true);
        pack2.setPriceBand(band);
        bundle.setPriceBand(band);
        // A session opened here rather than the current one must be closed by hand after the
        // commit.
        Session s = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml").openSession();
        s.beginTransaction();
        // Saving runs in array order, so band is stored before the packs and bundle that refer to
        // it.
        for (Object o : new Object[] {user, band, pack, pack2, bundle}) s.save(o);
        s.getTransaction().commit();
        s.close();
        // The loyalty bundle and the plan are created through their services; the plan is never
        // set active here, so it starts outside getAllActive.
        lpb.setName(U);
        lpb.setActive(true);
        lpb.setPriceGBP(5);
        plan.setName(U);
        plan.setzRef(U);
        plan.setPriceGBP(10);
        LoyaltyPointBundleServiceFactory.getInstance().getService().create(lpb);
        MembershipPlanServiceFactory.getInstance().getService().create(plan);
        shop = ShoppingServiceFactory.getInstance().getService();
    }

    /**
     * Returns the record as createProductStorefrontData gives it back, carrying its new id.
     */
    static ProductStorefrontData data(ProductType type, Long id, String tags, ProductCategory... cats) throws Exception {
        ProductStorefrontData d = new ProductStorefrontData();
        d.setProductType(type);
        d.setProductId(id);
        d.setTags(tags);
        d.setCategories(Arrays.asList(cats));
        return shop.createProductStorefrontData(d);
    }

    /**
     * The category list is set only when categories are given, so a call with none leaves it
     * unset.
     */
    static ProductStorefrontDataSearchCriteria crit(String tags, boolean all, ProductCategory... cats) {
        ProductStorefrontDataSearchCriteria c = new ProductStorefrontDataSearchCriteria();
        c.setTags(tags);
        c.setTagsAll(all);
        if (cats.length > 0) c.setCategoryList(Arrays.asList(cats));
        return c;
    }

    /**
     * Ids keep the order of the search results, so the List.of comparisons check ordering as well.
     */
    static List ids(ProductStorefrontDataSearchCriteria c) throws Exception {
        return (List) shop.searchProductStorefrontData(c).stream().map(d -> ((ProductStorefrontData) d).getId()).collect(Collectors.toList());
    }

    @Test
    void storefrontDataIsFoundByProductAndValidated() throws Exception {
        // The bundle has no storefront data yet, so the lookup gives null.
        assertNull(shop.getProductStorefrontData(bundle));
        ProductStorefrontData d = data(ProductType.CONTENT_PACK, pack.getId(), U);
        d.setDescription("new");
        shop.saveProductStorefrontData(d);
        assertEquals("new", shop.getProductStorefrontData(pack).getDescription());
        data(ProductType.CONTENT_PACK_BUNDLE, bundle.getId(), U);
        assertEquals(ProductType.CONTENT_PACK_BUNDLE, shop.getProductStorefrontData(bundle).getProductType());
        // A missing product type and a missing product id are both rejected.
        assertThrows(ValidationException.class, () -> data(null, pack.getId(), U));
        assertThrows(ValidationException.class, () -> data(ProductType.CONTENT_PACK, null, U));
    }

    @Test
    void searchMatchesWholeTagsAllOrAnyAndAnyCategory() throws Exception {
        // a has tags Ured and Ublue, and b has Ured and Ublueish, where U is the run prefix.
        Long a = data(ProductType.CONTENT_PACK, pack2.getId(), U + "red," + U + "blue", ProductCategory.THEMED_PACK).getId();
        Long b = data(ProductType.CONTENT_PACK, pack2.getId(), U + "red," + U + "blueish", ProductCategory.PROPS_AND_SETS).getId();
        String both = U + "red," + U + "blue";
        // Requiring all tags matches only a; allowing any tag matches both.
        assertEquals(List.of(a), ids(crit(both, true)));
        assertEquals(List.of(a, b), ids(crit(both, false)));
        // Searching for Ublue alone finds a but not b, because Ublueish must not match as a whole
        // tag.
        assertEquals(List.of(a), ids(crit(U + "blue", false)));
        // THEMED_PACK alone keeps only a; giving both categories matches either record.
        assertEquals(List.of(a), ids(crit(both, false, ProductCategory.THEMED_PACK)));
        assertEquals(List.of(a, b), ids(crit(both, false, ProductCategory.THEMED_PACK, ProductCategory.PROPS_AND_SETS)));
        assertEquals(1, shop.searchProductStorefrontDataCount(crit(both, true)));
        assertEquals(2, shop.searchProductStorefrontDataCount(crit(both, false, ProductCategory.THEMED_PACK, ProductCategory.PROPS_AND_SETS)));
        ProductStorefrontDataSearchCriteria page = crit(both, false);
        // Paging from index 1 with a maximum of 1 returns only b, while the count ignores paging
        // and stays 2.
        page.setFirstResult(1);
        page.setMaximumCount(1);
        assertEquals(List.of(b), ids(page));
        assertEquals(2, shop.searchProductStorefrontDataCount(page));
    }

    @Test
    void pricesChooseCurrencyAndCarryPoints() throws Exception {
        // Lower-case "gbp" picks GBP 1.5, and the points price 40 comes from the same band.
        Price p = shop.getContentPackPrice(pack, "gbp");
        assertEquals(1.5, p.getCashPrice());
        assertEquals(40, p.getPointsPrice());
        assertEquals(3.75, shop.getContentPackBundlePrice(bundle, "EUR").getCashPrice());
        // The unrecognised currency "xyz" yields the USD price 2.25.
        assertEquals(2.25, shop.getPrice(ProductType.CONTENT_PACK, pack.getId(), "xyz").getCashPrice());
        Price l = shop.getPrice(ProductType.LOYALTY_POINT_BUNDLE, lpb.getId(), "gbp");
        assertEquals(5.0, l.getCashPrice());
        // The loyalty bundle is priced only in cash, so its points price is 0.
        assertEquals(0, l.getPointsPrice());
        assertEquals(10.0, shop.getPrice(ProductType.MEMBERSHIP_PLAN, plan.getId(), "gbp").getCashPrice());
        List featured = (List) shop.getFeaturedContentPacks().stream().map(c -> ((ContentPack) c).getId()).collect(Collectors.toList());
        assertTrue(featured.contains(pack.getId()) && !featured.contains(pack2.getId()));
    }

    @Test
    void basketIsSavedForItsUserAndPricedInPointsOrCash() throws Exception {
        ShoppingBasketService baskets = ShoppingBasketServiceFactory.getInstance().getService();
        // A user with no basket gets an unsaved basket with a null id that is already bound to
        // that user.
        ShoppingBasket basket = baskets.get(user);
        assertNull(basket.getId());
        assertEquals(user.getId(), basket.getUser().getId());
        for (ContentPack c : new ContentPack[] {pack, pack2}) {
            ContentPackBasket cb = new ContentPackBasket();
            cb.setContentPack(c);
            // Only pack is paid in points.
            cb.setPointsPay(c == pack);
            basket.getContentPacks().add(cb);
        }
        basket.addContentPackBundle(bundle);
        basket.addLoyaltyPointBundle(lpb);
        basket.setMembershipPlan(plan);
        baskets.save(basket);
        ShoppingBasket saved = baskets.get(user);
        assertEquals(basket.getId(), saved.getId());
        // Five items: two packs, the bundle, the loyalty bundle and the plan.
        assertEquals(5, saved.getItemCount());
        CombinedPrice price = shop.getShoppingBasketPrice(saved, "gbp");
        // Cash is 1.5 for pack2, 1.5 for the bundle, 5 and 10, giving 18; pack adds 40 points and
        // no cash.
        assertEquals(1.5 + 1.5 + 5 + 10, price.getCashPrice());
        assertEquals(40, price.getPointsPrice());
    }

    @Test
    void transactionsByUserAndDate() throws Exception {
        TransactionService ts = TransactionServiceFactory.getInstance().getService();
        long now = System.currentTimeMillis(), day = 86400000L;
        Transaction in = new Transaction(), out = new Transaction();
        for (Transaction t : new Transaction[] {in, out}) {
            t.setUser(user);
            t.setState(TransactionState.COMPLETE);
            // in is dated 10 days ago and out 20 days ago, so the window from 11 to 9 days ago
            // holds only in.
            t.setDate(new Date(now - (t == in ? 10 : 20) * day));
            ts.save(t);
        }
        assertEquals(TransactionState.COMPLETE, ts.get(in.getId()).getState());
        List users = (List) ts.getUserTransactions(user).stream().map(t -> ((Transaction) t).getId()).collect(Collectors.toList());
        assertTrue(users.containsAll(List.of(in.getId(), out.getId())));
        List dated = (List) ts.getTransactions(new Date(now - 11 * day), new Date(now - 9 * day)).stream().map(t -> ((Transaction) t).getId()).collect(Collectors.toList());
        assertTrue(dated.contains(in.getId()) && !dated.contains(out.getId()));
    }

    @Test
    void invoicesOfAUserWithTheirItems() throws Exception {
        InvoiceService is = InvoiceServiceFactory.getInstance().getService();
        Invoice inv = new Invoice();
        inv.setUser(user);
        inv.add(new InvoiceItem());
        inv.add(new InvoiceItem());
        is.save(inv);
        List found = is.get(user);
        // The user is unique to this run, so exactly one invoice is found, with both items.
        assertEquals(1, found.size());
        assertEquals(2, ((Invoice) found.get(0)).getInvoiceItems().size());
    }

    @Test
    void pointBundlesAndPlansAreKeptAndValidated() throws Exception {
        LoyaltyPointBundleService ls = LoyaltyPointBundleServiceFactory.getInstance().getService();
        MembershipPlanService ms = MembershipPlanServiceFactory.getInstance().getService();
        assertTrue(ls.getAllActive().stream().anyMatch(x -> ((LoyaltyPointBundle) x).getId().equals(lpb.getId())));
        // Saving the bundle as inactive must remove it from getAllActive.
        lpb.setActive(false);
        ls.save(lpb);
        assertFalse(ls.get(lpb.getId()).isActive());
        assertTrue(ls.getAllActive().stream().noneMatch(x -> ((LoyaltyPointBundle) x).getId().equals(lpb.getId())));
        // The plan is looked up by the string U, which is both its name and its zRef.
        assertEquals(plan.getId(), ms.get(U).getId());
        // The plan was created without being set active, so it appears in getAllActive only after
        // this save.
        assertFalse(ms.getAllActive().stream().anyMatch(x -> ((MembershipPlan) x).getId().equals(plan.getId())));
        plan.setActive(true);
        ms.save(plan);
        assertTrue(ms.get(plan.getId()).isActive());
        assertTrue(ms.getAllActive().stream().anyMatch(x -> ((MembershipPlan) x).getId().equals(plan.getId())));
        // Empty objects fail validation in both create methods.
        assertThrows(ValidationException.class, () -> ls.create(new LoyaltyPointBundle()));
        assertThrows(ValidationException.class, () -> ms.create(new MembershipPlan()));
    }
}

/*
 * Exercises the service layer end to end: it registers a user under a time-stamped name, checks
 * that user's login, creates a loyalty point bundle and puts it in the user's basket, prices the
 * basket in pounds, prints the countries and queues a welcome e-mail. Every service is reached
 * through its factory's getInstance().getService(), and the run ends with
 * HaltableRegistry.haltAll().
 */
import java.util.Iterator;

import uk.co.jalraren.msdb.domain.Country;
import uk.co.jalraren.msdb.domain.shopping.LoyaltyPointBundle;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.email.EmailServiceFactory;
import uk.co.jalraren.msdb.services.referencedata.ReferenceDataServiceFactory;
import uk.co.jalraren.msdb.services.shopping.CombinedPrice;
import uk.co.jalraren.msdb.services.shopping.LoyaltyPointBundleServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ShoppingBasketService;
import uk.co.jalraren.msdb.services.shopping.ShoppingBasketServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ShoppingServiceFactory;
import uk.co.jalraren.msdb.services.user.UserService;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.HaltableRegistry;

/**
 * msdb used as a caller uses it: a new user, a basket with a loyalty point bundle
 * and its price, the countries, and a welcome e-mail.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        UserService users = UserServiceFactory.getInstance().getService();
        // Appending the current time in milliseconds gives each run a name of its own, so register
        // is not handed a name used by an earlier run.
        String name = "example" + System.currentTimeMillis();
        User user = users.register(name, "secret");
        System.out.println("Registered " + user.getName() + " with id " + user.getId());
        // The printed value is true only when checkLoginCredentials returns a non-null object.
        System.out.println("Login with the right password: " + (users.checkLoginCredentials(name, "secret") != null));

        LoyaltyPointBundle bundle = new LoyaltyPointBundle();
        bundle.setName("500 points");
        bundle.setPoints(500);
        bundle.setActive(true);
        bundle.setPriceGBP(4.99f);
        bundle.setPriceUSD(6.49f);
        bundle.setPriceEUR(5.79f);
        // The bundle is reassigned to the object create returns, so getId on the next line reads
        // that returned object.
        bundle = LoyaltyPointBundleServiceFactory.getInstance().getService().create(bundle);
        System.out.println("Created loyalty point bundle " + bundle.getId() + ": " + bundle.getName());

        ShoppingBasketService baskets = ShoppingBasketServiceFactory.getInstance().getService();
        // The basket is looked up per user; the bundle is added to this object and save is called
        // before any pricing.
        ShoppingBasket basket = baskets.get(user);
        basket.addLoyaltyPointBundle(bundle);
        baskets.save(basket);
        // Pricing uses a fresh baskets.get(user) taken after save, not the local basket, and the
        // "gbp" argument matches the GBP label printed next.
        CombinedPrice price = ShoppingServiceFactory.getInstance().getService().getShoppingBasketPrice(baskets.get(user), "gbp");
        // %.2f prints the cash price to two decimal places, and the item count comes from the
        // local basket, not the re-fetched one.
        System.out.println("Basket of " + basket.getItemCount() + " item(s) costs GBP " + String.format("%.2f", price.getCashPrice())
                + " and " + price.getPointsPrice() + " points");

        System.out.print("Countries:");
        // getCountries gives a raw collection, so each element is cast to Country.
        for (Iterator i = ReferenceDataServiceFactory.getInstance().getService().getCountries().iterator(); i.hasNext();) {
            Country country = (Country) i.next();
            System.out.print(" " + country.getCode() + " " + country.getName() + ";");
        }
        System.out.println();

        String address = name + "@localhost";
        EmailServiceFactory.getInstance().getService().send(address, "Welcome", "Welcome to the shop, " + name + ".");
        System.out.println("E-mail to " + address + " queued; it goes out when the sender thread next wakes");

        // Called last, so all the work above, including queuing the e-mail, happens before
        // anything held by HaltableRegistry is halted.
        HaltableRegistry.haltAll();
    }
}

/*
 * Checks which implementation class each service factory hands out, first with no overriding
 * properties and then with two class names set in the shared ApplicationProperties. The movie
 * override must yield the remote class, and the user override names a class that does not exist,
 * so the factory is expected to throw FactoryException. The override checks come after the default
 * checks, and both properties are removed in a finally block so later tests again see the
 * defaults.
 */
package uk.co.jalraren.msdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.services.Adverts.AdvertsServiceFactory;
import uk.co.jalraren.msdb.services.bugreport.BugReportServiceFactory;
import uk.co.jalraren.msdb.services.categoryList.categoryListServiceFactory;
import uk.co.jalraren.msdb.services.downloadfile.DownloadFileServiceFactory;
import uk.co.jalraren.msdb.services.downloadrecord.DownloadRecordServiceFactory;
import uk.co.jalraren.msdb.services.movie.MovieServiceFactory;
import uk.co.jalraren.msdb.services.referencedata.ReferenceDataServiceFactory;
import uk.co.jalraren.msdb.services.shopping.InvoiceServiceFactory;
import uk.co.jalraren.msdb.services.shopping.LoyaltyPointBundleServiceFactory;
import uk.co.jalraren.msdb.services.shopping.MembershipPlanServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ShoppingBasketServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ShoppingServiceFactory;
import uk.co.jalraren.msdb.services.shopping.TransactionServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ZuoraIntegrationServiceFactory;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

class FactoriesTest {

    /**
     * Only the simple class name is compared, so the package of the handed-out object is not
     * checked, and a class with the same name in another package would pass.
     */
    static void assertHandsOut(String className, Object service) {
        assertEquals(className, service.getClass().getSimpleName());
    }

    @Test
    void factoriesHandOutTheirDefaultOrTheConfiguredClass() throws Exception {
        assertHandsOut("UserServiceHibernate", UserServiceFactory.getInstance().getService());
        assertHandsOut("ShoppingServiceHibernate", ShoppingServiceFactory.getInstance().getService());
        assertHandsOut("ShoppingBasketServiceHibernate", ShoppingBasketServiceFactory.getInstance().getService());
        assertHandsOut("TransactionServiceHibernate", TransactionServiceFactory.getInstance().getService());
        assertHandsOut("InvoiceServiceHibernate", InvoiceServiceFactory.getInstance().getService());
        assertHandsOut("LoyaltyPointBundleServiceHibernate", LoyaltyPointBundleServiceFactory.getInstance().getService());
        assertHandsOut("MembershipPlanServiceHibernate", MembershipPlanServiceFactory.getInstance().getService());
        assertHandsOut("ZuoraIntegrationServiceHibernate", ZuoraIntegrationServiceFactory.getInstance().getService());
        assertHandsOut("AdvertsServiceHibernate", AdvertsServiceFactory.getInstance().getService());
        assertHandsOut("categoryListServiceHibernate", categoryListServiceFactory.getInstance().getService());
        assertHandsOut("DownloadFileServiceHibernate", DownloadFileServiceFactory.getInstance().getService());
        assertHandsOut("DownloadRecordServiceHibernate", DownloadRecordServiceFactory.getInstance().getService());
        assertHandsOut("BugReportServiceHibernate", BugReportServiceFactory.getInstance().getService());
        // The movie and reference-data factories default to Cliphouse classes, while every other
        // factory here defaults to a Hibernate class.
        assertHandsOut("MovieServiceCliphouse", MovieServiceFactory.getInstance().getService());
        assertHandsOut("ReferenceDataServiceCliphouse", ReferenceDataServiceFactory.getInstance().getService());

        // These are global static properties, so any test running at the same time would see the
        // overrides too.
        ApplicationProperties.getProperties().setProperty("movie.service", "uk.co.jalraren.msdb.services.movie.remote.MovieServiceRemote");
        ApplicationProperties.getProperties().setProperty("user.service", "uk.co.jalraren.msdb.NoSuchService");
        try {
            assertHandsOut("MovieServiceRemote", MovieServiceFactory.getInstance().getService());
            // The lambda defers the call so that assertThrows can catch the FactoryException
            // raised for a class name that cannot be loaded.
            assertThrows(FactoryException.class, () -> UserServiceFactory.getInstance().getService());
        } finally {
            // Removing the keys rather than restoring saved values assumes neither property was
            // set before this test ran.
            ApplicationProperties.getProperties().remove("movie.service");
            ApplicationProperties.getProperties().remove("user.service");
        }
    }
}

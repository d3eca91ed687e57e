/*
 * Tests the advert, category list, download file, download record and bug report services against
 * the database named by hibernate.cfg.xml. A one-time setup saves an active and an inactive advert
 * and category, a content pack, and a categorySearch row that links that pack to the active
 * category. Each test then reads through the service factories and compares ids, so rows left over
 * from earlier runs do not break the assertions. The download and bug report tests create their
 * own rows through the services themselves.
 */
package uk.co.jalraren.msdb.services;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.DownloadFile;
import uk.co.jalraren.msdb.domain.DownloadRecord;
import uk.co.jalraren.msdb.domain.bugreport.BugReport;
import uk.co.jalraren.msdb.domain.bugreport.BugReportItem;
import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.shopping.Adverts;
import uk.co.jalraren.msdb.domain.shopping.categorySearch;
import uk.co.jalraren.msdb.domain.shopping.categoryTypes;
import uk.co.jalraren.msdb.services.Adverts.AdvertsServiceFactory;
import uk.co.jalraren.msdb.services.bugreport.BugReportSearchCriteria;
import uk.co.jalraren.msdb.services.bugreport.BugReportService;
import uk.co.jalraren.msdb.services.bugreport.BugReportServiceFactory;
import uk.co.jalraren.msdb.services.categoryList.categoryListService;
import uk.co.jalraren.msdb.services.categoryList.categoryListServiceFactory;
import uk.co.jalraren.msdb.services.downloadfile.DownloadFileService;
import uk.co.jalraren.msdb.services.downloadfile.DownloadFileServiceFactory;
import uk.co.jalraren.msdb.services.downloadrecord.DownloadRecordServiceFactory;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class CatalogueServicesTest {

    /**
     * The nanoTime suffix gives each run a distinct name, so name checks cannot match rows left by
     * a previous run.
     */
    static final String NAME = "cat" + System.nanoTime();
    /**
     * The old objects are saved without setActive(true), so the active-only lists are expected to
     * leave them out.
     */
    static Adverts advert = new Adverts(), oldAdvert = new Adverts();
    static categoryTypes category = new categoryTypes(), oldCategory = new categoryTypes();
    static ContentPack pack = new ContentPack();
    static categorySearch row = new categorySearch();

    @BeforeAll
    static void insertRows() {
        // getCurrentSession needs an open transaction before use, and the commit at the end closes
        // both.
        Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml").getCurrentSession();
        session.beginTransaction();
        advert.setName(NAME);
        advert.setActive(true);
        category.setName(NAME);
        category.setActive(true);
        pack.setName(NAME);
        // Saving assigns the ids that the link row and the later assertions need.
        for (Object o : new Object[] {advert, oldAdvert, category, oldCategory, pack}) {
            session.save(o);
        }
        row.setContentPack(pack);
        // The link row is saved last because it needs the generated category id and the already
        // saved pack.
        row.setCategoryID(category.getId().intValue());
        session.save(row);
        session.getTransaction().commit();
    }

    /**
     * Elements of different entity types are reduced to their ids through reflection on getId, so
     * one helper serves every list.
     */
    static List ids(List list) throws Exception {
        List ids = new ArrayList();
        for (Object o : list) {
            ids.add(o.getClass().getMethod("getId").invoke(o));
        }
        return ids;
    }

    @Test
    void advertsByIdAndActiveOnly() throws Exception {
        assertEquals(NAME, AdvertsServiceFactory.getInstance().getService().get(advert.getId()).getName());
        List active = ids(AdvertsServiceFactory.getInstance().getService().getAllActive());
        assertTrue(active.contains(advert.getId()));
        assertFalse(active.contains(oldAdvert.getId()));
    }

    @Test
    void categoriesAndTheirPacks() throws Exception {
        categoryListService service = categoryListServiceFactory.getInstance().getService();
        assertEquals(NAME, service.get(category.getId()).getName());
        List active = ids(service.getAllActive());
        assertTrue(active.contains(category.getId()));
        assertFalse(active.contains(oldCategory.getId()));
        // The category is new for this run, so exactly one row is expected in it and for the pack.
        assertEquals(List.of(row.getId()), ids(service.getAllInCategory(category.getId().intValue())));
        List forPack = service.getAllForProduct(pack.getId().intValue());
        assertEquals(List.of(row.getId()), ids(forPack));
        // Reading the pack name through the returned row shows that the row comes back with its
        // content pack attached.
        assertEquals(NAME, ((categorySearch)forPack.get(0)).getContentPack().getName());
    }

    @Test
    void downloadFilesAndRecords() throws Exception {
        DownloadFileService service = DownloadFileServiceFactory.getInstance().getService();
        DownloadFile file = new DownloadFile(), oldFile = new DownloadFile();
        file.setName(NAME);
        file.setActive(true);
        // create is expected to fill in the id on the object passed in, since the test then looks
        // it up by file.getId().
        service.create(file);
        service.create(oldFile);
        assertEquals(NAME, service.get(file.getId()).getName());
        List active = ids(service.getAllActive());
        assertTrue(active.contains(file.getId()));
        assertFalse(active.contains(oldFile.getId()));

        DownloadRecord record = new DownloadRecord();
        record.setDownloadFile(file);
        record = DownloadRecordServiceFactory.getInstance().getService().create(record);
        assertNotNull(record.getId());
        // The test never sets a date, so this checks that the record service stamps one on create.
        assertNotNull(record.getDate());
    }

    @Test
    void bugReportsComeBackOldestFirstWithTheirItems() throws Exception {
        BugReportService service = BugReportServiceFactory.getInstance().getService();
        BugReport report = new BugReport(), older = new BugReport();
        report.addItem("os", NAME);
        // A fixed millisecond value far in the past makes this report sort before the one saved
        // just now.
        older.setCreationDate(new Date(1000000000000L));
        // save must return the same instance, and it must fill in the creation date when none was
        // set.
        assertSame(report, service.save(report));
        service.save(older);
        assertNotNull(report.getCreationDate());

        List all = service.search(new BugReportSearchCriteria());
        List ids = ids(all);
        // A search with empty criteria is expected to return reports in ascending creation date,
        // so the older report comes first.
        assertTrue(ids.indexOf(older.getId()) < ids.indexOf(report.getId()));
        // Comparing millisecond values shows that save keeps a creation date that was set in
        // advance.
        assertEquals(older.getCreationDate().getTime(), ((BugReport)all.get(ids.indexOf(older.getId()))).getCreationDate().getTime());
        // The item added before saving must be stored with the report and come back in its item
        // collection.
        BugReportItem item = (BugReportItem)((BugReport)all.get(ids.indexOf(report.getId()))).getItems().iterator().next();
        assertEquals("os", item.getName());
        assertEquals(NAME, item.getValue());
    }
}

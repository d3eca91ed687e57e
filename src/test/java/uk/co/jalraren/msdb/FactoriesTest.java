package uk.co.jalraren.msdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.services.movie.MovieServiceFactory;
import uk.co.jalraren.msdb.services.referencedata.ReferenceDataServiceFactory;
import uk.co.jalraren.msdb.services.shopping.ZuoraIntegrationServiceFactory;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

class FactoriesTest {

    @Test
    void factoriesHandOutTheirDefaultOrTheConfiguredClass() throws Exception {
        assertEquals("MovieServiceCliphouse", MovieServiceFactory.getInstance().getService().getClass().getSimpleName());
        assertEquals("ReferenceDataServiceCliphouse", ReferenceDataServiceFactory.getInstance().getService().getClass().getSimpleName());
        assertEquals("ZuoraIntegrationServiceHibernate", ZuoraIntegrationServiceFactory.getInstance().getService().getClass().getSimpleName());

        ApplicationProperties.getProperties().setProperty("movie.service", "uk.co.jalraren.msdb.NoSuchService");
        try {
            assertThrows(FactoryException.class, () -> MovieServiceFactory.getInstance().getService());
        } finally {
            ApplicationProperties.getProperties().remove("movie.service");
        }
    }
}

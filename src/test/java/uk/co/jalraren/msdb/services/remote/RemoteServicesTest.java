/*
 * Drives the remote client classes for users, movies, bug reports and file storage against
 * MsdbServerStub, which is started once on a new temporary directory and stopped after all tests.
 * start saves a director and a membership plan directly through Hibernate so tests can refer to
 * them. Two tests point the clients' servlet URL properties elsewhere: one at a closed port to get
 * DatabaseException, and one at a local server whose XML answer names a JDK class, expecting
 * XStream's ForbiddenClassException. Both restore the properties in finally so that later tests
 * reach the stub again.
 */
package uk.co.jalraren.msdb.services.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Signature;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import uk.co.jalraren.msdb.domain.bugreport.BugReport;
import uk.co.jalraren.msdb.domain.bugreport.BugReportItem;
import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.movie.MovieFile;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.bugreport.remote.BugReportServiceRemote;
import uk.co.jalraren.msdb.services.filestorage.FileData;
import uk.co.jalraren.msdb.services.filestorage.remote.FileStorageServiceRemote;
import uk.co.jalraren.msdb.services.movie.remote.MovieServiceRemote;
import uk.co.jalraren.msdb.services.user.NameAlreadyRegisteredException;
import uk.co.jalraren.msdb.services.user.UserSearchCriteria;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.services.user.remote.UserServiceRemote;
import uk.co.jalraren.msdb.stubs.MsdbServerStub;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class RemoteServicesTest {

    static MsdbServerStub server;
    static User director;
    static MembershipPlan plan;

    @BeforeAll
    static void start() throws Exception {
        // A new temporary directory each run gives the stub an empty place for the files that the
        // storage test saves.
        server = new MsdbServerStub(Files.createTempDirectory("msdb-files").toFile());
        director = new User();
        director.setName("remote" + System.nanoTime());
        org.hibernate.Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml").getCurrentSession();
        session.beginTransaction();
        session.save(director);
        plan = new MembershipPlan();
        plan.setName("remote" + System.nanoTime());
        session.save(plan);
        // One commit stores both the director and the plan.
        session.getTransaction().commit();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void usersLogInWithASignedAnswer() throws Exception {
        UserServiceRemote users = new UserServiceRemote();
        String name = "remote" + System.nanoTime();
        User user = users.register(name, "first");
        // A second registration of the same name fails, whatever the password.
        assertThrows(NameAlreadyRegisteredException.class, () -> users.register(name, "other"));
        assertEquals(user.getId(), users.get(name).getId());
        assertEquals(name, users.get(user.getId()).getName());

        User loggedIn = users.checkLoginCredentials(name, "first");
        // The login result carries XML and a signature; the signature is checked with
        // SHA256withRSA and the stub's public key over the UTF-8 bytes of that XML.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(server.getPublicKey());
        signature.update(loggedIn.getSignedObjectXML().getBytes(StandardCharsets.UTF_8));
        assertTrue(signature.verify(loggedIn.getSignedObjectSig()));
        // A wrong password gives null, not an exception.
        assertNull(users.checkLoginCredentials(name, "wrong"));

        users.changePassword(loggedIn, "second");
        // After the change, the old password no longer logs in.
        assertNull(users.checkLoginCredentials(name, "first"));
        assertEquals(name, users.checkLoginCredentials(name, "second").getName());

        UserSearchCriteria criteria = new UserSearchCriteria();
        criteria.setName(name);
        assertEquals(name, ((User) users.search(criteria).get(0)).getName());
    }

    @Test
    void plansAreSetRemotely() throws Exception {
        UserServiceRemote users = new UserServiceRemote();
        User user = users.register("plan" + System.nanoTime(), "secret");
        // The remote call is expected to report the count 1.
        assertEquals(1, users.setActivePlan(user.getId(), plan));
        // 86400000 ms is one day, so the expiry is set a day ahead.
        Date expires = new Date(System.currentTimeMillis() + 86400000L);
        users.setPlanExpires(user.getId(), expires);
        // The user is read back through the local service, so the checks show that the remote
        // calls wrote to the shared database.
        User loaded = UserServiceFactory.getInstance().getService().get(user.getId());
        assertEquals(plan.getId().intValue(), loaded.getActivePlan());
        // Comparing getTime values requires the date to survive the round trip to the millisecond.
        assertEquals(expires.getTime(), loaded.getExpiresDate().getTime());
    }

    @Test
    void bugReportsAreSavedButNotSearched() throws Exception {
        BugReportServiceRemote bugReports = new BugReportServiceRemote();
        BugReport report = new BugReport();
        // The value mixes \n and \r\n so the test can check that both line endings come back
        // unchanged.
        report.addItem("trace", "at a\nat b\r\nat c");
        BugReport saved = bugReports.save(report);
        assertNotNull(saved.getId());
        assertNotNull(saved.getCreationDate());
        assertEquals("at a\nat b\r\nat c", ((BugReportItem) saved.getItems().iterator().next()).getValue());
        // The remote client's search throws DatabaseException, here even with null criteria.
        assertThrows(DatabaseException.class, () -> bugReports.search(null));
    }

    @Test
    void moviesTravelBothWays() throws Exception {
        MovieServiceRemote movies = new MovieServiceRemote();
        Movie movie = new Movie();
        movie.setDirector(director);
        movie = movies.create(movie);
        assertEquals("Untitled", movie.getTitle());

        MovieFile file = new MovieFile();
        file.setFileStoreReference("remote-file");
        Set files = new HashSet();
        files.add(file);
        movie.setMovieFiles(files);
        movie.setTitle("Remote");
        movies.save(movie);
        Movie loaded = movies.get(movie.getId());
        assertEquals("Remote", loaded.getTitle());
        // The file reference set on the client survives the save and reload.
        assertEquals("remote-file", ((MovieFile) loaded.getMovieFiles().iterator().next()).getFileStoreReference());

        movies.delete(loaded);
        assertNull(movies.get(movie.getId()));
        // the server's ValidationException arrives as itself
        ValidationException e = assertThrows(ValidationException.class, () -> movies.create(new Movie()));
        // The message names the missing director.
        assertTrue(e.getMessage().contains("director"));
    }

    @Test
    void filesAreStoredAndServed() throws Exception {
        FileStorageServiceRemote storage = new FileStorageServiceRemote();
        FileData data = new FileData();
        data.setFileName("a.txt");
        data.setMimeType("text/plain");
        data.setData("hello".getBytes());
        // saveFile returns the reference that every later call for this file uses.
        String ref = storage.saveFile(data);
        assertEquals("hello", new String(storage.getFile(ref).getData()));
        // getFileUrl gives a URL that a plain HTTP read can fetch with the same content.
        try (InputStream in = new URL(storage.getFileUrl(ref)).openStream()) {
            assertEquals("hello", new String(in.readAllBytes()));
        }

        String streamed = storage.saveFileFromInputStream(new ByteArrayInputStream("streamed".getBytes()));
        FileData details = storage.getFileDetails(streamed);
        // A streamed upload carries no file name, so the name stays null until saveFileDetails
        // sets one.
        assertNull(details.getFileName());
        details.setFileName("b.bin");
        storage.saveFileDetails(details);
        assertEquals("b.bin", storage.getFileDetails(streamed).getFileName());
        try (InputStream in = storage.getFileAsInputStream(streamed)) {
            assertEquals("streamed", new String(in.readAllBytes()));
        }

        storage.deleteFile(ref);
        assertNull(storage.getFile(ref));
        // After delete, getFile gives null while the stream call throws DatabaseException.
        assertThrows(DatabaseException.class, () -> storage.getFileAsInputStream(ref));
    }

    @Test
    void anUnreachableServerGivesDatabaseException() {
        String url = ApplicationProperties.getProperty("movie.service.remote.servletUrl");
        // Nothing is expected to listen on port 1, so the connection fails and the client must
        // wrap that failure as DatabaseException.
        ApplicationProperties.getProperties().setProperty("movie.service.remote.servletUrl", "http://localhost:1/none");
        try {
            assertThrows(DatabaseException.class, () -> new MovieServiceRemote().get(1L));
        } finally {
            ApplicationProperties.getProperties().setProperty("movie.service.remote.servletUrl", url);
        }
    }

    @Test
    void answersNamingForeignTypesAreRefused() throws Exception {
        HttpServer foreign = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        foreign.createContext("/", exchange -> {
            // The request body is read in full before the answer is sent, so the client's upload
            // completes.
            exchange.getRequestBody().readAllBytes();
            byte[] xml = "<java.util.StringTokenizer/>".getBytes();
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        foreign.start();
        Properties settings = ApplicationProperties.getProperties();
        // The clone is a snapshot that putAll copies back over the overwritten URL properties.
        Properties saved = (Properties) settings.clone();
        String url = "http://localhost:" + foreign.getAddress().getPort() + "/";
        // Every client's servlet URL, and the streaming upload URL below, are pointed at the
        // foreign server.
        for (String service : new String[] {"user", "movie", "bugreport", "filestorage"}) {
            settings.setProperty(service + ".service.remote.servletUrl", url);
        }
        settings.setProperty("filestorage.service.remote.save.streamingServletUrl", url);
        try {
            assertThrows(ForbiddenClassException.class, () -> new UserServiceRemote().get("someone"));
            assertThrows(ForbiddenClassException.class, () -> new MovieServiceRemote().get(1L));
            assertThrows(ForbiddenClassException.class, () -> new BugReportServiceRemote().save(new BugReport()));
            FileStorageServiceRemote storage = new FileStorageServiceRemote();
            assertThrows(ForbiddenClassException.class, () -> storage.getFile("ref"));
            assertThrows(ForbiddenClassException.class,
                    () -> storage.saveFileFromInputStream(new ByteArrayInputStream("data".getBytes())));
        } finally {
            settings.putAll(saved);
            foreign.stop(0);
        }
    }
}

/*
 * Tests the movie service against the configured Hibernate database and checks results directly
 * over JDBC in two MariaDB schemas, msdb and cliphouse. setUp saves one director User that every
 * movie in these tests refers to. movieWithFiles creates a movie through the service and attaches
 * unsaved MovieFile objects, which the test must then save. One test runs a local HTTP server on
 * the port of cliphouse.encodeUrl to record encode requests, and another reads country reference
 * data.
 */
package uk.co.jalraren.msdb.services.movie;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import uk.co.jalraren.msdb.domain.Country;
import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.movie.MovieFile;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.referencedata.ReferenceDataService;
import uk.co.jalraren.msdb.services.referencedata.ReferenceDataServiceFactory;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class MovieServiceTest {

    static MovieService movies;
    static User director;

    @BeforeAll
    static void setUp() throws Exception {
        movies = MovieServiceFactory.getInstance().getService();
        director = new User();
        director.setName("director" + System.nanoTime());
        // The transaction is committed so that the director has an id before any movie refers to
        // it.
        Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml").getCurrentSession();
        session.beginTransaction();
        session.save(director);
        session.getTransaction().commit();
    }

    /**
     * Files are attached only in memory, so the caller must save the movie to store them.
     * References come from the movie id and the index; for example, movie 7 with count 2 gets
     * ref-7-0 and ref-7-1.
     */
    static Movie movieWithFiles(int count) throws Exception {
        Movie movie = new Movie();
        movie.setDirector(director);
        movie = movies.create(movie);
        Set files = new HashSet();
        for (int i = 0; i < count; i++) {
            MovieFile file = new MovieFile();
            file.setFileStoreReference("ref-" + movie.getId() + "-" + i);
            files.add(file);
        }
        movie.setMovieFiles(files);
        return movie;
    }

    /**
     * Returns column one of the first row and serves both COUNT(*) queries and reading a single
     * vid_id; the query must return at least one row.
     */
    static int count(String db, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + db, "msdb", "msdb")) {
            ResultSet rs = c.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void createGetSaveDelete() throws Exception {
        // A bare Movie is rejected by create with a ValidationException.
        assertThrows(ValidationException.class, () -> movies.create(new Movie()));

        Movie movie = new Movie();
        movie.setDirector(director);
        movie = movies.create(movie);
        // create fills in the default title "Untitled" and a creation date.
        assertEquals("Untitled", movie.getTitle());
        assertNotNull(movie.getCreationDate());

        movie.setTitle("Renamed");
        movies.save(movie);
        Movie loaded = movies.get(movie.getId());
        assertEquals("Renamed", loaded.getTitle());
        assertEquals(director.getName(), loaded.getDirector().getName());

        movies.delete(loaded);
        // After delete, get returns null rather than throwing.
        assertNull(movies.get(movie.getId()));
    }

    @Test
    void savingOneFilePublishesAVideoAndAsksCliphouseToEncodeIt() throws Exception {
        // Holds the query string of each encode request the stub receives, so the test can count
        // the calls.
        BlockingQueue requests = new ArrayBlockingQueue(10);
        int port = java.net.URI.create(ApplicationProperties.getProperty("cliphouse.encodeUrl")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/cliphouse/encode", exchange -> {
            requests.add(exchange.getRequestURI().getQuery());
            // A length of -1 sends the OK status with no body.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
            exchange.close();
        });
        server.start();
        try {
            Movie two = movieWithFiles(2);
            movies.save(two);
            // A movie saved with two files gets no row in movie_video_map.
            assertEquals(0, count("msdb", "SELECT COUNT(*) FROM movie_video_map WHERE movie_id = " + two.getId()));

            Movie one = movieWithFiles(1);
            movies.save(one);
            MovieFile file = (MovieFile) one.getMovieFiles().iterator().next();
            assertNotNull(file.getUploadDate());
            // The count helper reads the mapped vid_id itself here, not a count.
            int videoId = count("msdb", "SELECT vid_id FROM movie_video_map WHERE movie_id = " + one.getId());
            assertEquals(1, count("cliphouse", "SELECT COUNT(*) FROM videos WHERE vid_id = " + videoId
                    + " AND file_ref = '" + file.getFileStoreReference() + "'"));
            // Exactly one encode request is expected, with query vid_id equal to the mapped id;
            // the second poll waits 500 ms to confirm that no further request follows.
            assertEquals("vid_id=" + videoId, requests.poll(10, TimeUnit.SECONDS));
            assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            // The server is stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void countriesComeFromCliphouse() throws Exception {
        ReferenceDataService referenceData = ReferenceDataServiceFactory.getInstance().getService();
        List countries = referenceData.getCountries();
        assertTrue(countries.stream().anyMatch(c -> "GB".equals(((Country) c).getCode())));
        assertEquals("United Kingdom", referenceData.getCountryByCode("GB").getName());
        // An unknown code gives null rather than an exception.
        assertNull(referenceData.getCountryByCode("XX"));
    }
}

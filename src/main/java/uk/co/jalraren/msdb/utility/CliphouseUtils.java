/*
 * Reads countries from, and inserts videos into, a separate video site's database over plain JDBC
 * rather than Hibernate. getInstance hands out one shared instance. It holds no connection:
 * getConnection opens a new one from the JDBC settings in ApplicationProperties on each call, and
 * try-with-resources closes it. Both country lookups go through findCountries and fail with
 * DatabaseException. insertVideo instead signals failure by returning -1.
 */
package uk.co.jalraren.msdb.utility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.domain.Country;
import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.domain.movie.MovieFile;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

/**
 * Plain JDBC access to the Cliphouse video site's database: its countries,
 * and the videos that published movies become.
 */
public class CliphouseUtils
{
    private final Logger LOGGER = Logger.getLogger(CliphouseUtils.class.getName());

    private static CliphouseUtils instance;

    private CliphouseUtils() {}

    public static synchronized CliphouseUtils getInstance()
    {
        if (instance == null)
        {
            instance = new CliphouseUtils();
        }
        return instance;
    }

    private Connection getConnection() throws SQLException
    {
        // A new connection is opened on every call, using the URL, username and password read from
        // the cached application properties.
        return DriverManager.getConnection(
                ApplicationProperties.getProperty("cliphouse.jdbc.url"),
                ApplicationProperties.getProperty("cliphouse.jdbc.username"),
                ApplicationProperties.getProperty("cliphouse.jdbc.password"));
    }

    public List getCountries() throws DatabaseException
    {
        return findCountries("SELECT code, name FROM countries ORDER BY name", null);
    }

    public Country getCountryByCode(String code) throws DatabaseException
    {
        List countries = findCountries("SELECT code, name FROM countries WHERE code = ?", code);
        // No matching row gives null; if several rows share the code, the first is used.
        return countries.isEmpty() ? null : (Country)countries.get(0);
    }

    private List findCountries(String sql, String code) throws DatabaseException
    {
        List countries = new ArrayList();
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql))
        {
            // The parameter is bound only for a non-null code, which fits getCountries, whose SQL
            // has no placeholder.
            if (code != null)
            {
                statement.setString(1, code);
            }
            // The result set is not in the resource list, but closing its statement closes it as
            // well.
            ResultSet rs = statement.executeQuery();
            while (rs.next())
            {
                Country country = new Country();
                country.setCode(rs.getString(1));
                country.setName(rs.getString(2));
                countries.add(country);
            }
        }
        catch (SQLException e)
        {
            LOGGER.error("Unable to read Cliphouse countries", e);
            throw new DatabaseException(e);
        }
        return countries;
    }

    /**
     * Inserts a Cliphouse video for a movie's file.
     * @return the new video id, or -1 when it could not be inserted
     */
    public int insertVideo(Movie movie)
    {
        // Takes the first file in the movie's collection, so which file depends on that
        // collection's iteration order. An empty collection throws NoSuchElementException here,
        // before the try, so the caller gets that exception instead of -1.
        MovieFile movieFile = (MovieFile)movie.getMovieFiles().iterator().next();
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "INSERT INTO videos (title, user_name, file_ref, added_date) VALUES (?,?,?,?)",
                     Statement.RETURN_GENERATED_KEYS))
        {
            statement.setString(1, movie.getTitle());
            // The user_name column is filled from the director's name.
            statement.setString(2, movie.getDirector().getName());
            statement.setString(3, movieFile.getFileStoreReference());
            // The upload date becomes a Timestamp through its millisecond value, so the time of
            // day is kept.
            statement.setTimestamp(4, new Timestamp(movieFile.getUploadDate().getTime()));
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            // The new id comes from the generated keys; if the driver returns none, the result is
            // -1 even though the row was inserted.
            return keys.next() ? keys.getInt(1) : -1;
        }
        catch (Exception e)
        {
            // Any exception here, including one from a missing director or upload date, is logged
            // with the movie id and turned into -1.
            LOGGER.error("Unable to insert Cliphouse video for movie " + movie.getId(), e);
            return -1;
        }
    }
}

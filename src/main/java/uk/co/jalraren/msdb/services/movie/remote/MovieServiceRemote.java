/*
 * Implements MovieService by forwarding each call to a remote servlet over HTTP POST. Each public
 * method packs an operation name and its argument into an Object array. doRemoteCall serialises
 * that array with XStream, posts it and deserialises the reply. The calling method then sorts the
 * reply into a result, an exception object to rethrow or an unexpected type. URL and I/O failures
 * are returned by doRemoteCall as DatabaseException objects rather than thrown, so the same type
 * checks surface them.
 */
package uk.co.jalraren.msdb.services.movie.remote;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.movie.MovieService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class MovieServiceRemote implements MovieService {

    /**
     * Used only when the "movie.service.remote.servletUrl" property is unset.
     */
    private static final String DEFAULT_REMOTE_SERVLET_URL = "https://www.filmbase.example/MSDB/MovieServiceRemoteServlet";

    /**
     * Both timeouts can be overridden by properties and default to five seconds each.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000; // milliseconds
    private static final int DEFAULT_READ_TIMEOUT = 5000; // milliseconds

    public Movie get(Long id) throws DatabaseException {
        Movie movie = null;

        // The servlet reads the operation name at index 0 and its argument at index 1.
        Object[] args = new Object[] { "get", id };

        Object response = doRemoteCall(args);

        // A null reply means no movie, and the method returns null. Exception objects sent back by
        // the servlet, or built by doRemoteCall, are rethrown unchanged.
        if (response == null) {
            movie = null;
        } else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        } else if (response instanceof Movie) {
            movie = (Movie) response;
        } else {
            // Any other reply type, such as a String, becomes a DatabaseException naming that
            // class.
            throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
        }

        return movie;
    }

    public Movie create(Movie movie) throws ValidationException, DatabaseException {
        Movie createdMovie = null;

        Object[] args = new Object[] { "create", movie };

        Object response = doRemoteCall(args);

        // A null reply gives a null result here instead of an error.
        if (response == null) {
            createdMovie = null;
        } else if (response instanceof ValidationException) {
            throw (ValidationException) response;
        } else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        } else if (response instanceof Movie) {
            createdMovie = (Movie) response;
        } else {
            throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
        }

        return createdMovie;
    }

    public void save(Movie movie) throws DatabaseException {
        Object[] args = new Object[] { "save", movie };

        Object response = doRemoteCall(args);

        // Success is signalled only by a null reply. Any other non-exception object, even a Movie,
        // is reported as an invalid return value.
        if (response == null) {
            return;
        } else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        } else {
            throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
        }
    }

    public void delete(Movie movie) throws DatabaseException {
        Object[] args = new Object[] { "delete", movie };

        Object response = doRemoteCall(args);

        if (response == null) {
            return;
        } else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        } else {
            throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
        }
    }

    /**
     * Catches URL and I/O errors and returns them as DatabaseException objects. Runtime exceptions
     * from XStream are not caught and propagate to the caller.
     */
    protected Object doRemoteCall(Object[] args) {

        Object response = null;

        XStream xstream = new XStream();
        // After the default security setup, only the allowed types can be read back from the
        // reply. The "**" wildcard takes in every package under uk.co.jalraren.msdb, which covers
        // Movie and the exception classes.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {"uk.co.jalraren.msdb.**"});

        String xml = xstream.toXML(args);

        String urlString = ApplicationProperties.getProperty("movie.service.remote.servletUrl",
                DEFAULT_REMOTE_SERVLET_URL);
        int connectTimeout = ApplicationProperties.getIntProperty("movie.service.remote.connectTimeout",
                DEFAULT_CONNECT_TIMEOUT);
        int readTimeout = ApplicationProperties.getIntProperty("movie.service.remote.readTimeout",
                DEFAULT_READ_TIMEOUT);

        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A connect or read that exceeds its limit raises SocketTimeoutException, which is an
            // IOException, so it surfaces as the "Communication error" DatabaseException.
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream can be used to send the XML body.
            connection.setDoOutput(true);

            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            out.write(xml);
            out.flush();
            // Closing the writer completes the request body before the response is read.
            out.close();

            StringBuffer xmlResponseBuffer = new StringBuffer();

            // HttpURLConnection throws IOException from getInputStream on an error status such as
            // 500. Such a reply therefore also becomes a communication DatabaseException.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line = null;
                while ((line = in.readLine()) != null) {
                    // readLine strips line terminators, so a newline is added back after each line
                    // to keep the XML's line structure.
                    xmlResponseBuffer.append(line).append('\n');
                }
            }

            String xmlResponse = xmlResponseBuffer.toString();

            response = xstream.fromXML(xmlResponse);

        } catch (MalformedURLException mue) {
            response = new DatabaseException("Unable to connect to remote servlet " + urlString, mue);
        } catch (IOException ioe) {
            response = new DatabaseException("Communication error with remote servlet " + urlString, ioe);
        }

        return response;
    }
}

/*
 * Implements the bug report service by posting XStream XML to an HTTP servlet and decoding the XML
 * reply back into objects. save packs its call as a method name plus argument and hands it to
 * doRemoteCall. It then sorts the reply: null passes through, a DatabaseException is thrown, a
 * BugReport is returned and anything else is rejected. search is not served remotely and always
 * fails.
 */
package uk.co.jalraren.msdb.services.bugreport.remote;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import uk.co.jalraren.msdb.domain.bugreport.BugReport;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.bugreport.BugReportSearchCriteria;
import uk.co.jalraren.msdb.services.bugreport.BugReportService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class BugReportServiceRemote implements BugReportService
{
    /**
     * Fallback address passed to getProperty for the bugreport.service.remote.servletUrl key.
     */
    private static final String DEFAULT_REMOTE_SERVLET_URL =
        "https://www.filmtool.example/BugReport/BugReportServiceRemoteServlet";

    public BugReport save(BugReport bugReport) throws DatabaseException
    {
        BugReport savedBugReport = null;
        // Operation name first, then its argument; doRemoteCall serialises the whole array as one
        // XML document.
        Object[] args = new Object[]{"save", bugReport};
        Object response = doRemoteCall(args);
        if (response == null)
        {
            savedBugReport = null;
        }
        else if (response instanceof DatabaseException)
        {
            // This exception may have been built locally by doRemoteCall for a bad URL or an I/O
            // error, or decoded from the servlet's XML.
            throw (DatabaseException)response;
        }
        else if (!(response instanceof BugReport))
        {
            throw new DatabaseException("Invalid return value, type " +
                    response.getClass().getName());
        }
        else
        {
            savedBugReport = (BugReport)response;
        }
        return savedBugReport;
    }

    public List search(BugReportSearchCriteria bugReportSearchCriteria)
        throws DatabaseException
    {
        throw new DatabaseException("BugReportServiceRemote.search " +
                "method not yet supported");
    }

    /**
     * Reports connection and I/O failures by returning a DatabaseException object rather than
     * throwing, so callers must check the type of the reply; exceptions raised by XStream itself
     * are not caught here.
     */
    protected Object doRemoteCall(Object[] args)
    {
        Object response = null;

        XStream xstream = new XStream();
        // Turns on XStream's type checking for fromXML, then also admits every class under the
        // uk.co.jalraren.msdb packages, so domain objects and DatabaseException can be decoded.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {"uk.co.jalraren.msdb.**"});
        String xml = xstream.toXML(args);

        String urlString = ApplicationProperties.getProperty(
                "bugreport.service.remote.servletUrl",
                DEFAULT_REMOTE_SERVLET_URL);
        try
        {
            URL url = new URL(urlString);
            HttpURLConnection connection =
                (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

         // Send request
            OutputStreamWriter out =
                new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            out.write(xml);
            out.flush();
            out.close();

         // Get the response
            StringBuffer xmlResponseBuffer = new StringBuffer();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), StandardCharsets.UTF_8)))
            {
                String line = null;
                while ((line = in.readLine()) != null)
                {
                    // readLine drops line endings, so each one is restored as a single '\n'; a
                    // reply that ends without a newline gains one.
                    xmlResponseBuffer.append(line).append('\n');
                }
            }
            String xmlResponse = xmlResponseBuffer.toString();
            response = xstream.fromXML(xmlResponse);
        }
        catch (MalformedURLException mue)
        {
            response = new DatabaseException(
                    "Unable to connect to remote servlet " +
                    urlString, mue);
        }
        catch (IOException ioe)
        {
            response = new DatabaseException(
                    "Communication error with remote servlet " + urlString, ioe);
        }

        return response;
    }
}

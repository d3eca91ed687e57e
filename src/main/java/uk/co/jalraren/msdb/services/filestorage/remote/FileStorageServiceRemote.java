/*
 * Implements FileStorageService by forwarding each operation over HTTP POST to a remote servlet.
 * Most operations build an array of an operation name and one argument, send it through
 * doRemoteCall as XStream XML, and interpret the decoded reply: null, a DatabaseException to
 * rethrow, or a value of the expected type, with anything else turned into a DatabaseException.
 * The two streaming operations use their own servlet URLs: the save streams raw bytes up and
 * decodes an XML reply, and the get posts XML arguments and hands back the raw response stream.
 * URLs and timeouts are looked up in ApplicationProperties on every call, with the constants below
 * as fallbacks.
 */
package uk.co.jalraren.msdb.services.filestorage.remote;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.filestorage.FileData;
import uk.co.jalraren.msdb.services.filestorage.FileStorageService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class FileStorageServiceRemote implements FileStorageService {

    
    private static final String DEFAULT_REMOTE_SERVLET_URL =
            "https://www.filestorage.example/MSDB/FileStorageServiceRemoteServlet";
    
    private static final String DEFAULT_REMOTE_SAVE_STREAMING_SERVLET_URL =
        "https://www.filestorage.example/MSDB/FileStorageServiceRemoteSaveStreamingServlet";

    private static final String DEFAULT_REMOTE_GET_STREAMING_SERVLET_URL =
        "https://www.filestorage.example/MSDB/FileStorageServiceRemoteGetSaveStreamingServlet";
    
    /**
     * In milliseconds, as passed to HttpURLConnection, so five seconds to establish a connection.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT =
            5000;

    /**
     * In milliseconds; a stalled reply fails with an IOException after five seconds without data.
     */
    private static final int DEFAULT_READ_TIMEOUT =
            5000;
    
    public String saveFile(FileData fileData) throws DatabaseException {
        
        String fileRef = null;

        Object[] args = new Object[] {
            "saveFile", 
            fileData 
        };
        
        // doRemoteCall never throws for network failures; it returns them as a DatabaseException,
        // which the branch below rethrows.
        Object response = doRemoteCall (args);
        
        if (response == null) {
            fileRef = null;
        }
        else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        }
        else if (response instanceof String) {
            fileRef = (String) response;
        }
        else {
            // For example, a reply decoded as an Integer gives a message naming java.lang.Integer.
            throw new DatabaseException ("Invalid return value, type " + response.getClass().getName());
        }
        
        return fileRef;
        
    }
    

    
    public FileData getFile(String fileRef) throws DatabaseException {
        
        FileData fileData = null;

        Object[] args = new Object[] {
            "getFile", 
            fileRef 
        };
        
        // A null reply is passed back as a null FileData rather than raised as an error.
        Object response = doRemoteCall (args);
        
        if (response == null) {
            fileData = null;
        }
        else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        }
        else if (response instanceof FileData) {
            fileData = (FileData) response;
        }
        else {
            throw new DatabaseException ("Invalid return value, type " + response.getClass().getName());
        }
        
        return fileData;
        
    }

    
    
    public void deleteFile (String fileRef) throws DatabaseException {

        Object[] args = new Object[] {
            "deleteFile", 
            fileRef 
        };
        
        Object response = doRemoteCall (args);
        
        // Null is the only success result; any other non-exception reply is treated as a protocol
        // error.
        if (response == null) {
            // do nothing
        }
        else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        }
        else {
            throw new DatabaseException ("Invalid return value, type " + response.getClass().getName());
        }     
    }


    /**
     * The caller keeps ownership of inputStream; it is read to the end here but not closed.
     * Network errors other than a malformed URL propagate as IOException, matching the throws
     * clause.
     */
    public String saveFileFromInputStream(InputStream inputStream) throws IOException, DatabaseException {
        
        String fileRef = null;
        
        String urlString =
                ApplicationProperties.getProperty(
                        "filestorage.service.remote.save.streamingServletUrl", 
                        DEFAULT_REMOTE_SAVE_STREAMING_SERVLET_URL);
        
        // Only the connect timeout is applied to this connection; no read timeout is set here.
        int connectTimeout = 
                ApplicationProperties.getIntProperty(
                        "filestorage.service.remote.connectTimeout", 
                        DEFAULT_CONNECT_TIMEOUT);
        
        try {

            URL url = new URL(urlString);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Chunked mode lets the body be sent without knowing its length in advance and without
            // HttpURLConnection buffering the whole upload in memory.
            connection.setChunkedStreamingMode(8192);

            BufferedInputStream bis = null;
            // An already buffered stream is reused rather than wrapped a second time.
            if (inputStream instanceof BufferedInputStream) {
                bis = (BufferedInputStream) inputStream;
            } else {
                bis =
                        new BufferedInputStream(inputStream,
                                8192);
            }
            OutputStream os = connection.getOutputStream();

            try (BufferedOutputStream bos =
                    new BufferedOutputStream(os, 8192)) {
            
                int c=0;
                // Copies byte by byte until read returns -1; the buffers on both sides keep this
                // from becoming one system call per byte.
                while (c != -1) {
                    c = bis.read();
                    if (c != -1) {
                        bos.write(c);
                    }
                }
            
                // Closing the buffered stream at the end of the try also closes the connection
                // output, which completes the request before the reply is read.
                bos.flush();
            }

            StringBuffer xmlResponseBuffer = new StringBuffer();
            try (BufferedReader in =
                    new BufferedReader(new InputStreamReader(
                            connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line = null;
                // readLine drops line terminators, so each line is re-joined with a newline; XML
                // parsing is unaffected.
                while ((line = in.readLine()) != null) {
                    xmlResponseBuffer.append (line).append ('\n');
                }
            }
    
            String xmlResponse = xmlResponseBuffer.toString();
                
            XStream xstream = new XStream();
            XStream.setupDefaultSecurity(xstream);
            // Beyond XStream's default permitted types, only classes under the application package
            // tree may be deserialized from the reply.
            xstream.allowTypesByWildcard(new String[] {"uk.co.jalraren.msdb.**"});
            Object response = xstream.fromXML (xmlResponse);
            if (response instanceof DatabaseException) {
                throw (DatabaseException) response;
            }
            else if (response instanceof IOException) {
                throw (IOException) response;
            }
            else if (response instanceof String) {
                fileRef = (String) response;
            }
            else {
                throw new DatabaseException ("Invalid return value, type " + response.getClass().getName());
            }
        
        }
        catch (MalformedURLException mue) {
            throw new DatabaseException ("Unable to connect to remote servlet " + urlString, mue);
        }

        return fileRef;
    }


    /**
     * Same null-means-success contract as deleteFile.
     */
    public void saveFileDetails(FileData fileData) throws DatabaseException {
        
        Object[] args = new Object[] {
                "saveFileDetails", 
                fileData 
        };
            
        Object response = doRemoteCall (args);
        
        if (response == null) {
            // do nothing
        }
        else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        }
        else {
            throw new DatabaseException ("Invalid return value, type " + response.getClass().getName());
        }
    }


    /**
     * The returned stream is the live HTTP response body; the caller must read and close it, and
     * any error while doing so surfaces from that stream rather than from this method.
     */
    public InputStream getFileAsInputStream(String fileRef) throws DatabaseException {
        
        InputStream fileInputStream = null;

        
        String urlString =
                ApplicationProperties.getProperty(
                        "filestorage.service.remote.get.streamingServletUrl", 
                        DEFAULT_REMOTE_GET_STREAMING_SERVLET_URL);
        
        int connectTimeout = 
                ApplicationProperties.getIntProperty(
                        "filestorage.service.remote.connectTimeout", 
                        DEFAULT_CONNECT_TIMEOUT);

        int readTimeout = 
                ApplicationProperties.getIntProperty(
                        "filestorage.service.remote.readTimeout", 
                        DEFAULT_READ_TIMEOUT);
        
        try {
            Object[] args = new Object[] {
                    "getFileAsInputStream", 
                    fileRef 
            };
            
            XStream xstream = new XStream();
            // Only serialization happens here, so the security setup used before decoding
            // elsewhere is not applied to this instance.
            String xml = xstream.toXML (args);
            
            URL url = new URL(urlString);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout (connectTimeout);
            connection.setReadTimeout (readTimeout);
            connection.setRequestMethod ("POST");
            connection.setDoOutput (true);
            OutputStreamWriter out =
                    new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            out.write (xml);
            out.flush();
            out.close();

            // Calling getResponseCode sends the request and reads the status line before any body
            // is touched.
            int responseCode = connection.getResponseCode();
            // The servlet signals an unknown reference with 204 No Content, which becomes a
            // DatabaseException naming the reference.
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                throw new DatabaseException ("No file found with fileStoreReference " + fileRef);
            }
            else {           
                // For error statuses (400 and above) HttpURLConnection throws IOException here,
                // which the catch below wraps as a communication error.
                fileInputStream = connection.getInputStream();
            }
        
        }
        catch (MalformedURLException mue) {
            throw new DatabaseException ("Unable to connect to remote servlet " + urlString, mue);
        }
        catch (IOException ioe) {
            throw new DatabaseException ("Communication error with remote servlet " + urlString, ioe);
        }
        
        return fileInputStream;
    }



    public FileData getFileDetails(String fileRef) throws DatabaseException {
        
        FileData fileData = null;

        Object[] args = new Object[] {
            "getFileDetails", 
            fileRef 
        };
        
        // Same reply handling as getFile, but against the getFileDetails operation.
        Object response = doRemoteCall (args);
        
        if (response == null) {
            fileData = null;
        }
        else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        }
        else if (response instanceof FileData) {
            fileData = (FileData) response;
        }
        else {
            throw new DatabaseException ("Invalid return value, type " + response.getClass().getName());
        }
        
        return fileData;
        
    }
    

    public String getFileUrl(String fileRef) throws DatabaseException {
        
        String url = null;

        Object[] args = new Object[] {
            "getFileUrl", 
            fileRef 
        };
        
        // A null reply passes through as a null URL.
        Object response = doRemoteCall (args);
        
        if (response == null) {
            url = null;
        }
        else if (response instanceof DatabaseException) {
            throw (DatabaseException) response;
        }
        else if (response instanceof String) {
            url = (String) response;
        }
        else {
            throw new DatabaseException ("Invalid return value, type " + response.getClass().getName());
        }
        
        return url;        
    }

    

    /**
     * Shared transport for the non-streaming operations. args[0] names the operation and args[1]
     * its argument; the whole array is sent as XML. Instead of throwing, it returns either the
     * decoded reply or a DatabaseException wrapping a URL or I/O failure, so each caller must
     * check the result's type.
     */
    protected Object doRemoteCall (Object[] args) {
        
        Object response = null;
        
        XStream xstream = new XStream();
        XStream.setupDefaultSecurity(xstream);
        // The same configured XStream instance both encodes the request and decodes the reply, so
        // the package allowance applies to the decoded response.
        xstream.allowTypesByWildcard(new String[] {"uk.co.jalraren.msdb.**"});
        String xml = xstream.toXML (args);
        
        String urlString =
                ApplicationProperties.getProperty(
                        "filestorage.service.remote.servletUrl", 
                        DEFAULT_REMOTE_SERVLET_URL);
        
        int connectTimeout = 
                ApplicationProperties.getIntProperty(
                        "filestorage.service.remote.connectTimeout", 
                        DEFAULT_CONNECT_TIMEOUT);

        int readTimeout = 
                ApplicationProperties.getIntProperty(
                        "filestorage.service.remote.readTimeout", 
                        DEFAULT_READ_TIMEOUT);

        try {
            URL url = new URL(urlString);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(connectTimeout);
            
            // A reply that stalls longer than the read timeout ends in an IOException and is
            // returned as a communication error.
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStreamWriter out =
                    new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            out.write(xml);
            out.flush();
            // Closing the writer completes the request body before getInputStream waits for the
            // reply.
            out.close();

            StringBuffer xmlResponseBuffer = new StringBuffer();
            try (BufferedReader in =
                    new BufferedReader(new InputStreamReader(
                            connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line = null;
                while ((line = in.readLine()) != null) {
                    xmlResponseBuffer.append (line).append ('\n');
                }
            }

            String xmlResponse = xmlResponseBuffer.toString();
                
            // Whatever object the servlet serialized comes back as is, including a null reply or a
            // serialized DatabaseException, which the callers distinguish.
            response = xstream.fromXML (xmlResponse);
        
        }
        catch (MalformedURLException mue) {
            response = new DatabaseException ("Unable to connect to remote servlet " + urlString, mue);
        }
        catch (IOException ioe) {
            response = new DatabaseException ("Communication error with remote servlet " + urlString, ioe);
        }
        
        return response;
    }



}

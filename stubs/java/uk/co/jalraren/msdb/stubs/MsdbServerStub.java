/*
 * Stand-in for the MSDB server that the *ServiceRemote classes talk to, and for the
 * Cliphouse video site's encode URL. It serves the servlet paths of the
 * *.remote.servletUrl settings: each posted XStream call {method, args...} is run on
 * this library's own services (users, movies, bug reports) and the result, or the
 * exception the call threw, is written back as XStream. File storage keeps its files
 * in a folder. Start it with the command in README.md.
 */
package uk.co.jalraren.msdb.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentCollectionConverter;
import com.thoughtworks.xstream.hibernate.mapper.HibernateMapper;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.bugreport.BugReportServiceFactory;
import uk.co.jalraren.msdb.services.filestorage.FileData;
import uk.co.jalraren.msdb.services.filestorage.FileStorageService;
import uk.co.jalraren.msdb.services.movie.MovieServiceFactory;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class MsdbServerStub {

    // the names on the wire that differ from the service's own method names
    private static final Map WIRE_NAMES = Map.of(
            "getByName", "get", "getById", "get", "getLicencesByDateRange", "getLicences");

    private final HttpServer server;
    private final KeyPair keyPair;
    private final XStream xstream;

    public MsdbServerStub(File fileFolder) throws Exception {
        int port = URI.create(ApplicationProperties.getProperty("user.service.remote.servletUrl")).getPort();
        keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Hibernate's own collection classes travel as the plain java.util ones
        xstream = new XStream() {
            protected MapperWrapper wrapMapper(MapperWrapper next) {
                return new HibernateMapper(next);
            }
        };
        xstream.registerConverter(new HibernatePersistentCollectionConverter(xstream.getMapper()));
        FolderFileStorage files = new FolderFileStorage(fileFolder, "http://localhost:" + port + "/files/");

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        serveCalls("/MSDB/UserServiceRemoteServlet", () -> UserServiceFactory.getInstance().getService());
        serveCalls("/MSDB/MovieServiceRemoteServlet", () -> MovieServiceFactory.getInstance().getService());
        serveCalls("/MSDB/BugReportServiceRemoteServlet", () -> BugReportServiceFactory.getInstance().getService());
        serveCalls("/MSDB/FileStorageServiceRemoteServlet", () -> files);
        server.createContext("/MSDB/FileStorageServiceRemoteSaveStreamingServlet", exchange ->
                respond(exchange, HttpURLConnection.HTTP_OK, xml(call(files, new Object[] {"saveFileFromInputStream", exchange.getRequestBody()}))));
        server.createContext("/MSDB/FileStorageServiceRemoteGetStreamingServlet", exchange -> {
            Object[] call = (Object[]) xstream.fromXML(exchange.getRequestBody());
            File data = files.data((String) call[1]);
            respond(exchange, data.exists() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NO_CONTENT, data.exists() ? Files.readAllBytes(data.toPath()) : null);
        });
        server.createContext("/files/", exchange -> {
            File data = files.data(exchange.getRequestURI().getPath().substring("/files/".length()));
            respond(exchange, data.exists() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, data.exists() ? Files.readAllBytes(data.toPath()) : null);
        });
        server.createContext("/cliphouse/encode", exchange -> {
            System.out.println("Cliphouse asked to encode " + exchange.getRequestURI().getQuery());
            respond(exchange, HttpURLConnection.HTTP_OK, "OK".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public PublicKey getPublicKey() {
        return keyPair.getPublic();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveCalls(String path, Callable service) {
        server.createContext(path, exchange -> {
            Object[] call = (Object[]) xstream.fromXML(exchange.getRequestBody());
            byte[] xml;
            try {
                xml = xml(call(service.call(), call));
            } catch (Exception e) {
                xml = xml(new DatabaseException(e));
            }
            if ("checkLoginCredentials".equals(call[0])) {
                respond(exchange, HttpURLConnection.HTTP_OK, signed(xml));
            } else {
                respond(exchange, HttpURLConnection.HTTP_OK, xml);
            }
        });
    }

    private Object call(Object service, Object[] call) {
        String name = (String) WIRE_NAMES.getOrDefault(call[0], call[0]);
        Object[] args = Arrays.copyOfRange(call, 1, call.length);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    return e.getCause();
                } catch (Exception e) {
                    return new DatabaseException(e);
                }
            }
        }
        return new DatabaseException("Unknown call " + call[0]);
    }

    private static boolean accepts(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class type = MethodType.methodType(types[i]).wrap().returnType();
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    // written on one line, each line break inside a value written as a character reference
    private byte[] xml(Object result) {
        StringWriter out = new StringWriter();
        xstream.marshal(result, new CompactWriter(out));
        return out.toString().replace("\n", "&#xa;").getBytes(StandardCharsets.UTF_8);
    }

    // the form UserServiceRemote reads: signature length, signature, then the XML
    private byte[] signed(byte[] xml) throws IOException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(xml);
            byte[] sig = signature.sign();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(sig.length);
            out.write(sig);
            out.writeUTF(new String(xml, StandardCharsets.UTF_8));
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /**
     * File storage in a folder: each file's bytes in REF.data, its name and type in REF.properties.
     */
    public static class FolderFileStorage implements FileStorageService {

        private final File folder;
        private final String urlBase;

        FolderFileStorage(File folder, String urlBase) {
            this.folder = folder;
            this.urlBase = urlBase;
            folder.mkdirs();
        }

        // references are made here from letters, digits and dashes only
        private File file(String fileRef, String suffix) {
            return new File(folder, fileRef.replaceAll("[^A-Za-z0-9-]", "") + suffix);
        }

        File data(String fileRef) {
            return file(fileRef, ".data");
        }

        private File details(String fileRef) {
            return file(fileRef, ".properties");
        }

        public String saveFile(FileData fileData) throws DatabaseException {
            String fileRef = UUID.randomUUID().toString();
            try {
                Files.write(data(fileRef).toPath(), fileData.getData());
            } catch (IOException e) {
                throw new DatabaseException("Unable to store file", e);
            }
            fileData.setFileStoreReference(fileRef);
            saveFileDetails(fileData);
            return fileRef;
        }

        public FileData getFile(String fileRef) throws DatabaseException {
            FileData fileData = getFileDetails(fileRef);
            if (fileData != null) {
                try {
                    fileData.setData(Files.readAllBytes(data(fileRef).toPath()));
                } catch (IOException e) {
                    throw new DatabaseException("Unable to read file " + fileRef, e);
                }
            }
            return fileData;
        }

        public void deleteFile(String fileRef) throws DatabaseException {
            data(fileRef).delete();
            details(fileRef).delete();
        }

        public String saveFileFromInputStream(InputStream inputStream) throws IOException, DatabaseException {
            String fileRef = UUID.randomUUID().toString();
            Files.copy(inputStream, data(fileRef).toPath());
            return fileRef;
        }

        public void saveFileDetails(FileData fileData) throws DatabaseException {
            String fileRef = fileData.getFileStoreReference();
            if (!data(fileRef).exists()) {
                throw new DatabaseException("No file found with fileStoreReference " + fileRef);
            }
            Properties properties = new Properties();
            if (fileData.getFileName() != null) {
                properties.setProperty("fileName", fileData.getFileName());
            }
            if (fileData.getMimeType() != null) {
                properties.setProperty("mimeType", fileData.getMimeType());
            }
            try (OutputStream out = new FileOutputStream(details(fileRef))) {
                properties.store(out, null);
            } catch (IOException e) {
                throw new DatabaseException("Unable to store details of file " + fileRef, e);
            }
        }

        public InputStream getFileAsInputStream(String fileRef) throws DatabaseException {
            try {
                return new FileInputStream(data(fileRef));
            } catch (IOException e) {
                throw new DatabaseException("No file found with fileStoreReference " + fileRef, e);
            }
        }

        public FileData getFileDetails(String fileRef) throws DatabaseException {
            if (!data(fileRef).exists()) {
                return null;
            }
            Properties properties = new Properties();
            if (details(fileRef).exists()) {
                try (InputStream in = new FileInputStream(details(fileRef))) {
                    properties.load(in);
                } catch (IOException e) {
                    throw new DatabaseException("Unable to read details of file " + fileRef, e);
                }
            }
            FileData fileData = new FileData();
            fileData.setFileStoreReference(fileRef);
            fileData.setFileName(properties.getProperty("fileName"));
            fileData.setMimeType(properties.getProperty("mimeType"));
            return fileData;
        }

        public String getFileUrl(String fileRef) throws DatabaseException {
            return urlBase + fileRef;
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir") + "/msdb-files");
        new MsdbServerStub(folder);
        System.out.println("MSDB server stand-in running; files in " + folder);
    }
}

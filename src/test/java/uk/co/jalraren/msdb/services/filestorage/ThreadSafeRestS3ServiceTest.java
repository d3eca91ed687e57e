/*
 * Exercises ThreadSafeRestS3Service in two ways. The first test makes a full bucket and object
 * round trip against the S3 endpoint the service is configured for, using the S3RVER credentials.
 * The second test builds a service whose proxy port points at a local socket that accepts
 * connections but stays silent, and holds httpclient.max-connections calls open. It then expects
 * the next call to be refused, and answers every held socket with 403 so that slots free up and a
 * queued call reaches the socket.
 */
package uk.co.jalraren.msdb.services.filestorage;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jets3t.service.Jets3tProperties;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.security.AWSCredentials;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.services.filestorage.hibernate_s3_transitional.ThreadSafeRestS3Service;

class ThreadSafeRestS3ServiceTest {

    static final AWSCredentials CREDENTIALS = new AWSCredentials("S3RVER", "S3RVER");

    @Test
    void bucketsAndObjects() throws Exception {
        ThreadSafeRestS3Service s3 = new ThreadSafeRestS3Service(CREDENTIALS);
        // The nanoTime suffix gives each run its own bucket name, so a bucket left behind by an
        // earlier run does not clash.
        String name = "msdb-" + System.nanoTime();
        S3Bucket bucket = s3.createBucket(name);
        s3.putObject(bucket, new S3Object(bucket, "note.txt", "some text"));

        S3Object got = s3.getObject(bucket, "note.txt");
        assertEquals("some text", new String(got.getDataInputStream().readAllBytes()));
        assertEquals("note.txt", s3.listObjects(bucket)[0].getKey());
        assertTrue(s3.isBucketAccessible(name));
        assertTrue(Arrays.stream(s3.listAllBuckets()).anyMatch(b -> name.equals(b.getName())));

        s3.deleteObject(bucket, "note.txt");
        assertEquals(0, s3.listObjects(bucket).length);
        s3.deleteBucket(bucket);
        assertFalse(s3.isBucketAccessible(name));
    }

    @Test
    void callsPastMaxConnectionsAreRefused() throws Exception {
        // A server that takes connections and never answers holds each call open
        ServerSocket silent = new ServerSocket(0);
        // accept gives up after 10 seconds, so the test fails instead of hanging if a call never
        // connects.
        silent.setSoTimeout(10000);
        Jets3tProperties properties = Jets3tProperties.getInstance("jets3t.properties");
        String port = properties.getStringProperty("httpclient.proxy-port", null);
        ThreadSafeRestS3Service held;
        // The proxy port is changed only while held is constructed and is put back in finally, so
        // services built afterwards do not use the silent socket.
        properties.setProperty("httpclient.proxy-port", String.valueOf(silent.getLocalPort()));
        try {
            held = new ThreadSafeRestS3Service(CREDENTIALS);
        } finally {
            properties.setProperty("httpclient.proxy-port", port);
        }

        // The pool has max threads, so each submitted call gets its own thread and can hold one
        // connection at the same time as the others.
        int max = properties.getIntProperty("httpclient.max-connections", 0);
        ExecutorService calls = Executors.newFixedThreadPool(max);
        List open = new ArrayList();
        for (int i = 0; i < max; i++) {
            calls.submit(held::listAllBuckets);
            // Accepting after each submit waits until that call has connected, so after the loop
            // exactly max connections are held open.
            open.add(silent.accept());
        }
        // With every connection held, a call made on the test thread is refused at once with this
        // message instead of waiting.
        S3ServiceException refused = assertThrows(S3ServiceException.class, held::listAllBuckets);
        assertEquals("No available HTTP connections", refused.getMessage());

        // Each call is answered with an error, and a freed slot takes one more call
        Future last = calls.submit(held::listAllBuckets);
        // Replies go out in order; when i reaches max, every earlier socket has been answered, so
        // accept waits for last, which can only connect once a slot has been freed.
        for (int i = 0; i <= max; i++) {
            if (i == max) {
                open.add(silent.accept());
            }
            ((Socket) open.get(i)).getOutputStream().write(
                    "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
        }
        // last still fails, but with the error from the 403 reply rather than the refusal message,
        // which shows it obtained a connection.
        ExecutionException failed = assertThrows(ExecutionException.class, last::get);
        assertNotEquals("No available HTTP connections", failed.getCause().getMessage());
        calls.shutdown();
        // Every call ends after its 403, so the pool is expected to finish within 30 seconds.
        assertTrue(calls.awaitTermination(30, TimeUnit.SECONDS));
        for (Object socket : open) {
            ((Socket) socket).close();
        }
        silent.close();
    }
}

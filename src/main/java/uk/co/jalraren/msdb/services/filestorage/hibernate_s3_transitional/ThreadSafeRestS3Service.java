/*
 * Caps how many S3 requests this client runs at once by wrapping the bucket, object, listing,
 * logging and ACL operations of the jets3t REST service in a shared counter. Each wrapped method
 * first asks startActiveCall for a slot, delegates to the superclass, and gives the slot back in a
 * finally block, so a failing request still frees it. When no slot is free the call does not wait;
 * it throws S3ServiceException at once. The limit is read once at construction from the classpath
 * resource jets3t.properties, with 10 used when that fails.
 */
package uk.co.jalraren.msdb.services.filestorage.hibernate_s3_transitional;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jets3t.service.S3ObjectsChunk;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.acl.AccessControlList;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3BucketLoggingStatus;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.security.AWSCredentials;

/**
 * Slots are counted per instance, so two instances each allow their own maximum.
 */
public class ThreadSafeRestS3Service extends RestS3Service {

    private final Logger logger = Logger.getLogger(ThreadSafeRestS3Service.class.getName());

    /**
     * Upper bound on concurrent delegated calls, fixed after construction; a value of zero or less
     * makes every wrapped call fail.
     */
    private int maximumConcurrentCalls;

    /**
     * Number of slots currently held; only read or changed inside the synchronized start and end
     * methods.
     */
    private int currentActiveCalls;

    public ThreadSafeRestS3Service(AWSCredentials credentials) throws S3ServiceException {
        super(credentials);

        // Any failure here, such as a missing resource (a null stream makes load throw), a missing
        // key (parseInt on null) or a non-numeric value, falls to the catch and leaves the limit
        // at 10.
        try (InputStream is = ThreadSafeRestS3Service.class.getResourceAsStream("/jets3t.properties")) {
            Properties jets3tProperties = new Properties();
            jets3tProperties.load(is);
            maximumConcurrentCalls = Integer.parseInt(jets3tProperties.getProperty("httpclient.max-connections"));
        }
        catch (Exception e) {
            maximumConcurrentCalls = 10;
        }

        logger.debug("Using maximumConcurrentCalls = " + maximumConcurrentCalls);

        currentActiveCalls = 0;
    }

    /**
     * Check and increment happen under the instance lock, so two threads cannot both take the last
     * slot. For example, with a limit of 10 and 10 calls in flight, the 11th caller gets false and
     * its wrapper throws instead of blocking.
     */
    private synchronized boolean startActiveCall() {
        if (currentActiveCalls < maximumConcurrentCalls) {
            currentActiveCalls++;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Must be called exactly once for each successful startActiveCall; the wrappers guarantee this
     * by calling it only inside the finally of a try entered after a slot was granted.
     */
    private synchronized void endActiveCall() {
        currentActiveCalls--;
        // Fail-safe to ensure that an error in our code can never prevent
        // further calls ever happening.  
        if (currentActiveCalls < 0) {
            currentActiveCalls = 0;
        }
    }

    /**
     * Public entry point guarded the same way as the protected Impl overrides below.
     */
    @Override
    public boolean isBucketAccessible(String bucketName) throws S3ServiceException {
        // The slot is taken before the try, so the finally never releases a slot that was not
        // granted.
        if (startActiveCall()) {
            try {
                return super.isBucketAccessible(bucketName);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            // Rejection is immediate; callers that want to retry must do so themselves.
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected String getBucketLocationImpl(String bucketName) throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.getBucketLocationImpl(bucketName);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected S3BucketLoggingStatus getBucketLoggingStatusImpl(String bucketName) throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.getBucketLoggingStatusImpl(bucketName);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected void setBucketLoggingStatusImpl(String bucketName,
            S3BucketLoggingStatus status) throws S3ServiceException {
        if (startActiveCall()) {
            try {
                super.setBucketLoggingStatusImpl(bucketName, status);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected S3Bucket[] listAllBucketsImpl() throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.listAllBucketsImpl();
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    /**
     * The slot covers only the single delegated request; it is released as soon as the superclass
     * returns or throws.
     */
    @Override
    protected S3Object[] listObjectsImpl(String bucketName, String prefix,
            String delimiter, long maxListingLength)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.listObjectsImpl(bucketName, prefix, delimiter,
                        maxListingLength);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    /**
     * Each chunk fetched with a prior key is a separate call, so a multi-chunk listing takes and
     * releases a slot per chunk.
     */
    @Override
    protected S3ObjectsChunk listObjectsChunkedImpl(String bucketName,
            String prefix, String delimiter, long maxListingLength,
            String priorLastKey)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.listObjectsChunkedImpl(bucketName, prefix,
                        delimiter, maxListingLength, priorLastKey);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected S3Bucket createBucketImpl(String bucketName, String location,
            AccessControlList acl)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.createBucketImpl(bucketName, location, acl);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected void deleteBucketImpl(String bucketName) throws S3ServiceException {
        if (startActiveCall()) {
            try {
                super.deleteBucketImpl(bucketName);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    /**
     * The slot is held for the whole upload performed by the superclass and freed when it returns.
     */
    @Override
    protected S3Object putObjectImpl(String bucketName, S3Object object)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.putObjectImpl(bucketName, object);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected void deleteObjectImpl(String bucketName, String objectName)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                super.deleteObjectImpl(bucketName, objectName);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected S3Object getObjectDetailsImpl(String bucketName,
            String objectKey, Calendar ifModifiedSince,
            Calendar ifUnmodifiedSince, String[] ifMatchTags,
            String[] ifNoneMatchTags)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.getObjectDetailsImpl(bucketName, objectKey,
                        ifModifiedSince, ifUnmodifiedSince, ifMatchTags,
                        ifNoneMatchTags);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    /**
     * The slot is released when the superclass returns the object; any reading the caller does
     * afterwards is not counted.
     */
    @Override
    protected S3Object getObjectImpl(String bucketName, String objectKey,
            Calendar ifModifiedSince, Calendar ifUnmodifiedSince,
            String[] ifMatchTags, String[] ifNoneMatchTags,
            Long byteRangeStart, Long byteRangeEnd)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.getObjectImpl(bucketName, objectKey,
                        ifModifiedSince, ifUnmodifiedSince, ifMatchTags,
                        ifNoneMatchTags, byteRangeStart, byteRangeEnd);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected void putBucketAclImpl(String bucketName,
            AccessControlList acl) throws S3ServiceException {
        if (startActiveCall()) {
            try {
                super.putBucketAclImpl(bucketName, acl);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected void putObjectAclImpl(String bucketName, String objectName,
            AccessControlList acl)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                super.putObjectAclImpl(bucketName, objectName, acl);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected AccessControlList getObjectAclImpl(String bucketName,
            String objectName)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.getObjectAclImpl(bucketName, objectName);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

    @Override
    protected AccessControlList getBucketAclImpl(String bucketName)
            throws S3ServiceException {
        if (startActiveCall()) {
            try {
                return super.getBucketAclImpl(bucketName);
            }
            finally {
                endActiveCall();
            }
        }
        else {
            throw new S3ServiceException("No available HTTP connections");
        }
    }

}

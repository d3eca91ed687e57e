/*
 * Contract for storing and fetching files keyed by a string reference: whole FileData objects,
 * input streams, the details alone, or a URL.
 */
package uk.co.jalraren.msdb.services.filestorage;

import java.io.IOException;
import java.io.InputStream;

import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface FileStorageService {

    public String saveFile(FileData fileData) throws DatabaseException;

    public FileData getFile(String fileRef) throws DatabaseException;

    public void deleteFile(String fileRef) throws DatabaseException;

    /**
     * Takes a stream and returns a reference; it is the only method that also declares IOException
     * alongside DatabaseException.
     */
    public String saveFileFromInputStream(InputStream inputStream) throws IOException, DatabaseException;

    public void saveFileDetails(FileData fileData) throws DatabaseException;

    public InputStream getFileAsInputStream(String fileRef) throws DatabaseException;

    public FileData getFileDetails(String fileRef) throws DatabaseException;

    public String getFileUrl(String fileRef) throws DatabaseException;

}

/*
 * Contract for storing a new DownloadFile and returning it, listing active download files, and
 * fetching one file by id.
 */
package uk.co.jalraren.msdb.services.downloadfile;

import java.util.List;

import uk.co.jalraren.msdb.domain.DownloadFile;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface DownloadFileService {
    
    public DownloadFile create(DownloadFile dl) throws DatabaseException;
    
    public List getAllActive() throws DatabaseException;
    public DownloadFile get( Long id ) throws DatabaseException;
}

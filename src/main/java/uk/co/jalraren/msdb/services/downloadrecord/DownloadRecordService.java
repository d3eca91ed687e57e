/*
 * Declares a single operation for storing a download record, which may fail with a
 * DatabaseException.
 */
package uk.co.jalraren.msdb.services.downloadrecord;

import uk.co.jalraren.msdb.domain.DownloadRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface DownloadRecordService {
    public DownloadRecord create(DownloadRecord dr) throws DatabaseException;
}

/*
 * Contract for storing a bug report and returning the stored version, and for searching reports by
 * criteria; both calls may raise DatabaseException.
 */
package uk.co.jalraren.msdb.services.bugreport;

import java.util.List;

import uk.co.jalraren.msdb.domain.bugreport.BugReport;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface BugReportService
{
    public BugReport save(BugReport bugReport) throws DatabaseException;
    public List search(BugReportSearchCriteria bugReportSearchCriteria)
        throws DatabaseException;
}

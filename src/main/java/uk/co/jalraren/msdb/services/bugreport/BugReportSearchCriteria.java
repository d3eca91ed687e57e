/*
 * Serializable and empty; BugReportServiceHibernate.search does not read it and returns every
 * report.
 */
package uk.co.jalraren.msdb.services.bugreport;

import java.io.Serializable;

public class BugReportSearchCriteria implements Serializable
{
}

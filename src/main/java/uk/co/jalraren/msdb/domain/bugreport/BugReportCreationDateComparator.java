/*
 * Orders bug reports by creation date, earliest first, with undated reports before dated ones;
 * both arguments must be BugReport instances or the casts throw ClassCastException.
 */
package uk.co.jalraren.msdb.domain.bugreport;

import java.util.Comparator;

public class BugReportCreationDateComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		BugReport bugReport1 = (BugReport)o1;
		BugReport bugReport2 = (BugReport)o2;
		
		// Example: an undated report against a dated one gives 0 - 1 = -1, and two undated reports
		// give 0.
		if(bugReport1.getCreationDate() != null && 
			bugReport2.getCreationDate() != null)
		{
			return bugReport1.getCreationDate().compareTo(bugReport2.getCreationDate());
		}
		else
		{
			// reports without a creation date come first
			return (bugReport1.getCreationDate() == null ? 0 : 1) - (bugReport2.getCreationDate() == null ? 0 : 1);
		}
	}
}

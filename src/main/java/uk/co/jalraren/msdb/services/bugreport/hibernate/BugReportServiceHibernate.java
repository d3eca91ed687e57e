/*
 * Saves bug reports and lists them through the session bound to the current context, taken from
 * the session factory chosen by hibernateConfigFile. Each method runs one transaction: begin, do
 * the work, commit. On a HibernateException it logs the error, tries a rollback, only logs a
 * rollback failure, and throws a DatabaseException wrapping the first error.
 */
package uk.co.jalraren.msdb.services.bugreport.hibernate;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

import uk.co.jalraren.msdb.domain.bugreport.BugReport;
import uk.co.jalraren.msdb.domain.bugreport.BugReportCreationDateComparator;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.bugreport.BugReportSearchCriteria;
import uk.co.jalraren.msdb.services.bugreport.BugReportService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class BugReportServiceHibernate extends ServiceHibernate implements BugReportService {

    private final Logger LOGGER = Logger.getLogger(BugReportServiceHibernate.class.getName());

    /**
     * Gives a report with no creation date the current time before the transaction, then
     * saveOrUpdate inserts or updates it, and the same object is returned.
     */
    public BugReport save(BugReport bugReport) throws DatabaseException {

        Session session = null;

        // Only a null date is filled, so a date already on the report is never overwritten.
        if (bugReport.getCreationDate() == null) {
            bugReport.setCreationDate(new Date());
        }

        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            session.saveOrUpdate(bugReport);
            session.getTransaction().commit();
            return bugReport;
        } catch(HibernateException he) {
            LOGGER.error("Hibernate error",he);
            try {
                session.getTransaction().rollback();
            } catch(HibernateException he2) {
                LOGGER.warn("Unable to rollback failed transaction",he2);
            }
            throw new DatabaseException(he);
        }
    }

    public List search(BugReportSearchCriteria bugReportSearchCriteria) throws DatabaseException {

        Session session = null;
        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            // The criteria has no restrictions, so the list holds every BugReport; the search
            // criteria argument is never consulted.
            Criteria criteria = session.createCriteria(BugReport.class);
            List results = criteria.list();
            session.getTransaction().commit();
            // Sorting happens in memory after commit, using BugReportCreationDateComparator, so
            // the order is whatever that comparator defines rather than anything set in the query.
            Collections.sort(results, new BugReportCreationDateComparator());
            return results;
        } catch(HibernateException he) {
            LOGGER.error("Hibernate error",he);
            try {
                session.getTransaction().rollback();
            } catch(HibernateException he2) {
                LOGGER.warn("Unable to rollback failed transaction",he2);
            }
            throw new DatabaseException(he);
        }
    }

}

/*
 * Stores DownloadRecord rows, each insert in its own transaction on the current Hibernate session;
 * a HibernateException is logged, a rollback is attempted, and the error is rethrown as
 * DatabaseException.
 */
package uk.co.jalraren.msdb.services.downloadrecord.hibernate;

import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

import uk.co.jalraren.msdb.domain.DownloadRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.downloadrecord.DownloadRecordService;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class DownloadRecordServiceHibernate extends ServiceHibernate implements DownloadRecordService {

    private final Logger LOGGER = Logger.getLogger(DownloadRecordServiceHibernate.class.getName());

    public DownloadRecord create(DownloadRecord dr) throws DatabaseException {

        Session session = null;

        // A null date is replaced with the current time before saving; a date already set is kept,
        // so a caller can record an earlier download time.
        if (dr.getDate() == null) {
            dr.setDate(new Date());
        }

        try {
            SessionFactory sessionFactory = HibernateSessionFactoryManager.getSessionFactory(this.hibernateConfigFile);
            session = sessionFactory.getCurrentSession();
            session.beginTransaction();
            // save always inserts the record as a new row, and the same instance is returned once
            // committed.
            session.save(dr);
            session.getTransaction().commit();
            return dr;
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

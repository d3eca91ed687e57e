/*
 * Checked exception for storage failures; the Hibernate services shown wrap each
 * HibernateException in it through the cause constructor.
 */
package uk.co.jalraren.msdb.exceptions;

public class DatabaseException extends Exception
{

    public DatabaseException(String message)
    {
        super(message);
    }

    public DatabaseException(Throwable cause)
    {
        super(cause);
    }

    public DatabaseException(String message, Throwable cause)
    {
        super(message, cause);
    }

}

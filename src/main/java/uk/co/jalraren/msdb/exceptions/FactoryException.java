/*
 * Checked exception that can be built only around a cause.
 */
package uk.co.jalraren.msdb.exceptions;

public class FactoryException extends Exception
{

    public FactoryException(Throwable cause)
    {
        super(cause);
    }

}

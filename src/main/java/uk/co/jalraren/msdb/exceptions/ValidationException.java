/*
 * Checked exception that carries only a message, with no cause.
 */
package uk.co.jalraren.msdb.exceptions;

public class ValidationException extends Exception
{

    public ValidationException(String message)
    {
        super(message);
    }

}

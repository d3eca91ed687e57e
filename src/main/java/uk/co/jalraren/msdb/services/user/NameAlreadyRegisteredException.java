/*
 * Checked exception that UserService.register declares for a name that is already taken, offering
 * the four standard Exception constructor forms.
 */
package uk.co.jalraren.msdb.services.user;

public class NameAlreadyRegisteredException extends Exception
{

    public NameAlreadyRegisteredException()
    {
    }

    public NameAlreadyRegisteredException(String message)
    {
        super(message);
    }

    public NameAlreadyRegisteredException(Throwable cause)
    {
        super(cause);
    }

    public NameAlreadyRegisteredException(String message, Throwable cause)
    {
        super(message, cause);
    }

}

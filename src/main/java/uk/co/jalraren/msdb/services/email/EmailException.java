/*
 * Checked exception for e-mail failures, built only with both a message and a cause.
 */
package uk.co.jalraren.msdb.services.email;

public class EmailException extends Exception {

	public EmailException(String message, Throwable cause) {
		super(message, cause);
	}
}

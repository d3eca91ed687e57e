package uk.co.jalraren.msdb.services.email;

/**
 * Contract for outgoing mail. Overloads without a from address leave the sender to the
 * implementation, and those without cc addresses send to the single recipient only.
 * sendTextAndHtml carries the same content in two forms so the recipient's mail client can choose
 * one. Every overload reports failure as EmailException. Whether delivery has happened by the time
 * a call returns is up to the implementation.
 */
public interface EmailService {

	/**
	 * Send an email to a particular email address
	 * @param toAddress the email address to receive the message
	 * @param subject the email subject
	 * @param message the email body
	 */
	public void send( String toAddress, String subject, String message ) throws EmailException;
	
	/**
	 * Send an email to a particular email address
	 * @param toAddress the email address to receive the message
	 * @param fromAddress the email address from which to send the message
	 * @param subject the email subject
	 * @param message the email body
	 */
	public void send( String toAddress, String fromAddress, String subject, String message ) throws EmailException;

	/**
	 * Send an email to a particular email address
	 * @param toAddress the email address to receive the message
	 * @param fromAddress the email address from which to send the message
	 * @param ccAddresses additional addresses to send the message to (copied)
	 * @param subject the email subject
	 * @param message the email body
	 */
	public void send( String toAddress, String fromAddress, String[] ccAddresses, String subject, String message ) throws EmailException;

  /**
	 * Send an email to a particular email address
	 * @param toAddress the email address to receive the message
	 * @param fromAddress the email address from which to send the message
	 * @param ccAddresses additional addresses to send the message to (copied)
	 * @param subject the email subject
	 * @param message the email body
   * @param attachments the array of attachments to add
	 */
	public void send( String toAddress, String fromAddress, String[] ccAddresses, String subject, String message, EmailAttachment[] attachments ) throws EmailException;
	
	/**
	 * Send an email to a particular email address
	 * @param toAddress the recipient address
	 * @param subject the subject line
	 * @param text the message in text format
	 * @param html the message in HTML format
	 */
	public void sendTextAndHtml( String toAddress, String subject, String text, String html ) throws EmailException;

	/**
	 * Send an email to a particular email address
	 * @param toAddress the recipient address
	 * @param fromAddress the sending address
	 * @param subject the subject line
	 * @param text the message in text format
	 * @param html the message in HTML format
	 */
	public void sendTextAndHtml( String toAddress, String fromAddress, String subject, String text, String html ) throws EmailException;
	
	/**
	 * Send an email to a particular email address
	 * @param toAddress the recipient address
	 * @param fromAddress the sending address
	 * @param ccAddresses additional addresses to send the message to (copied)
	 * @param subject the subject line
	 * @param text the message in text format
	 * @param html the message in HTML format
	 */
	public void sendTextAndHtml( String toAddress, String fromAddress, String[] ccAddresses, String subject, String text, String html ) throws EmailException;	
}

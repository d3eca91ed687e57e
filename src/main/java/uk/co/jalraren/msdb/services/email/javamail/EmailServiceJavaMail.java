package uk.co.jalraren.msdb.services.email.javamail;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.services.email.EmailAttachment;
import uk.co.jalraren.msdb.services.email.EmailException;
import uk.co.jalraren.msdb.services.email.EmailService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.HaltableRegistry;

/**
 * Messages are built on the caller's thread and handed to a background sender. A normal return
 * means only that the message was queued. SMTP errors occur later on the sender thread and are
 * logged there, never thrown to the caller.
 */
public class EmailServiceJavaMail implements EmailService {

  private final Logger LOGGER = Logger.getLogger( EmailServiceJavaMail.class.getName() );

  private EmailSenderThread emailSenderThread;

  /**
   * Each instance starts its own sender thread and registers it as a Haltable with
   * HaltableRegistry, so a new instance per send would leave threads behind.
   */
  public EmailServiceJavaMail() {
    emailSenderThread = new EmailSenderThread();
    emailSenderThread.start();
    HaltableRegistry.register( emailSenderThread );
  }

  /**
   * Send an email to a particular email address
   * @param toAddress the email address to receive the message
   * @param subject the email subject
   * @param message the email body
   */
  public void send( String toAddress, String subject, String message ) throws EmailException {
    // The sender comes from email.service.javamail.from.
    String fromAddress = ApplicationProperties.getProperty( "email.service.javamail.from" );
    send( toAddress, fromAddress, subject, message );
  }

  /**
   * Send an email to a particular email address
   * @param toAddress the email address to receive the message
   * @param fromAddress the email address from which to send the message
   * @param subject the email subject
   * @param message the email body
   */
  public void send( String toAddress, String fromAddress, String subject, String message ) throws EmailException {
    // A null cc array means the message has no cc recipients.
    send( toAddress, fromAddress, null, subject, message );
  }

  /**
   * Send an email to a particular email address
   * @param toAddress the email address to receive the message
   * @param fromAddress the email address from which to send the message
   * @param ccAddresses additional addresses to send the message to (copied)
   * @param subject the email subject
   * @param message the email body
   */
  public void send( String toAddress, String fromAddress, String[] ccAddresses, String subject, String message ) throws EmailException {

    // Addresses are parsed before the message is built, so a malformed address fails first. Every
    // failure in this block reaches the caller as EmailException.
    try {
      // Set up the addresses
      Address fromAddr = new InternetAddress( fromAddress );
      Address toAddr = new InternetAddress( toAddress );

      Address[] ccAddressArray = null;
      if( ccAddresses != null ) {
        // One unparseable cc entry rejects the whole message.
        ccAddressArray = new Address[ccAddresses.length];
        for( int i = 0; i < ccAddresses.length; i++ ) {
          ccAddressArray[i] = new InternetAddress( ccAddresses[i] );
        }
      }

      // create the JavaMail components
      Properties properties = ApplicationProperties.getProperties();
      // getDefaultInstance returns the process-wide session created on first use, so properties
      // read here after that may not take effect.
      Session session = Session.getDefaultInstance( properties, null );
      MimeMessage mimeMessage = new MimeMessage( session );

      // set the from address
      mimeMessage.setFrom( fromAddr );

      // set the to address
      mimeMessage.addRecipient( Message.RecipientType.TO, toAddr );

      // set the cc addresses
      if( ccAddressArray != null ) {
        for( int i = 0; i < ccAddressArray.length; i++ ) {
          mimeMessage.addRecipient( Message.RecipientType.CC, ccAddressArray[i] );
        }
      }

      // set the subject
      mimeMessage.setSubject( subject );

      // set the content
      mimeMessage.setText( message );

      // send the message
      emailSenderThread.send( mimeMessage );

    } catch( Exception e ) {
      LOGGER.error( "Failed to send e-mail", e );
      throw new EmailException( "Failed to send e-mail", e );
    }
  }

  /**
   * Send an email to a particular email address
   * @param toAddress the email address to receive the message
   * @param fromAddress the email address from which to send the message
   * @param ccAddresses additional addresses to send the message to (copied)
   * @param subject the email subject
   * @param message the email body
   * @param attachments the array of attachments to add
   */
  public void send( String toAddress, String fromAddress, String[] ccAddresses, String subject, String message, EmailAttachment[] attachments ) throws EmailException {

    // Same address handling as the plain send, but the body becomes a multipart with the
    // attachments.
    try {
      // Set up the addresses
      Address fromAddr = new InternetAddress( fromAddress );
      Address toAddr = new InternetAddress( toAddress );

      Address[] ccAddressArray = null;
      if( ccAddresses != null ) {
        ccAddressArray = new Address[ccAddresses.length];
        for( int i = 0; i < ccAddresses.length; i++ ) {
          ccAddressArray[i] = new InternetAddress( ccAddresses[i] );
        }
      }

      // create the JavaMail components
      Properties properties = ApplicationProperties.getProperties();
      Session session = Session.getDefaultInstance( properties, null );
      MimeMessage mimeMessage = new MimeMessage( session );

      // set the from address
      mimeMessage.setFrom( fromAddr );

      // set the to address
      mimeMessage.addRecipient( Message.RecipientType.TO, toAddr );

      // set the cc addresses
      if( ccAddressArray != null ) {
        for( int i = 0; i < ccAddressArray.length; i++ ) {
          mimeMessage.addRecipient( Message.RecipientType.CC, ccAddressArray[i] );
        }
      }

      // set the subject
      mimeMessage.setSubject( subject );

      // set the message part
      Multipart multipart = new MimeMultipart();
      
      // The body text is the first part and the attachments follow in array order. A null
      // attachments array fails with NullPointerException, which is reported as EmailException.
      MimeBodyPart messageBodyPart = new MimeBodyPart();
      messageBodyPart.setText( message );
      multipart.addBodyPart( messageBodyPart );

      // set the attachments
      for( int i = 0; i < attachments.length; i++ ) {
        MimeBodyPart attachmentBodyPart = new MimeBodyPart();
        
        // The attachment bytes are wrapped with their own MIME type. setFileName gives the name
        // the recipient sees.
        attachmentBodyPart.setDataHandler( new DataHandler( new ByteArrayDataSource( attachments[i].getData(), attachments[i].getMimeType() ) ) );
        attachmentBodyPart.setFileName( attachments[i].getFilename() );
        multipart.addBodyPart( attachmentBodyPart );
      }
      
      // actually set the full content
      mimeMessage.setContent( multipart );
      
      // send the message
      emailSenderThread.send( mimeMessage );

    }
    catch( Exception e ) {
      LOGGER.error( "Failed to send e-mail", e );
      throw new EmailException( "Failed to send e-mail", e );
    }
  }

  /**
   * Send an email to a particular email address
   * @param toAddress the recipient address
   * @param subject the subject line
   * @param text the message in text format
   * @param html the message in HTML format
   */
  public void sendTextAndHtml( String toAddress, String subject, String text, String html ) throws EmailException {
    String fromAddress = ApplicationProperties.getProperty( "email.service.javamail.from" );
    // Passes no cc addresses and uses the configured default sender.
    sendTextAndHtml( toAddress, fromAddress, null, subject, text, html );
  }

  /**
   * Send an email to a particular email address
   * @param toAddress the recipient address
   * @param fromAddress the sending address
   * @param subject the subject line
   * @param text the message in text format
   * @param html the message in HTML format
   */
  public void sendTextAndHtml( String toAddress, String fromAddress, String subject, String text, String html ) throws EmailException {
    // Passes no cc addresses.
    sendTextAndHtml( toAddress, fromAddress, null, subject, text, html );
  }

  /**
   * Send an email to a particular email address
   * @param toAddress the recipient address
   * @param fromAddress the sending address
   * @param ccAddresses additional addresses to send the message to (copied)
   * @param subject the subject line
   * @param text the message in text format
   * @param html the message in HTML format
   */
  public void sendTextAndHtml( String toAddress, String fromAddress, String[] ccAddresses, String subject, String text, String html ) throws EmailException {

    // Same address handling as send, with a null cc array again meaning no cc recipients.
    try {
      // Set up the addresses
      Address fromAddr = new InternetAddress( fromAddress );
      Address toAddr = new InternetAddress( toAddress );

      Address[] ccAddressArray = null;
      if( ccAddresses != null ) {
        ccAddressArray = new Address[ccAddresses.length];
        for( int i = 0; i < ccAddresses.length; i++ ) {
          ccAddressArray[i] = new InternetAddress( ccAddresses[i] );
        }
      }

      // create the JavaMail components
      Properties properties = ApplicationProperties.getProperties();
      Session session = Session.getDefaultInstance( properties, null );
      MimeMessage mimeMessage = new MimeMessage( session );

      // set the from address
      mimeMessage.setFrom( fromAddr );

      // set the to address
      mimeMessage.addRecipient( Message.RecipientType.TO, toAddr );
      // set the cc addresses
      if( ccAddressArray != null ) {
        for( int i = 0; i < ccAddressArray.length; i++ ) {
          mimeMessage.addRecipient( Message.RecipientType.CC, ccAddressArray[i] );
        }
      }

      // set the subject
      mimeMessage.setSubject( subject );

      // create multi-part content with both text and html components
      Multipart multipart = new MimeMultipart( "alternative" );

      // "alternative" marks the two parts as equivalent versions of one message rather than
      // separate attachments.
      BodyPart textBodyPart = new MimeBodyPart();
      textBodyPart.setDataHandler( new DataHandler( text, "text/plain" ) );

      BodyPart htmlBodyPart = new MimeBodyPart(  );
      htmlBodyPart.setDataHandler( new DataHandler( html, "text/html" ) );

      // Clients generally display the last alternative they support, so plain text must come
      // before HTML. Swapping these lines would show plain text to HTML-capable readers.
      multipart.addBodyPart( textBodyPart );
      multipart.addBodyPart( htmlBodyPart );

      // actually set the full content
      mimeMessage.setContent( multipart );

      // send the message
      emailSenderThread.send( mimeMessage );

    } catch( Exception e ) {
      LOGGER.error( "Failed to send e-mail", e );
      throw new EmailException( "Failed to send e-mail", e );
    }
  }

}

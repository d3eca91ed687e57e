/*
 * Runs a background loop that delivers queued JavaMail messages over one reused SMTP transport.
 * Callers hand messages in through send, which only appends to a list; the loop wakes every few
 * seconds, drains the list oldest first and connects the transport when needed. The list is
 * reached only through synchronized methods, while the transport is used only by this thread. halt
 * clears a volatile flag, so the loop ends after its current pass and then closes the connection.
 */
package uk.co.jalraren.msdb.services.email.javamail;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.Haltable;

class EmailSenderThread extends Thread implements Haltable {

  private final Logger LOGGER = Logger.getLogger( EmailSenderThread.class.getName() );

  private ArrayList queue;
  private Transport transport;
  private volatile boolean running = true;

  public EmailSenderThread() {
    queue = new ArrayList();
  }

  public void halt() {
    running = false;
  }

  public void run() {

    while( running ) {

      // The pause is read again on every pass, so a changed property takes effect at the next
      // wake; a missing or non-numeric value makes parseLong throw, leaving the 5000 ms default.
      String sleepStr = ApplicationProperties.getProperty( "email.service.javamail.senderThreadSleep" );
      long sleep = 5000;
      try {
        sleep = Long.parseLong( sleepStr );
      }
      catch( Exception ignore ) {
        sleep = 5000;
      }

      try {
        sleep( sleep );
      }
      catch( InterruptedException ignore ) {
        // do nothing
      }

      while( queueSize() > 0 ) {

        Message message = pop();

        if( message != null ) {
          connectTransport();

          try {
            // A SendFailedException drops the message after a warning. Any other messaging
            // failure, or an IllegalStateException, closes the transport, puts the message back at
            // the end of the queue and leaves the drain loop, so the next pass reconnects.
            transport.sendMessage( message, message.getAllRecipients() );
          }
          catch( SendFailedException sfe ) {
            LOGGER.warn( "Unable to send e-mail", sfe );
          }
          catch( MessagingException | IllegalStateException me ) {
            LOGGER.warn( "Failed to send e-mail", me );

            disconnectTransport();

            // push the failed message back on the queue
            send( message );

            // break out of the loop to attempt to get a new
            // transport connection
            break;
          }
        }
      }
    }
    disconnectTransport();
  }

  public synchronized void send( Message message ) {
    queue.add( message );
  }

  /**
   * Taking from index 0 sends messages in arrival order, though a requeued message goes behind
   * those already waiting.
   */
  private synchronized Message pop() {
    Message message = null;

    if( queue.size() > 0 ) {
      message = (Message) queue.remove( 0 );
    }

    return message;
  }

  private synchronized int queueSize() {
    return queue.size();
  }

  private void connectTransport() {
    // A new connection is made only when there is no transport or it is no longer connected; a
    // failed connect is logged, not thrown.
    if( transport == null || !transport.isConnected() ) {

      LOGGER.info( "Connecting JavaMail SMTP Transport" );

      Properties properties = ApplicationProperties.getProperties();
      Session session = Session.getDefaultInstance( properties, null );

      try {
        transport = session.getTransport( "smtp" );

        String host = ApplicationProperties.getProperty( "mail.smtp.host" );
        String username = ApplicationProperties.getProperty( "mail.smtp.username" );
        String password = ApplicationProperties.getProperty( "mail.smtp.password" );

        transport.connect( host, username, password );
      }
      catch( Exception e ) {
        LOGGER.error( "Unable to connect SMTP Transport", e );
      }
    }
  }

  private void disconnectTransport() {
    if( transport != null ) {

      LOGGER.info( "Disconnecting JavaMail SMTP Transport" );

      try {
        transport.close();
      }
      catch( Exception e ) {
        LOGGER.warn( "Unable to disconnect Transport", e );
      }
      transport = null;
    }
  }

}

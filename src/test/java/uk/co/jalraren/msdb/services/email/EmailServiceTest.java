/*
 * Tests the email service end to end against a GreenMail SMTP server, which runs in the same
 * process on localhost at the mail.smtp.port port (default 2525). The server is started once for
 * the class. Each test sends through the shared service, waits for the message by a subject made
 * unique with System.nanoTime, and then checks headers and MIME parts. Tests run in @Order
 * sequence because the last one stops and replaces the server and then halts the sender thread
 * with HaltableRegistry.haltAll, so it has to stay last.
 */
package uk.co.jalraren.msdb.services.email;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.Multipart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.HaltableRegistry;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EmailServiceTest {

    private static final String TO = "reader@example.com", FROM = "editor@example.com";
    private static final String[] CC = { "cc1@example.com", "cc2@example.com" };
    private static final String CC_LIST = String.join(", ", CC);
    /**
     * Expected From per message index: the first send passes no sender and so expects the
     * configured email.service.javamail.from, while the second and third pass FROM.
     */
    private static final String[] FROMS = { ApplicationProperties.getProperty("email.service.javamail.from"), FROM, FROM };
    private static ServerSetup setup;
    private static GreenMail smtp;
    private static EmailService service;

    @BeforeAll
    static void startServer() throws Exception {
        // The property is set before the factory is asked for the service at the end of this
        // method, so it is already in place when the service is built.
        ApplicationProperties.getProperties().setProperty("email.service.javamail.senderThreadSleep", "100");
        // The setup is kept in a field so the retry test can start a fresh GreenMail on the same
        // host and port after stopping this one.
        setup = new ServerSetup(ApplicationProperties.getIntProperty("mail.smtp.port", 2525), "localhost", ServerSetup.PROTOCOL_SMTP);
        smtp = new GreenMail(setup);
        smtp.start();
        service = EmailServiceFactory.getInstance().getService();
    }

    @AfterAll
    static void stopServer() {
        smtp.stop();
    }

    /**
     * Polls up to 100 times with 100 ms sleeps, about 10 seconds in all, because a send call can
     * return before the message reaches the server, as the retry test shows.
     */
    private static MimeMessage received(String subject) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (MimeMessage m : smtp.getReceivedMessages()) {
                if (subject.equals(m.getSubject())) return m;
            }
            Thread.sleep(100);
        }
        // fail is generic in its return type, so it can be returned here; it always throws, so
        // callers never receive null.
        return fail("not delivered: " + subject);
    }

    private static void assertHeaders(MimeMessage m, String from, String cc) throws Exception {
        assertEquals(from, m.getFrom()[0].toString());
        assertEquals(TO, m.getRecipients(RecipientType.TO)[0].toString());
        assertEquals(cc, InternetAddress.toString(m.getRecipients(RecipientType.CC)));
    }

    @Test @Order(1)
    void sendsTextWithAndWithoutFromAndCc() throws Exception {
        // The nanoTime suffix keeps subjects unique, so messages already held by the server from
        // other tests cannot match.
        String s = "plain " + System.nanoTime();
        service.send(TO, s + " 1", "body 1");
        service.send(TO, FROM, s + " 2", "body 2");
        service.send(TO, FROM, CC, s + " 3", "body 3");
        for (int i = 1; i <= 3; i++) {
            MimeMessage m = received(s + " " + i);
            // Only the third call passes CC, so only i == 3 expects a Cc header.
            assertHeaders(m, FROMS[i - 1], i == 3 ? CC_LIST : null);
            assertEquals("body " + i, ((String) m.getContent()).trim());
        }
    }

    @Test @Order(2)
    void sendsAttachmentsAsExtraParts() throws Exception {
        String s = "attached " + System.nanoTime();
        // The attachment bytes are compared byte for byte after delivery, so any change made in
        // encoding or decoding shows up.
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
        service.send(TO, FROM, CC, s, "see files", new EmailAttachment[] {
            new EmailAttachment("still.png", "image/png", png),
            new EmailAttachment("notes.txt", "text/plain", "scene 1".getBytes()) });
        MimeMessage m = received(s);
        assertHeaders(m, FROM, CC_LIST);
        Multipart mp = (Multipart) m.getContent();
        // Three parts are expected: the body text first, then each attachment in the order it was
        // passed.
        assertEquals(3, mp.getCount());
        assertEquals("see files", ((String) mp.getBodyPart(0).getContent()).trim());
        assertPart(mp.getBodyPart(1), "still.png", "image/png", png);
        assertPart(mp.getBodyPart(2), "notes.txt", "text/plain", "scene 1".getBytes());
    }

    private static void assertPart(BodyPart p, String name, String type, byte[] data) throws Exception {
        assertEquals(name, p.getFileName());
        // startsWith allows parameters after the type, and the actual content type is shown as the
        // failure message.
        assertTrue(p.getContentType().startsWith(type), p.getContentType());
        assertArrayEquals(data, p.getInputStream().readAllBytes());
    }

    @Test @Order(3)
    void sendsTextAndHtmlAsAlternatives() throws Exception {
        String s = "alt " + System.nanoTime();
        service.sendTextAndHtml(TO, s + " 1", "text 1", "<p>html 1</p>");
        service.sendTextAndHtml(TO, FROM, s + " 2", "text 2", "<p>html 2</p>");
        service.sendTextAndHtml(TO, FROM, CC, s + " 3", "text 3", "<p>html 3</p>");
        for (int i = 1; i <= 3; i++) {
            MimeMessage m = received(s + " " + i);
            assertHeaders(m, FROMS[i - 1], i == 3 ? CC_LIST : null);
            // Each message must be multipart/alternative, with the plain text part first and the
            // HTML part second.
            assertTrue(m.getContentType().startsWith("multipart/alternative"), m.getContentType());
            Multipart mp = (Multipart) m.getContent();
            assertTrue(mp.getBodyPart(0).isMimeType("text/plain"));
            assertEquals("text " + i, ((String) mp.getBodyPart(0).getContent()).trim());
            assertTrue(mp.getBodyPart(1).isMimeType("text/html"));
            assertEquals("<p>html " + i + "</p>", ((String) mp.getBodyPart(1).getContent()).trim());
        }
    }

    @Test @Order(4)
    void badAddressGivesEmailException() {
        assertThrows(EmailException.class, () -> service.send("not an address", "bad", "x"));
        // The malformed address is in the To position of the text-and-HTML variant here, so both
        // send paths are checked for rejection.
        assertThrows(EmailException.class, () -> service.sendTextAndHtml(TO, "a@@b", "bad", "x", "y"));
    }

    @Test @Order(5)
    void senderThreadRetriesUntilServerIsUpAndHaltsOnHaltAll() throws Exception {
        // The server is stopped before the send so the first delivery attempts fail; a new server
        // comes up about a second later, and the message must still arrive within the 10 seconds
        // that received allows.
        smtp.stop();
        String s = "retry " + System.nanoTime();
        service.send(TO, s, "late");
        Thread.sleep(1000);
        smtp = new GreenMail(setup);
        smtp.start();
        assertEquals("late", ((String) received(s).getContent()).trim());

        // The sender thread is found by its class simple name; get throws if no such thread is
        // running.
        Thread sender = Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.getClass().getSimpleName().equals("EmailSenderThread")).findFirst().get();
        HaltableRegistry.haltAll();
        // Waits up to 5 seconds for the thread to end after haltAll; isAlive being false shows
        // that haltAll stopped it.
        sender.join(5000);
        assertFalse(sender.isAlive());
    }
}

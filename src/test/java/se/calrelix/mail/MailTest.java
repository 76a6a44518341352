/*
 * Exercises the mail classes end to end against a GreenMail SMTP server registered as a JUnit 5
 * extension. Each test builds a mail, calls send, and then reads what GreenMail received. The
 * helpers treat every received message as multipart, with the body text at part 0 and attachments
 * after it in the order they were added. The message counts assume that no mail from another test
 * is left in GreenMail's store.
 */
package se.calrelix.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import se.calrelix.mail.ble.BLeLicenceInfoMail;
import se.calrelix.mail.exception.MailException;
import se.calrelix.mail.invoice.AttachedInvoiceMail;
import se.calrelix.mail.invoice.InvoiceMail;
import se.digitman.lightxml.XmlNode;

/**
 * Sends each kind of mail over SMTP to GreenMail, on the port that the
 * external settings file in the tests' working directory names.
 */
class MailTest {

    /**
     * ServerSetupTest.SMTP is a fixed test port, and it must match the port in the settings file
     * that the mail classes read, or send reaches no server.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    /**
     * Holds every field that the licence mail prints; the test without a created date removes that
     * element by exact string replacement, so the substring must stay as written.
     */
    private static final String LICENCE = "<licence><id>L-7</id>"
            + "<created-date>2026-01-01</created-date><expires-date>2027-01-01</expires-date>"
            + "<customer-name>Kund AB</customer-name><customer-email>kund@shop.example</customer-email>"
            + "<customer-address>Gatan 1</customer-address><customer-phone>012-3</customer-phone></licence>";

    /**
     * These bytes only need to round-trip through the mail unchanged; the content type comes from
     * the addAttachment call, not from the bytes.
     */
    private static final byte[] PDF = "%PDF-1.4 faktura".getBytes();

    /**
     * JUnit creates a new folder for each test and removes it afterwards, so attachment files
     * don't persist between tests.
     */
    @TempDir
    File folder;

    /**
     * Fails the test unless exactly one message arrived, which also proves that nothing extra was
     * delivered.
     */
    private static MimeMessage receivedOne() {
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(1, messages.length);
        return messages[0];
    }

    /**
     * Casts without checking, so a mail sent as a single part fails here with a ClassCastException
     * rather than an assertion error.
     */
    private static BodyPart part(MimeMessage message, int index) throws Exception {
        return ((Multipart) message.getContent()).getBodyPart(index);
    }

    /**
     * Part 0 holds the body, and its content is a String because it is a text part.
     */
    private static String text(MimeMessage message) throws Exception {
        return (String) part(message, 0).getContent();
    }

    @Test
    void mailReachesToAndBccRecipientsWithFromSubjectAndText() throws Exception {
        Mail mail = new Mail("a@one.example", "Ämne", "Hej på dig");
        mail.setFrom("shop@shop.example", "Butiken");
        mail.addToRecipient("b@two.example", "Bea");
        mail.addBccRecipient("c@three.example");
        mail.send();

        MimeMessage[] messages = greenMail.getReceivedMessages();
        // GreenMail keeps one copy per delivered recipient, so a, b and c give three messages from
        // one send. The Bcc address appears in no header; only the user that GreenMail created on
        // delivery shows that it was reached.
        assertEquals(3, messages.length);
        assertNotNull(greenMail.getUserManager().getUserByEmail("c@three.example"));
        MimeMessage message = messages[0];
        // The first address was added without a personal name, so it prints bare, while Bea's
        // prints as name plus address in angle brackets.
        assertEquals("a@one.example, Bea <b@two.example>",
                InternetAddress.toString(message.getRecipients(Message.RecipientType.TO)));
        assertEquals("Butiken <shop@shop.example>", message.getFrom()[0].toString());
        assertEquals("Ämne", message.getSubject());
        assertEquals("Hej på dig", text(message));
    }

    @Test
    void fileAndStreamAttachmentsArriveAsParts() throws Exception {
        File file = new File(folder, "villkor.txt");
        Files.write(file.toPath(), "Villkor".getBytes());
        Mail mail = new Mail("a@one.example", "Bilagor", "Se bilagor");
        mail.addAttachment(file);
        mail.addAttachment(new ByteArrayInputStream(PDF), "faktura.pdf", "application/pdf");
        mail.send();

        MimeMessage message = receivedOne();
        // Part 1 is the file and part 2 the stream, which matches the order of the addAttachment
        // calls.
        assertEquals("villkor.txt", part(message, 1).getFileName());
        assertTrue(part(message, 1).isMimeType("text/plain"));
        assertArrayEquals("Villkor".getBytes(), part(message, 1).getInputStream().readAllBytes());
        assertEquals("faktura.pdf", part(message, 2).getFileName());
        assertTrue(part(message, 2).isMimeType("application/pdf"));
        assertArrayEquals(PDF, part(message, 2).getInputStream().readAllBytes());
    }

    @Test
    void invoiceMailLinksTheInvoiceFromTheConfiguredSender() throws Exception {
        new InvoiceMail("kund@shop.example", "1001", "42").send();

        MimeMessage message = receivedOne();
        assertEquals("Faktura från Exempelföretaget", message.getSubject());
        // The path Invoice.1001.42.pdf carries both constructor arguments. The subject and sender
        // weren't passed in, so they come from the mail settings.
        assertTrue(text(message).contains("http://www.shop.example/Pdf/Invoice.1001.42.pdf"));
        assertEquals(new InternetAddress("order@shop.example"), message.getFrom()[0]);
    }

    @Test
    void attachedInvoiceMailCarriesOrderAndPdf() throws Exception {
        AttachedInvoiceMail mail = new AttachedInvoiceMail("kund@shop.example", "1001");
        mail.addAttachment(new ByteArrayInputStream(PDF), "faktura-1001.pdf", "application/pdf");
        mail.send();

        MimeMessage message = receivedOne();
        assertTrue(text(message).contains("faktura för order 1001:"));
        assertEquals("faktura-1001.pdf", part(message, 1).getFileName());
        assertArrayEquals(PDF, part(message, 1).getInputStream().readAllBytes());
    }

    @Test
    void licenceMailListsLicenceAndUsers() throws Exception {
        XmlNode users = XmlNode.parse("<users>"
                + "<user><name>Anna</name><user-name>anna</user-name><password>pw1</password></user>"
                + "<user><name>Bo</name><user-name>bo</user-name><password>pw2</password></user></users>");
        new BLeLicenceInfoMail(XmlNode.parse(LICENCE), users).send();

        MimeMessage message = receivedOne();
        assertEquals(new InternetAddress("noreply@shop.example"), message.getFrom()[0]);
        String text = text(message);
        // Each line is passed as the assertion message, so a failure names the line that is
        // missing.
        for (String line : new String[] {"Licensnummer: L-7", "Skapad: 2026-01-01",
                "Giltig t o m: 2027-01-01", "Registrerad på: Kund AB", "E-postadress: kund@shop.example",
                "Adress: Gatan 1", "Telefonnummer: 012-3", "Användare:", "Namn: Anna",
                "Användarnamn: anna", "Lösenord: pw1", "Namn: Bo", "Användarnamn: bo", "Lösenord: pw2"}) {
            assertTrue(text.contains(line), line);
        }
    }

    @Test
    void licenceMailWithoutCreatedDateOrUsers() throws Exception {
        XmlNode licence = XmlNode.parse(LICENCE.replace("<created-date>2026-01-01</created-date>", ""));
        // An empty users element should produce the fallback sentence instead of a user list.
        new BLeLicenceInfoMail(licence, XmlNode.parse("<users/>")).send();

        String text = text(receivedOne());
        assertFalse(text.contains("Skapad:"));
        assertTrue(text.contains("Inga användare finns registrerade."));
    }

    @Test
    void invalidToAddressThrowsAndInvalidBccIsSkipped() throws Exception {
        Mail mail = new Mail("a@one.example", "Ämne", "Text");
        // An invalid To address fails at once, and the exception text names the address.
        MailException thrown = assertThrows(MailException.class, () -> mail.addToRecipient("kund@"));
        assertTrue(thrown.getMessage().contains("kund@"));

        // An invalid Bcc address is dropped without an error; receivedOne then shows that only the
        // To recipient got the mail.
        mail.addBccRecipient("not an address");
        mail.send();
        receivedOne();
    }

    @Test
    void missingFileAttachmentFailsAndSendsNothing() {
        Mail mail = new Mail("a@one.example", "Ämne", "Text");
        // A missing file is not checked when it is added; the failure only surfaces at send, and
        // it happens before anything reaches the server.
        mail.addAttachment(new File(folder, "saknas.pdf"));
        assertThrows(MailException.class, mail::send);

        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}

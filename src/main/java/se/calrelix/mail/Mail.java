package se.calrelix.mail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import se.calrelix.mail.exception.MailException;
import se.calrelix.mail.properties.MailProperties;

/**
 * Utility class for easy mail usage.
 */
public class Mail {

    /**
     * Built once when the class is initialized, so both property files are read only then and
     * every Mail instance shares this session. Session.getDefaultInstance creates the JVM-wide
     * default session only on its first call; if other code created it earlier, these properties
     * are not used.
     */
    private static Session session = Session.getDefaultInstance(new MailProperties());
    /**
     * Used only as a type template for toArray. Because it has length zero, toArray always
     * allocates a new array sized to the list, so this array is never filled.
     */
    private Address[] addressArrayModel = new Address[0];
    private InternetAddress from;
    private ArrayList<Address> toRecipients = new ArrayList<Address>();
    private ArrayList<Address> bccRecipients = new ArrayList<Address>();
    private List<File> fileAttachments = new ArrayList<File>();
    private List<StreamedInput> streamAttachments = new ArrayList<StreamedInput>();
    private String subject;
    private String content;

    /**
     * Constructor without a from address. Sometimes, you just don't need
     * one. Addional recipients can then be added with {@link #addToRecipient(java.lang.String) }
     * or {@link #addBccRecipient(java.lang.String) }.
     */
    public Mail() {
    }

    /**
     * Constructor without a from address. {@link #addToRecipient(java.lang.String) }
     * is automatically called.
     * 
     * @param to The recipient address
     * @param subject The subject
     * @param content The content
     */
    public Mail(String to, String subject, String content) {
        // An empty from address makes send() fall back to the session's default sender.
        this("", to, subject, content);
    }

    /**
     * Constructor with a from address. {@link #addToRecipient(java.lang.String) }
     * and {@link #addBccRecipient(java.lang.String) } can ofc. be called
     * explicitly later.
     * 
     * @param from The from address. If the address is something like
     * 'noreply@mydomain.example', people can't reply to your message.
     * @param to The recipient address
     * @param subject The subject
     * @param content The content
     */
    public Mail(String from, String to, String subject, String content) {
        setFrom(from);
        addToRecipient(to);
        setSubject(subject);
        setContent(content);
    }

    /**
     * Sets the from address.
     * 
     * @param email The email address
     */
    public void setFrom(String email) {
        setFrom(email, "");
    }

    /**
     * Sets the from address and name.
     * 
     * @param email The email address
     * @param name The name
     */
    public void setFrom(String email, String name) {
        // Any failure clears the sender instead of throwing. send() then uses the session's
        // default sender, unlike To recipients, which throw on failure.
        try {
            from = new InternetAddress(email, name);
        }
        catch (Exception ex) {
            from = null;
        }
    }

    /**
     * Adds a recipient to which the mail should be sent.
     * Should be used when several recipients are set.
     * 
     * @param email The email address
     */
    public void addToRecipient(String email) {
        addToRecipient(email, "");
    }

    /**
     * Adds a recipient to which the mail should be sent.
     * Should be used when several recipients are set.
     * 
     * @param email The email address
     * @param name The name
     */
    public void addToRecipient(String email, String name) {
        try {
            // Called only for validation and the result is discarded. An AddressException here
            // skips the add below.
            InternetAddress.parse(email);
            toRecipients.add(new InternetAddress(email, name));
        }
        catch (Exception ex) {
            // Wrapped as an unchecked MailException, so an invalid To address fails the
            // constructors that call this.
            throw new MailException("Invalid email address: " + email, ex);
        }
    }

    /**
     * Adds a bcc recipient to which the mail should be sent.
     * Should be used when several recipients are set.
     * 
     * @param email The email address
     */
    public void addBccRecipient(String email) {
        addBccRecipient(email, "");
    }

    /**
     * Adds a bcc recipient to which the mail should be sent.
     * Should be used when several recipients are set.
     * 
     * @param email The email address
     * @param name The name
     */
    public void addBccRecipient(String email, String name) {
        try {
            // Same validation as for To recipients, but a failing address is silently not added.
            InternetAddress.parse(email);
            bccRecipients.add(new InternetAddress(email, name));
        }
        catch (Exception ex) {
            // Do not care
        }
    }

    /**
     * Sets the subject.
     * 
     * @param subject The subject.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Sets the content.
     * 
     * @param content The content.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Adds an appendage to the mail message.
     * 
     * @param file the file to attach
     */
    public void addAttachment(File file) {
        // The file is not read until send(). A missing or unreadable file surfaces there as an
        // IOException wrapped in MailException.
        fileAttachments.add(file);
    }

    /**
     * Adds data from an input stream as an attachment to the mail message.
     * 
     * @param input the data as an input stream
     * @param fileName the name of the "file"
     * @param mimeType the type, ex. "application/pdf"
     */
    public void addAttachment(InputStream input, String fileName, String mimeType) {
        // The stream is not read here. It must stay readable until send(), which reads it to its
        // end.
        streamAttachments.add(new StreamedInput(input, fileName, mimeType));
    }

    /**
     * Sends a mail to a recipient.
     * Uses the values set in {@link #setFrom(java.lang.String) } and
     * {@link #addToRecipient(java.lang.String) }.
     * Subject and content is sent as they are (ie. there are no predefined
     * fields to use for adding Invoice number etc).
     *
     * @throws MailException if an attachment can't be read or the mail can't be sent
     */
    public void send() {
        try {
            if (toRecipients != null) {
                MimeMessage m = new MimeMessage(session);

                // An empty address string is handled like no sender. The no-argument setFrom takes
                // the sender from the session properties or the local user.
                if (from != null && from.getAddress().length() > 0) {
                    m.setFrom(from);
                }
                else {
                    m.setFrom();
                }

                m.setRecipients(Message.RecipientType.TO,
                        toRecipients.toArray(addressArrayModel));
                m.setRecipients(Message.RecipientType.BCC,
                        bccRecipients.toArray(addressArrayModel));
                m.setSubject(subject);
                m.setSentDate(new Date());

                // The text part is added first, so it is always the first body part. Attachments
                // follow in insertion order, files before streams.
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(content);

                MimeMultipart multiContent = new MimeMultipart();
                multiContent.addBodyPart(messageBodyPart);

                if (!fileAttachments.isEmpty()) {
                    for (File file : fileAttachments) {
                        MimeBodyPart attachment = new MimeBodyPart();
                        // Reads the file and sets the part's file name from it. An IOException
                        // goes to the handler below.
                        attachment.attachFile(file);
                        multiContent.addBodyPart(attachment);
                    }
                }

                if (!streamAttachments.isEmpty()) {
                    for (StreamedInput input : streamAttachments) {
                        MimeBodyPart attachment = new MimeBodyPart();

                        // Reads the whole remaining stream into memory now. A read failure goes to
                        // the IOException handler.
                        ByteArrayDataSource ds =
                                new ByteArrayDataSource(input.getInput(), input.getMimeType());

                        attachment.setDataHandler(new DataHandler(ds));
                        attachment.setFileName(input.getFileName());

                        multiContent.addBodyPart(attachment);
                    }
                }

                m.setContent(multiContent);
                // Connects, sends and closes using the session's transport settings. Any failure
                // is a MessagingException.
                Transport.send(m);
            }
        }
        catch (MessagingException e) {
            // Both failure kinds are logged and then rethrown as the unchecked MailException, so
            // callers handle one type.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Kunde inte s\u00e4nda mail", e);
            throw new MailException("Kunde inte s\u00e4nda mail", e);
        }
        catch (IOException ioe) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Kunde inte l\u00e4sa fil", ioe);
            throw new MailException("Kunde inte l\u00e4sa fil", ioe);
        }
    }

    /**
     * Representation of streamed data to be added to the mail message as an 
     * attachment.
     */
    class StreamedInput {

        /**
         * Holds the caller's stream unread until send() copies it into a ByteArrayDataSource.
         */
        private InputStream input;
        private String fileName;
        private String mimeType;

        /**
         * Constructor.
         * 
         * @param input the data as an input stream
         * @param fileName the name of the "file"
         * @param mimeType the type, ex. "application/pdf"
         */
        public StreamedInput(InputStream input, String fileName, String mimeType) {
            this.input = input;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }

        public InputStream getInput() {
            return input;
        }

        public String getFileName() {
            return fileName;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}

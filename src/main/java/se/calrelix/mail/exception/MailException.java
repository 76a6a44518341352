/*
 * Unchecked exception that Mail throws for invalid addresses and failed sends.
 */
package se.calrelix.mail.exception;

public class MailException extends RuntimeException {

    public MailException(String message, Throwable cause) {
        super(message, cause);
    }
}

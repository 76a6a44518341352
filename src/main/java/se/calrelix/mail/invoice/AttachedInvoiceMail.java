/*
 * Prepares an invoice mail for one recipient: the constructor stores the order number, adds the
 * recipient, and sets a fixed subject and a body built from that number. No from address is set,
 * so Mail.send falls back to the session's default sender.
 */
package se.calrelix.mail.invoice;

import se.calrelix.mail.Mail;

/**
 * In this invoice class, the PDF file is attached to the mail message, instead of linking
 * to it.
 *  
 */
public class AttachedInvoiceMail extends Mail {

    private final String orderNr;

    public AttachedInvoiceMail(String to, String orderNr) {
        // Must be assigned before compileContent runs, since that method reads it.
        this.orderNr = orderNr;
        addToRecipient(to);
        setSubject("Faktura från Exempelföretaget");
        setContent(compileContent());
    }
    
    private String compileContent() {
        StringBuilder contentBuilder = new StringBuilder("Tack för din beställning!\n\n");
        contentBuilder.append("Här kommer din faktura för order ").append(
                orderNr).append(":\n\n");
        contentBuilder.append("Om du har frågor om din beställning, kontakta oss på:\n\n");
        contentBuilder.append("E-post: order@shop.example\n");
        contentBuilder.append("Telefon: 012-345 67 89\n");
        contentBuilder.append("Hemsida: www.shop.example\n");
        contentBuilder.append("\n");
        contentBuilder.append("Med vänlig hälsning\n\n");
        contentBuilder.append("Exempelföretaget");

        return contentBuilder.toString();
    }
}

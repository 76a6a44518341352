package se.calrelix.mail.invoice;

import se.calrelix.mail.Mail;

/**
 * Makes it easier to send an invoice link to a customer.
 * 
 */
public class InvoiceMail extends Mail {

    private String customerId = "";
    private String orderNumber = "";

    /**
     * Constructor that only sets the order data; no recipient, subject or
     * content is set.
     * 
     * @param orderNumber the order number
     * @param customerId the customer id (part of the invoice link)
     */
    public InvoiceMail(String orderNumber, String customerId) {
        // Sets no recipient, subject or content. The caller must set them before send().
        this.orderNumber = orderNumber;
        this.customerId = customerId;
    }

    /**
     * Constructor sending an invoice link for the order.
     * 
     * @param emailRecipient the customer's email address
     * @param orderNumber the order number
     * @param customerId the customer id (part of the invoice link)
     */
    public InvoiceMail(String emailRecipient, String orderNumber, String customerId) {
        // The order fields must be set before compileContent, which reads them.
        this(orderNumber, customerId);
        addToRecipient(emailRecipient);
        setSubject("Faktura från Exempelföretaget");
        setContent(compileContent());
    }

    /**
     * Compiles the mail's text.
     * 
     * @return the text as a single String object
     */
    private String compileContent() {
        StringBuilder contentBuilder = new StringBuilder("Tack för din beställning!\n\n");
        contentBuilder.append("Här kommer din faktura för order ").append(
                orderNumber).append(":\n");
        // The file name is Invoice.<order>.<customer>.pdf. For example, order 1001 and customer 42
        // give Invoice.1001.42.pdf. A null value appears as "null".
        contentBuilder.append("http://www.shop.example/Pdf/Invoice.");
        contentBuilder.append(orderNumber).append(".").append(
                customerId).append(".pdf\n\n\n");
        contentBuilder.append("Tänk på att spara ner pdf-fakturan på din dator om du vill ");
        contentBuilder.append("behålla den som fakturaunderlag i din bokföring.\n\n\n");
        contentBuilder.append("Om du har frågor om din beställning, kontakta oss på:\n\n");
        contentBuilder.append("E-post: order@shop.example\n");
        contentBuilder.append("Telefon: 012-345 67 89\n");
        contentBuilder.append("Hemsida: www.shop.example\n\n");
        contentBuilder.append("Med vänlig hälsning\n\n");
        contentBuilder.append("Exempelföretaget");

        return contentBuilder.toString();
    }
}

import java.io.FileInputStream;

import se.calrelix.mail.invoice.AttachedInvoiceMail;

/**
 * Sends an invoice for an order with its PDF attached, as the shop's back end does.
 * Run it from this folder: mailproperties-external.xml here points the mail at
 * an SMTP server on this machine.
 */
public class SendInvoice {

    /**
     * Sends the mail.
     * 
     * @param args the recipient's address and the path of the invoice PDF
     * @throws Exception if the PDF can't be read
     */
    public static void main(String[] args) throws Exception {
        // The order number is fixed at 1001, and the attachment name carries the same number, so
        // change both together.
        AttachedInvoiceMail mail = new AttachedInvoiceMail(args[0], "1001");
        mail.addAttachment(new FileInputStream(args[1]), "faktura-1001.pdf", "application/pdf");
        mail.send();
    }
}

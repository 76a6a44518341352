package se.calrelix.mail.ble;

import java.util.List;

import se.calrelix.mail.Mail;
import se.digitman.lightxml.XmlNode;

/**
 * Mail containing data about a BL Ekonomi licence and its users.
 * 
 */
public class BLeLicenceInfoMail extends Mail {

    /**
     * Constructor.
     * 
     * @param licenceXml The licence data
     * @param usersXml The user data 
     */
    public BLeLicenceInfoMail(XmlNode licenceXml, XmlNode usersXml) {
        // The recipient is the customer-email node. An invalid address throws MailException before
        // the body is compiled.
        addToRecipient(licenceXml.getXmlNode("customer-email").getText());
        setFrom("noreply@shop.example");
        setSubject("Licensuppgifter från Exempelföretaget");
        // Content is compiled after the recipient is set. Only created-date may be missing from
        // licenceXml; every other node read in compileContent must exist.
        setContent(compileContent(licenceXml, usersXml));
    }

    /**
     * Compiles all data into a string to be used as the main body (text) of the mail.
     * 
     * @param licenceXml The licence data
     * @param usersXml The user data 
     * @return all data in one String object
     */
    private String compileContent(XmlNode licenceXml, XmlNode usersXml) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Dina licensuppgifter för BL Ekonomi:\n\n");
        stringBuilder.append("Licensnummer: ");
        stringBuilder.append(licenceXml.getXmlNode("id").getText());
        stringBuilder.append("\n");
        stringBuilder.append("\n");

        // Optional node: when it is absent the whole "Skapad" line is omitted rather than printed
        // empty.
        if (licenceXml.getXmlNode("created-date") != null) {
            stringBuilder.append("Skapad: ");
            stringBuilder.append(licenceXml.getXmlNode("created-date").getText());
            stringBuilder.append("\n");
        }

        stringBuilder.append("Giltig t o m: ");
        stringBuilder.append(licenceXml.getXmlNode("expires-date").getText());
        stringBuilder.append("\n");
        stringBuilder.append("Registrerad på: ");
        stringBuilder.append(licenceXml.getXmlNode("customer-name").getText());
        stringBuilder.append("\n");
        stringBuilder.append("E-postadress: ");
        stringBuilder.append(licenceXml.getXmlNode("customer-email").getText());
        stringBuilder.append("\n");
        stringBuilder.append("Adress: ");
        stringBuilder.append(licenceXml.getXmlNode("customer-address").getText());
        stringBuilder.append("\n");
        stringBuilder.append("Telefonnummer: ");
        stringBuilder.append(licenceXml.getXmlNode("customer-phone").getText());
        stringBuilder.append("\n");
        stringBuilder.append("\n");
        stringBuilder.append(getUserData(usersXml));
        stringBuilder.append("\n");
        stringBuilder.append("\n");
        stringBuilder.append("Med vänlig hälsning\n\n");
        stringBuilder.append("Exempelföretaget");
        return stringBuilder.toString();
    }

    /**
     * Compiles user data into a string.
     * 
     * @param usersXml the user data
     * @return the user data as a string
     */
    private String getUserData(XmlNode usersXml) {
        StringBuilder stringBuilder = new StringBuilder();

        // With no user children only the "none registered" line is written, and the loop below
        // runs zero times.
        if (usersXml.hasChildNamed("user")) {
            stringBuilder.append("Användare:\n");
        }
        else {
            stringBuilder.append("Inga användare finns registrerade.\n");
        }

        stringBuilder.append("\n");
        // Example: two users produce the header, a blank line, then three lines (name, user name,
        // password) per user, six in all.
        List<XmlNode> users = usersXml.getChildren("user");

        for (XmlNode user : users) {
            stringBuilder.append("Namn: ");
            stringBuilder.append(user.getXmlNode("name").getText());
            stringBuilder.append("\n");
            stringBuilder.append("Användarnamn: ");
            stringBuilder.append(user.getXmlNode("user-name").getText());
            stringBuilder.append("\n");
            stringBuilder.append("Lösenord: ");
            stringBuilder.append(user.getXmlNode("password").getText());
            stringBuilder.append("\n");
        }

        return stringBuilder.toString();
    }
}

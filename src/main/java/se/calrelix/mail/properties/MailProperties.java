package se.calrelix.mail.properties;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains properties needed for the {@link se.calrelix.mail.Mail} class.
 * 
 */
public class MailProperties extends Properties {

    public MailProperties() {
        try {
            // A missing resource gives a null stream and loadFromXML throws. The error is logged
            // and the properties stay empty.
            loadFromXML(getClass().getClassLoader().getResourceAsStream(
                    "se/calrelix/mail/properties/mailproperties.xml"));
        }
        catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                    "Kunde inte läsa mailproperties.xml", ex);
        }

        // Loaded second, so its values replace bundled ones with the same key. A missing property
        // or file is ignored.
        try {
            // Optional external file named by a property from the bundled file
            loadFromXML(new FileInputStream(getProperty(
                    "mail.properties.external.source")));
        }
        catch (Exception ex) {
            // Do nothing
        }
    }
}

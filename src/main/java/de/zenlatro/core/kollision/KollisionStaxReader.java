/*
 * Streams through a persons file with StAX, builds a Person for every person element, then drops
 * those whose name, and optionally first name, do not match. The whole file is read into memory
 * before the filter runs.
 */
package de.zenlatro.core.kollision;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches a persons file in the form that KollisionStaxWriter writes; names match ignoring case.
 */
public class KollisionStaxReader {
    public List<KollisionData.Person> GetPersonList(File file, String name) throws IOException {
        return GetPersonList(file, name, null);
    }

    /** vorname null: the name alone is compared. */
    public List<KollisionData.Person> GetPersonList(File file, String name, String vorname) throws IOException {
        List<KollisionData.Person> person_list = new ArrayList<>();
        try (InputStream stream = new FileInputStream(file)) {
            XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(stream);
            KollisionData.Person person = null;
            while (reader.hasNext()) {
                // Only start tags matter. Text, end tags and the personen root with its
                // lastmodified attribute are skipped.
                if (reader.next() != XMLStreamConstants.START_ELEMENT)
                    continue;
                switch (reader.getLocalName()) {
                    case "person" -> person_list.add(person = new KollisionData.Person(null, null, null));
                    // name, vorname and rechtsform fill the last person started, so they must sit
                    // inside a person element. getElementText reads an empty element as an empty
                    // string, not null, and throws for an element with children, which becomes an
                    // IOException.
                    case "name" -> person.name = reader.getElementText();
                    case "vorname" -> person.vorname = reader.getElementText();
                    case "rechtsform" -> person.rechtsform = reader.getElementText();
                    default -> { }
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
        // This reads as !nameMatch || (vorname != null && !vornameMatch). For name Meier and
        // vorname null, MEIER/Anna and meier/Bernd both stay; with vorname anna only MEIER/Anna
        // stays. A person with no name element keeps name null and is always dropped.
        person_list.removeIf(person -> !name.equalsIgnoreCase(person.name) || vorname != null && !vorname.equalsIgnoreCase(person.vorname));
        return person_list;
    }
}

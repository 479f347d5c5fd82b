/*
 * Writes the persons file in one pass, pulling persons chunk by chunk from a producer so the whole
 * list never has to be held at once. An optional change time goes on the root as an attribute, and
 * each person becomes an element with three text children.
 */
package de.zenlatro.core.kollision;

import de.zenlatro.core.helper.MyCalendar;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * Writes the persons file of the exchange:
 * &lt;personen lastmodified="dd.MM.yyyy HH:mm:ss"&gt;&lt;person&gt;&lt;name/&gt;&lt;vorname/&gt;&lt;rechtsform/&gt;&lt;/person&gt;...&lt;/personen&gt;
 */
public class KollisionStaxWriter {
    public interface IPersonChunkProducer {
        /** The next persons; an empty list when there are no more. */
        List<KollisionData.Person> GetPersonChunkList();
    }

    /**
     * null means no lastmodified attribute is written.
     */
    private Date m_last_modified = null;

    public void SetLastModified(Date last_modified) {
        m_last_modified = last_modified;
    }

    public void SavePersonen(File file, IPersonChunkProducer producer) throws IOException {
        try (OutputStream stream = new FileOutputStream(file)) {
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, "UTF-8");
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("personen");
            // Attributes must follow writeStartElement before any child is written, so this check
            // sits before the loop.
            if (m_last_modified != null)
                writer.writeAttribute("lastmodified", new MyCalendar(m_last_modified).GetDatumZeitSekunden());
            // The producer must return an empty list, never null, to end the loop. Chunks of 100,
            // 100 and 40 followed by an empty list give 240 person elements.
            for (List<KollisionData.Person> chunk = producer.GetPersonChunkList(); !chunk.isEmpty(); chunk = producer.GetPersonChunkList()) {
                for (KollisionData.Person person : chunk) {
                    writer.writeStartElement("person");
                    WriteElement(writer, "name", person.name);
                    WriteElement(writer, "vorname", person.vorname);
                    WriteElement(writer, "rechtsform", person.rechtsform);
                    writer.writeEndElement();
                }
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            // The file stream is closed by the try block. An exception midway leaves a partly
            // written file, since FileOutputStream has already truncated it.
            writer.close();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    private static void WriteElement(XMLStreamWriter writer, String name, String text) throws XMLStreamException {
        // A null field becomes an empty element, which KollisionStaxReader reads back as an empty
        // string.
        writer.writeStartElement(name);
        if (text != null)
            writer.writeCharacters(text);
        writer.writeEndElement();
    }
}

package de.zenlatro.services.personabgleich;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.kollision.KollisionData;
import de.zenlatro.core.kollision.KollisionStaxReader;
import de.zenlatro.jpa.network.IMessageListener;
import de.zenlatro.jpa.network.helper.DataInfo;
import de.zenlatro.services.personabgleich.pronotar.ProNotarTask;

import java.io.File;
import java.io.IOException;

/**
 * Listener für ME_CHECK_PERSON
 * @see PersonenAbgleichService
 */
public class PersonAbgleichServiceListener implements IMessageListener {
    /**
     * Methode bekommt message und DataInfo mit
     * @param message
     * @param data
     * @return bei ME_CHECK_PERSON das Prüfergebnis, sonst DataInfo mit boolean true
     * @throws Exception
     */
    public DataInfo GetMessage(String message, DataInfo data) throws Exception {
        // ME_CHECK_SERVICE breaks out and reaches the final return, so it gets the same TRUE reply
        // as the default case.
        switch (message)
        {
            case "ME_CHECK_PERSON":
            {
                // The start time is always taken, but the duration is only computed and logged
                // when Log1 is active.
                long start_ms = System.currentTimeMillis();
                if(LogHelper.IsLog1())
                {
                    LogHelper.Log1("Prüfung einer Person angefordert");
                }
                // An IOException, for example when the ProNotar file is missing, propagates to the
                // caller of GetMessage rather than producing a result.
                DataInfo pruef_ergebnis = CheckPerson(data.GetPerson());
                if(LogHelper.IsLog1())
                {
                    long duration = System.currentTimeMillis() - start_ms;
                    LogHelper.Log1("Prüfung durchgeführt, Dauer [ms] = "+duration);
                }
                return pruef_ergebnis;
            }
            case "ME_CHECK_SERVICE":
            {
                break;
            }
            default :
            {
                return new DataInfo(Boolean.TRUE);
            }
        }
        return new DataInfo(Boolean.TRUE);
    }

    /**
     * Get ProNotar-Import-File
     * @throws IOException wenn die Datei nicht existiert
     */
    private File GetProNotarImportFile() throws IOException {
        // The rename check runs before the existence test, on every lookup.
        ProNotarTask.CheckRenameZenlatroImportXmlFile();
        File pronotar_file = ProNotarTask.GetPronotarImportFileIntern();
        if(!pronotar_file.exists())
        {
            // The exception text is HTML and shows only the file name, not the full path.
            throw new IOException(StringHelper.Format("<p style=\"margin-top:3px; margin-bottom:3px;\">Das Austauschfile mit ProNotar</p><p style=\"color:#587389;font-weight:bold;\">%s</p><p style=\"margin-top:3px;\">existiert nicht. Eine Prüfung findet nicht statt.</p>",pronotar_file.getName()));
        }
        return pronotar_file;
    }

    /**
     * Bei <b>natürlich</b>: Suche in der ProNotar-Datei nach Name und Vorname.
     * Sonst: Suche nur nach Name.
     * @param prüf_person zu prüfende Person
     * @return DataInfo mit PersonList der gefundenen Personen
     * @throws IOException wenn die ProNotar-Datei fehlt oder nicht gelesen werden kann
     */
    private DataInfo CheckPerson(KollisionData.Person prüf_person) throws IOException {
        File pronotar_xml_file = GetProNotarImportFile();
        // A new reader parses the file on every request; nothing is cached between checks.
        KollisionStaxReader reader = new KollisionStaxReader();
        // The constant is on the left, so a null rechtsform gives false and leads to a name-only
        // search. The comparison ignores case.
        if("natürlich".equalsIgnoreCase(prüf_person.rechtsform))
        {
            return new DataInfo().SetPersonList(reader.GetPersonList(pronotar_xml_file, prüf_person.name, prüf_person.vorname));
        }
        return new DataInfo().SetPersonList(reader.GetPersonList(pronotar_xml_file, prüf_person.name));
    }
}

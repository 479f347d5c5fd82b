/*
 * Runs the person sync manager against the server with three persons and an export and an import
 * folder. It is tested both by messages and by calling the sync task directly. The setup waits for
 * the date file written by the first cycle, so every test starts after one export is done. The
 * tests share the work dir: one rewrites persons.txt, one deletes and remakes the export folder,
 * and one consumes the import file, so their effects on these files carry over.
 */
package de.zenlatro.services.personabgleich;

import de.zenlatro.core.kollision.KollisionData;
import de.zenlatro.jpa.network.helper.ClientConnectHelper;
import de.zenlatro.jpa.network.helper.DataInfo;
import de.zenlatro.services.TestServer;
import de.zenlatro.services.personabgleich.pronotar.ProNotarTask;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static de.zenlatro.services.TestServer.WaitUntil;
import static de.zenlatro.services.TestServer.WriteFile;
import static de.zenlatro.services.TestServer.sm_server;
import static de.zenlatro.services.TestServer.sm_work_dir;
import static org.junit.Assert.*;

public class PersonenAbgleichServiceTest {
    private static File sm_export_dir;
    private static File sm_import_dir;

    @BeforeClass
    public static void StartService() throws Exception {
        // Each line is name;vorname;rechtsform;change date. The export must carry the newest of
        // these dates.
        TestServer.Start("Schulz;Peter;natürlich;03.02.2026 09:15:00", "Meier;Anna;natürlich;14.05.2026 11:30:00", "Bauer GmbH;;juristisch;21.03.2026 16:45:10");
        sm_export_dir = new File(sm_work_dir, "export");
        sm_import_dir = new File(sm_work_dir, "import");
        sm_export_dir.mkdir();
        sm_import_dir.mkdir();
        // A long wait keeps the manager's timed cycles from mixing with the tests' direct sync
        // calls.
        TestServer.WriteConfig("personabgleich.properties", 60000, "pronotar.export.path=" + sm_export_dir, "pronotar.import.path=" + sm_import_dir);
        new Thread(new PersonenAbgleichManager(new PersonenAbgleichService())).start();
        // the manager's first cycle ends with the date file
        WaitUntil(() -> new File(sm_export_dir, "lastmodified_zenlatro").exists());
    }

    private static Object Send(String message, Object value) throws Exception {
        Object reply = sm_server.Send("SERVICE_PERSONENABGLEICH", message, new DataInfo(value));
        // Replies are unwrapped from DataInfo. Anything else, such as an exception the service
        // sends back, is returned unchanged, and the import test checks for that.
        return reply instanceof DataInfo ? ((DataInfo) reply).GetValue() : reply;
    }

    @Test
    public void CheckServiceAndOtherMessagesAnswerTrue() throws Exception {
        assertEquals(Boolean.TRUE, Send("ME_CHECK_SERVICE", null));
        // An unknown message also answers TRUE.
        assertEquals(Boolean.TRUE, Send("ME_UNKNOWN", null));
    }

    @Test
    public void ConnectionLostAndBackByItself() throws Exception {
        // Restarts the server only after the client helper reports the connection gone. The 200 ms
        // reconnect time from WriteConfig lets the service reconnect within WaitUntil's 10 s.
        TestServer.RestartServer(() -> !ClientConnectHelper.IsConnectionAvailable());
        WaitUntil(ClientConnectHelper::IsConnectionAvailable);
        // Retried because the service may not yet be registered at the new server when the
        // connection is back.
        WaitUntil(() -> Boolean.TRUE.equals(Send("ME_CHECK_SERVICE", null)));
    }

    @Test
    public void SyncExportsAllPersonsOnlyWhenChanged() throws Exception {
        File export_file = new File(sm_export_dir, "von_zenlatro.xml");
        File date_file = new File(sm_export_dir, "lastmodified_zenlatro");
        // The first call exports all persons sorted by name, tags the file with the newest change
        // date and stores that date in the date file.
        ProNotarTask.DoAbgleich();
        String xml = Files.readString(export_file.toPath());
        assertTrue(xml.contains("lastmodified=\"14.05.2026 11:30:00\""));
        // The three entries must appear in ascending name order.
        assertTrue(xml.indexOf("Bauer GmbH") < xml.indexOf("<name>Meier") && xml.indexOf("<name>Meier") < xml.indexOf("<name>Schulz"));
        assertEquals("14.05.2026 11:30:00", Files.readString(date_file.toPath()));

        // With the export deleted, the next call must write nothing, because the stored date
        // equals the newest date in persons.txt.
        export_file.delete();
        ProNotarTask.DoAbgleich();
        assertFalse(export_file.exists());

        // A newer change date on one person makes the next call export again, and the date file
        // takes the new date.
        WriteFile("persons.txt", "Schulz;Peter;natürlich;10.12.2026 08:00:00", "Meier;Anna;natürlich;14.05.2026 11:30:00");
        ProNotarTask.DoAbgleich();
        assertTrue(Files.readString(export_file.toPath()).contains("lastmodified=\"10.12.2026 08:00:00\""));
        assertEquals("10.12.2026 08:00:00", Files.readString(date_file.toPath()));
    }

    @Test
    public void MissingExportPathEndsTheSync() throws Exception {
        // Empties the folder first, because File.delete removes only empty directories.
        File[] files = sm_export_dir.listFiles();
        for (File file : files)
            file.delete();
        sm_export_dir.delete();
        try {
            // Without the export folder, the sync throws an IOException and does not create the
            // folder.
            ProNotarTask.DoAbgleich();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Der Exportpfad zum Datenabgleich mit ProNotar existiert nicht"));
        } finally {
            // Remade so the other tests find the folder again.
            sm_export_dir.mkdir();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void CheckPersonSearchesProNotarsFile() throws Exception {
        // Four entries: one exact match, the same name with another first name, the name in upper
        // case as a legal person with no first name, and a different name.
        WriteFile("import/von_pronotar.xml", "<personen lastmodified=\"01.12.2026 10:00:00\">",
                "<person><name>Meier</name><vorname>Anna</vorname><rechtsform>natürlich</rechtsform></person>",
                "<person><name>Meier</name><vorname>Hans</vorname><rechtsform>natürlich</rechtsform></person>",
                "<person><name>MEIER</name><vorname></vorname><rechtsform>juristisch</rechtsform></person>",
                "<person><name>Schulz</name><vorname>Anna</vorname><rechtsform>natürlich</rechtsform></person></personen>");

        // Name and first name are matched without regard to case, so only the entry with that
        // first name is found.
        List<KollisionData.Person> found = (List<KollisionData.Person>) Send("ME_CHECK_PERSON", new KollisionData.Person("meier", "ANNA", "natürlich"));
        assertEquals(1, found.size());
        assertEquals("Anna", found.get(0).vorname);
        // the import file has become the intern file
        assertFalse(new File(sm_import_dir, "von_pronotar.xml").exists());
        assertTrue(new File(sm_import_dir, "von_pronotar.xml_intern").exists());

        // For a juristisch query only the name counts, with case ignored, so all three entries
        // with that name match whatever their legal form.
        assertEquals(3, ((List<?>) Send("ME_CHECK_PERSON", new KollisionData.Person("Meier", "Anna", "juristisch"))).size());

        // With the intern file gone as well, the service replies with the IOException itself,
        // which names the missing file.
        new File(sm_import_dir, "von_pronotar.xml_intern").delete();
        Object error = Send("ME_CHECK_PERSON", new KollisionData.Person("Meier", "Anna", "natürlich"));
        assertTrue(error instanceof IOException);
        assertTrue(((IOException) error).getMessage().contains("von_pronotar.xml_intern"));
    }
}

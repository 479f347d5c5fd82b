/*
 * Exports person records to an XML file in a configured export directory when the newest person
 * change in the database is later than a timestamp kept in a marker file, then stores that newer
 * timestamp. DoAbgleich first checks both transfer directories and moves an incoming import file
 * to its internal name, and only then runs the export. Directory paths and import file objects are
 * read from PersonAbgleichConfig on first use and cached in static fields. The XML is written by
 * KollisionStaxWriter, which pulls persons page by page from a chunk producer.
 */
package de.zenlatro.services.personabgleich.pronotar;

import de.zenlatro.config.database.PersonAbgleichConfig;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.kollision.KollisionData;
import de.zenlatro.core.kollision.KollisionPersonHelper;
import de.zenlatro.core.kollision.KollisionStaxWriter;
import de.zenlatro.jpa.helper.IQueryInfo;
import de.zenlatro.jpa.helper.ObjectQueryInfo;
import de.zenlatro.jpa.helper.PersonQueryInfo;
import de.zenlatro.jpa.network.Network;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import persistent.IObjectInfo;
import persistent.QPtPerson;

public class ProNotarTask
{
	private static final String ZENLATRO_PERSONEN_EXPORT_XML_FILE = "von_zenlatro.xml";
	private static final String LASTMODIFIED_FILE = "lastmodified_zenlatro";

	/**
	 * Filled lazily by the getters below and never reset, so configuration changes made after the
	 * first call are not picked up while the class stays loaded.
	 */
	private static String sm_pronotar_export_path = null;
	private static String sm_pronotar_import_path = null;
	private static File sm_pronotar_import_file = null;
	private static File sm_pronotar_import_file_intern = null;

	/**
	 * Used as the lock for the import file rename; because string literals are interned, any code
	 * that synchronizes on the same literal shares this monitor.
	 */
	public static final String SYNC_PRONOTAR = "SYNC_PRONOTAR";

	/**
	 * CheckDatenpfad throws before any export, so no file is written when a directory is missing
	 * or not writable.
	 */
	public static void DoAbgleich() throws Exception
	{
		//Übertragungsordner auf Existenz und Schreibrechte prüfen
		// -> ProNotar Export/Import-Pfad aus der Datenbank lesen
		CheckDatenpfad();

		// Export:
		// Suche geänderter Personen
		// -> Suche Personen mit LastModified-Datum nach letzter Speicherung des LastModified-Datums
		// Anlegen der Datei "von_zenlatro.xml"
		ExportChangedPersonList();
	}

	private static void ExportChangedPersonList() throws IOException
	{
		Date last_file_modified = GetLastModifiedDate();
		Date last_db_modified = GetLastDbModified();
		// The comparison is strict: if the marker holds time T and the newest person change is
		// also T, nothing is exported. A missing marker and an empty database both yield
		// MyCalendar.Beginn(), so that case also skips the export.
		if (last_db_modified.after(last_file_modified))
		{
			File export_file = GetZenlatroExportXmlFile();
			ExportChangesToXml(export_file, last_db_modified);
			// The marker is updated only after the XML was written; if writing throws, the old
			// marker stays and the next run tries again.
			SaveLastModified(last_db_modified);
		}
	}

	/**
	 * Holt sich den LastModified-Timestamp des letzten geänderten/neu eingefügten Personendatensatzes
	 */
	private static Date GetLastDbModified()
	{
		// One row, ordered by change date descending, gives the most recently changed or inserted
		// person.
		ObjectQueryInfo person_query = new ObjectQueryInfo();
		person_query.set_class(QPtPerson.class);
		person_query.SetMaxResult(1);
		person_query.SetReihenfolgeAenderungsDatum();
		person_query.SetDescendingSortOrder();

		IObjectInfo last_person = ListHelper.GetFirstElement(Network.GetClientManager().GetQuery(person_query));

		if (last_person != null)
		{
			last_person.ClearCache();
			Date last_modified = last_person.GetDatenDate(IObjectInfo.DATEN_AENDERUNGSDATUM).GetDate();
			LogHelper.Log2("GetLastDBModified: " + last_modified);
			return last_modified;
		}

		// With no persons at all, returns the same default that GetLastModifiedDate uses.
		return MyCalendar.Beginn().GetDate();
	}

	/**
	 * Speichert das LastModified-Datum in einer eigenen Datei für die nächste Abgleich-Suche.
	 */
	private static void SaveLastModified(Date datum) throws IOException
	{
		File last_modified = GetLastModifiedFile();

		MyCalendar calendar = new MyCalendar(datum);

		// Written with date, time and seconds; GetLastModifiedDate reads this text back through
		// StringHelper.datum.
		FileHelper.SaveFileText(calendar.GetDatumZeitSekunden(), last_modified, "UTF-8");
	}

	private static File GetLastModifiedFile()
	{
		return new File(GetPronotarExportPath() + "/" + LASTMODIFIED_FILE);
	}

	/**
	 * Liest aus der Datei "lastmodified_zenlatro" das letzte LastModified-Datum
	 */
	private static Date GetLastModifiedDate()
	{
		File zenlatro_lastmodified = GetLastModifiedFile();

		if (zenlatro_lastmodified.exists())
		{
			// A read or parse error is logged and falls through to the same default as a missing
			// file.
			try
			{
				String last_modified_text = FileHelper.ReadFileText(zenlatro_lastmodified);
				return StringHelper.datum(last_modified_text);
			}
			catch (Exception e)
			{
				LogHelper.Error("ProNotarTask.GetLastXmlFileModified", e);
			}
		}

		return MyCalendar.Beginn().GetDate();
	}

	/**
	 * Pages through all persons sorted by name, using m_current_index as the offset of the next
	 * page.
	 */
	static class DBPersonChunkProducer implements KollisionStaxWriter.IPersonChunkProducer
	{
		int m_current_index = 0;
		int m_chunk_size = 10000;
		boolean m_finished = false;

		public DBPersonChunkProducer(int chunk_size)
		{
			m_chunk_size = chunk_size;
		}

		@Override
		public List<KollisionData.Person> GetPersonChunkList()
		{
			// Once finished, it returns a new empty list without querying the database.
			if (m_finished)
				return new LinkedList<KollisionData.Person>();

			PersonQueryInfo person_query = new PersonQueryInfo();
			person_query.SortName(true);
			person_query.SetStartResult(m_current_index);
			person_query.SetMaxResult(m_chunk_size);
			List<IObjectInfo> person_list = Network.GetClientManager().GetQuery(person_query);
			int list_size = person_list.size();
			m_current_index += list_size;
			// A short page ends the run. With a chunk size of 10000 and 25000 persons, the pages
			// hold 10000, 10000 and 5000. With exactly 20000 persons, a third query returns 0
			// rows, and only that ends it.
			m_finished = list_size < m_chunk_size;

			return KollisionPersonHelper.GetPersonList(person_list);
		}
	}

	private static void ExportChangesToXml(File xml_file, Date last_db_modified) throws IOException
	{
		KollisionStaxWriter writer = new KollisionStaxWriter();
		writer.SetLastModified(last_db_modified);
		writer.SavePersonen(xml_file, new DBPersonChunkProducer(10000));
		LogHelper.Log2("ExportChangesToXml: " + last_db_modified);
	}

	private static void CheckDatenpfad() throws Exception
	{
		String export_pfad = GetPronotarExportPath();

		// Each failed check throws an IOException that names the absolute path; the export path is
		// checked before the import path.
		if (!FileHelper.Exists(export_pfad))
			throw new IOException(StringHelper.Format("Der Exportpfad zum Datenabgleich mit ProNotar existiert nicht: %s", new File(export_pfad).getAbsolutePath()));
		if (!FileHelper.CanWrite(export_pfad))
			throw new IOException(StringHelper.Format("Der Service für den Datenabgleich mit ProNotar hat keine Schreibberechtigung im Exportpfad: %s", new File(export_pfad).getAbsolutePath()));

		String import_pfad = GetPronotarImportPath();

		if (!FileHelper.Exists(import_pfad))
			throw new IOException(StringHelper.Format("Der Importpfad zum Datenabgleich mit ProNotar existiert nicht: %s", new File(import_pfad).getAbsolutePath()));
		if (!FileHelper.CanWrite(import_pfad))
			throw new IOException(StringHelper.Format("Der Service für den Datenabgleich mit ProNotar hat keine Schreibberechtigung im Importpfad: %s", new File(import_pfad).getAbsolutePath()));

		// Eine vorhandene Import-Datei in die interne Import-Datei umbenennen
		CheckRenameZenlatroImportXmlFile();
	}

	private static List<IObjectInfo> GetChangedPersonList()
	{
		return new LinkedList<IObjectInfo>();
	}

	private static String GetPronotarExportPath()
	{
		if (sm_pronotar_export_path == null)
			sm_pronotar_export_path = PersonAbgleichConfig.GetConfig().GetPronotarExportPath();
		return sm_pronotar_export_path;
	}

	private static String GetPronotarImportPath()
	{
		if (sm_pronotar_import_path == null)
			sm_pronotar_import_path = PersonAbgleichConfig.GetConfig().GetPronotarImportPath();
		return sm_pronotar_import_path;
	}

	private static File GetZenlatroExportXmlFile()
	{
		return new File(GetPronotarExportPath() + "/" + ZENLATRO_PERSONEN_EXPORT_XML_FILE);
	}

	/**
	 * Prüft, ob eine Import-Datei existiert, und benennt sie in die interne Import-Datei um
	 */
	public static void CheckRenameZenlatroImportXmlFile() throws IOException
	{
		File pronotar_file = GetPronotarImportFile();
		File pronotar_file_intern = GetPronotarImportFileIntern();

		// The existence check runs outside the lock; only the delete and rename are synchronized.
		if (!pronotar_file.exists())
			return;

		synchronized (SYNC_PRONOTAR)
		{
			// Any previous internal file is deleted first so the rename has a free target.
			FileHelper.DeleteFile(pronotar_file_intern);
			TryRenameZenlatroXmlImportFile(pronotar_file, pronotar_file_intern);
		}
	}

	private static void TryRenameZenlatroXmlImportFile(File pronotar_file, File pronotar_file_intern) throws IOException
	{
		// Up to four attempts, with a 500 ms sleep after each failure, including the last one.
		// Four failures therefore add 2000 ms of waiting before the exception.
		for (int i = 0; i < 4; i++)
		{
			if (FileHelper.RenameFile(pronotar_file, pronotar_file_intern))
				return;
			Config.Sleep(500L);
		}

		throw new IOException("Die Datei 'von_pronotar.xml' konnte nicht in 'von_pronotar.xml_intern' umbenannt werden");

	}

	/**
	 * Public so other code can locate the incoming file; the File object is built once from
	 * configuration and cached.
	 */
	public static File GetPronotarImportFile()
	{
		if (sm_pronotar_import_file == null)
			sm_pronotar_import_file = new File(PersonAbgleichConfig.GetConfig().GetPronotarImportFile());
		return sm_pronotar_import_file;
	}

	public static File GetPronotarImportFileIntern()
	{
		if (sm_pronotar_import_file_intern == null)
			sm_pronotar_import_file_intern = new File(PersonAbgleichConfig.GetConfig().GetPronotarImportFileIntern());
		return sm_pronotar_import_file_intern;
	}

}

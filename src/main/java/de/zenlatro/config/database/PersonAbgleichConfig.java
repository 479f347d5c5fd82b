/*
 * Loads personabgleich.properties from the work dir once per process and derives the ProNotar
 * exchange paths from it. GetConfig builds the single instance under the class lock, and all later
 * calls share it.
 */
package de.zenlatro.config.database;

/**
 * Settings of the personabgleich service: personabgleich.properties in the work dir, read once.
 */
public class PersonAbgleichConfig extends RemoteServerConfig {
    private static PersonAbgleichConfig sm_config = null;

    private PersonAbgleichConfig() {
        super("personabgleich.properties");
    }

    public static synchronized PersonAbgleichConfig GetConfig() {
        if (sm_config == null)
            sm_config = new PersonAbgleichConfig();
        return sm_config;
    }

    public String GetPronotarExportPath() {
        return m_properties.getProperty("pronotar.export.path");
    }

    public String GetPronotarImportPath() {
        return m_properties.getProperty("pronotar.import.path");
    }

    /**
     * With pronotar.import.path set to /data this gives /data/von_pronotar.xml, and
     * GetPronotarImportFileIntern gives /data/von_pronotar.xml_intern.
     */
    public String GetPronotarImportFile() {
        return GetPronotarImportPath() + "/von_pronotar.xml";
    }

    public String GetPronotarImportFileIntern() {
        return GetPronotarImportFile() + "_intern";
    }
}

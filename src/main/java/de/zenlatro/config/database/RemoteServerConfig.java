/*
 * Reads a properties file from the work dir as UTF-8 in the constructor and exposes the server
 * address and timing keys that all service settings share. Subclasses add their own keys on the
 * same m_properties.
 */
package de.zenlatro.config.database;

import de.zenlatro.config.local.Config;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings of a service, read from a properties file in the work dir: the server it connects to and
 * its wait and reconnect times.
 */
public class RemoteServerConfig {
    protected final Properties m_properties = new Properties();

    /**
     * A missing or unreadable file makes construction throw UncheckedIOException, so no
     * half-loaded settings object ever exists.
     */
    protected RemoteServerConfig(String file_name) {
        try (Reader reader = new FileReader(new File(Config.GetWorkDir(), file_name), StandardCharsets.UTF_8)) {
            m_properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String GetRemoteServerHost() {
        return m_properties.getProperty("server.host");
    }

    /**
     * Each getter parses on every call. A missing key gives null, and Integer.parseInt then throws
     * NumberFormatException, as it does for a non-numeric value.
     */
    public int GetRemoteServerPort() {
        return Integer.parseInt(m_properties.getProperty("server.port"));
    }

    public int GetWaitTimeMillisec() {
        return Integer.parseInt(m_properties.getProperty("wait.ms"));
    }

    public int GetReconnectionTimeMillisec() {
        return Integer.parseInt(m_properties.getProperty("reconnect.ms"));
    }
}

/*
 * Loads appservice.properties from the work dir once per process and turns every key that starts
 * with app. into a ZenlatroAppParam. GetConfig builds the single instance under the class lock, so
 * the work dir must already point at the right folder on the first call.
 */
package de.zenlatro.config.database;

import de.zenlatro.core.appengine.ZenlatroAppParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the app service: appservice.properties in the work dir, read once. Each auto-app is a
 * line app.&lt;id&gt;=&lt;command line&gt;.
 */
public class AppServiceConfig extends RemoteServerConfig {
    private static AppServiceConfig sm_config = null;
    private final List<ZenlatroAppParam> m_auto_app_list = new ArrayList<>();

    private AppServiceConfig() {
        super("appservice.properties");
        // Keys without the app. prefix are skipped. The rest of the key must parse as an int, so
        // app.x makes the constructor throw, and app.1 and app.01 both give id 1. The list follows
        // the Properties key order, not the id order.
        for (String key : m_properties.stringPropertyNames())
            if (key.startsWith("app."))
                m_auto_app_list.add(new ZenlatroAppParam(Integer.parseInt(key.substring(4)), m_properties.getProperty(key)));
    }

    public static synchronized AppServiceConfig GetConfig() {
        if (sm_config == null)
            sm_config = new AppServiceConfig();
        return sm_config;
    }

    public List<ZenlatroAppParam> GetAutoAppList() {
        return m_auto_app_list;
    }
}

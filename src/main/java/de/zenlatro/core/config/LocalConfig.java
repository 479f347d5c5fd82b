/*
 * Puts the protokoll folder under the current work dir, so it follows a later change of that dir.
 */
package de.zenlatro.core.config;

import de.zenlatro.config.local.Config;

public class LocalConfig {
    public static String GetProtokollDir() {
        return Config.GetWorkDir() + "/protokoll";
    }
}

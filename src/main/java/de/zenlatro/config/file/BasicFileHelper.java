/*
 * Creates a folder and its missing parents, ignoring whether mkdirs succeeded.
 */
package de.zenlatro.config.file;

import java.io.File;

public class BasicFileHelper {
    public static void MakeDir(String dir) {
        new File(dir).mkdirs();
    }
}

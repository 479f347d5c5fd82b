/*
 * Holds the work dir that every settings file and log folder is resolved against, and a sleep that
 * keeps the interrupt flag.
 */
package de.zenlatro.config.local;

import de.zenlatro.config.file.BasicFileHelper;

/**
 * Work dir of the service process: the folder named by -Dzenlatro.workdir, else the current folder.
 */
public class Config {
    private static String sm_work_dir = System.getProperty("zenlatro.workdir", ".");

    public static String GetWorkDir() {
        return sm_work_dir;
    }

    public static void ConfigAppServiceDirs() {
        // Each call appends again, so a second call gives ./appservice/appservice. It must run
        // before AppServiceConfig or LocalConfig first read the work dir.
        sm_work_dir = sm_work_dir + "/appservice";
    }

    public static void CheckWorkDir() {
        BasicFileHelper.MakeDir(GetWorkDir());
    }

    public static void Sleep(long millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the sleep itself ends
            // early.
            Thread.currentThread().interrupt();
        }
    }
}

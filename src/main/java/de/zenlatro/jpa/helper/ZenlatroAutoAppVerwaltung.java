/*
 * Keeps one operating system process per configured auto-app id in a static map, guarded by the
 * class lock that every mutating method takes. InitService starts all configured apps, Exit stops
 * them all, and Start and Stop act on a single id.
 */
package de.zenlatro.jpa.helper;

import de.zenlatro.config.database.AppServiceConfig;
import de.zenlatro.core.appengine.ZenlatroAppParam;
import de.zenlatro.core.config.LocalConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;

/**
 * Runs the auto-apps as processes of the operating system, each with its output appended to
 * app_&lt;id&gt;.log in the protokoll dir.
 */
public class ZenlatroAutoAppVerwaltung {
    private static final HashMap<Integer, Process> sm_process_map = new HashMap<>();
    /**
     * Set only after every Start has succeeded. A failing start leaves it false, so the next
     * InitService tries again and skips the apps already running.
     */
    private static boolean sm_initialized = false;

    /** Starts every auto-app once; after that it does nothing until Exit(). */
    public static synchronized void InitService() {
        if (sm_initialized)
            return;
        for (ZenlatroAppParam app : GetAutoAppList())
            Start(app.GetAppId());
        sm_initialized = true;
    }

    /** Stops every auto-app; the next InitService() starts them again. */
    public static synchronized void Exit() {
        for (ZenlatroAppParam app : GetAutoAppList())
            Stop(app.GetAppId());
        sm_initialized = false;
    }

    public static List<ZenlatroAppParam> GetAutoAppList() {
        return AppServiceConfig.GetConfig().GetAutoAppList();
    }

    public static synchronized boolean IsRunning(int appid) {
        Process process = sm_process_map.get(appid);
        // A process that has ended stays in the map until Start replaces it or Stop removes it,
        // and meanwhile counts as not running.
        return process != null && process.isAlive();
    }

    public static synchronized void Start(int appid) {
        if (IsRunning(appid))
            return;
        // An id missing from the configuration makes orElseThrow throw NoSuchElementException.
        ZenlatroAppParam app = GetAutoAppList().stream().filter(param -> param.GetAppId() == appid).findFirst().orElseThrow();
        File log_file = new File(LocalConfig.GetProtokollDir(), "app_" + appid + ".log");
        try {
            // The command is split on runs of whitespace with no quoting, so sleep 600 becomes
            // sleep and 600, and no argument can contain a blank. Standard error joins standard
            // output in the log, which grows across restarts. A log file that cannot be opened or
            // a command that cannot start ends in UncheckedIOException.
            sm_process_map.put(appid, new ProcessBuilder(app.GetCommandLine().trim().split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log_file)).start());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void Stop(int appid) {
        Process process = sm_process_map.remove(appid);
        if (process != null) {
            // Waits without limit, still holding the class lock, so when Exit returns every
            // process it stopped has ended.
            process.destroy();
            process.onExit().join();
        }
    }
}

/*
 * Writes timestamped lines to standard out, with the time cut to whole seconds. Log1 and Log2
 * share one switch, and Error adds the stack trace to the same stream.
 */
package de.zenlatro.config.local;

import java.time.LocalDateTime;

/**
 * Log of the service process on standard out. Log1 and Log2 are the detail levels, written while
 * LOG_DEBUG is set.
 */
public class LogHelper {
    public static boolean LOG_DEBUG = false;

    public static void Init() {
        // Routes exceptions that end any thread without its own handler into Error, so they reach
        // this log instead of standard error.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> Error("uncaught in " + thread.getName(), e));
    }

    public static void Log(String text) {
        Out(LocalDateTime.now().withNano(0) + " " + text);
    }

    public static boolean IsLog1() {
        return LOG_DEBUG;
    }

    public static void Log1(String text) {
        if (LOG_DEBUG)
            Log(text);
    }

    public static void Log2(String text) {
        // Has no level of its own: it prints exactly when Log1 does.
        Log1(text);
    }

    public static void LogError(String text) {
        Log("ERROR: " + text);
    }

    public static void Error(Throwable e) {
        Error(e.toString(), e);
    }

    public static void Error(String text, Throwable e) {
        LogError(text);
        e.printStackTrace(System.out);
    }

    public static void Out(String text) {
        System.out.println(text);
    }
}

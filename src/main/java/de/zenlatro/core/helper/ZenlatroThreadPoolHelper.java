/*
 * A single cached pool, created by Init, runs background tasks such as the connection loop. Init
 * must come before the first Execute, since the pool field starts as null.
 */
package de.zenlatro.core.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pool of the service process, from Init() at the start to Exit() at the end.
 */
public class ZenlatroThreadPoolHelper {
    private static ExecutorService sm_pool = null;

    public static void Init() {
        sm_pool = Executors.newCachedThreadPool();
    }

    public static void Execute(Runnable runnable) {
        sm_pool.execute(runnable);
    }

    /**
     * Ends the pool and waits until the service's other threads (the managers, once cancelled) have
     * ended, so that their last steps run before the process ends.
     */
    public static void Exit() {
        // shutdown refuses new tasks but lets running and queued ones finish without interrupting
        // them.
        sm_pool.shutdown();
        // Joins each non-daemon thread alive at this moment for up to 10 s, one after another, so
        // three such threads can make the wait reach 30 s.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            try {
                if (thread != Thread.currentThread() && !thread.isDaemon())
                    thread.join(10000);
            } catch (InterruptedException e) {
                // An interrupt stops joining the remaining threads at once.
                return;
            }
        }
    }
}

/*
 * Gives a service's main thread a blocking wait that signal handlers or other threads release. It
 * also offers a startup delay and a closing log line that subclasses can extend.
 */
package de.zenlatro.jpa.jms.services;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import sun.misc.Signal;

/**
 * Base of a service process: its main thread waits in WaitUntilStopped() until StopRunning(), then
 * cleans up with Exit().
 */
public abstract class XZenlatroBasicService {
    /**
     * Guarded by this object's lock; it is read and written only in synchronized methods.
     */
    private boolean m_stopped = false;

    public XZenlatroBasicService() throws Exception {
    }

    /** Waits the delay given by -Dzenlatro.serverdelay (ms, default none) before connecting. */
    public void WaitServerDelay() {
        // Long.getLong falls back to 0 when the property is missing or not a number. A negative
        // value makes Thread.sleep throw IllegalArgumentException.
        Config.Sleep(Long.getLong("zenlatro.serverdelay", 0));
    }

    /**
     * A kill (SIGTERM) or Ctrl-C calls StopRunning(); the JVM is not ended by it, so the main
     * thread's cleanup runs to its end.
     */
    public void StartSystemMessageListener() {
        Signal.handle(new Signal("TERM"), signal -> StopRunning());
        Signal.handle(new Signal("INT"), signal -> StopRunning());
    }

    public synchronized void WaitUntilStopped() throws InterruptedException {
        // The loop guards against spurious wakeups, and a StopRunning that came before this call
        // makes it return at once.
        while (!m_stopped)
            wait();
    }

    public synchronized void StopRunning() {
        m_stopped = true;
        notifyAll();
    }

    public void Exit() {
        LogHelper.Log("exit service");
    }
}

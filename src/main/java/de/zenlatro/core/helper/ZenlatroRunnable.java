/*
 * Base for a loop task whose cancel flag and wait share one monitor.
 */
package de.zenlatro.core.helper;

/**
 * A task that runs until Cancel(); WaitSynchronized returns at once when it is cancelled.
 */
public abstract class ZenlatroRunnable implements Runnable {
    private volatile boolean m_canceled = false;

    /**
     * The flag is set and waiters are notified under the same lock that WaitSynchronized checks
     * under, so a cancel between the check and wait() cannot be missed.
     */
    public synchronized void Cancel() {
        m_canceled = true;
        notifyAll();
    }

    public boolean IsCanceled() {
        return m_canceled;
    }

    /**
     * Returns early on cancel, on notify or on a spurious wakeup, and wait(0) waits until
     * notified, so callers must test IsCanceled afterwards.
     */
    public synchronized void WaitSynchronized(long millisec) {
        try {
            if (!m_canceled)
                wait(millisec);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

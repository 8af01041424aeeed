package com.melsanor.job;

/** A job that runs a Runnable at the given thread priority. */
public class RunnableJob extends Job {
    private final Runnable m_runnable;
    private final int m_priority;

    /** @param priority a Thread priority (Thread.MIN_PRIORITY .. Thread.MAX_PRIORITY) */
    public RunnableJob(String name, Runnable runnable, int priority) {
        super(name);
        m_runnable = runnable;
        m_priority = priority;
    }

    public void doWork() {
        Thread t = Thread.currentThread();
        // The priority is restored in finally because the same worker thread runs the group's
        // later jobs.
        int old = t.getPriority();
        t.setPriority(m_priority);
        try {
            m_runnable.run();
        } finally {
            t.setPriority(old);
        }
    }
}

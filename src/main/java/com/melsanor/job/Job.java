package com.melsanor.job;

import com.melsanor.util.Messages;

/**
 * A piece of work that a JobGroup runs on its worker thread. Cancelling keeps a queued job from
 * starting and interrupts a running one, whose doWork should then return.
 */
public abstract class Job {
    private final String m_name;
    /**
     * Volatile so doWork sees a cancel from another thread without taking the lock.
     */
    private volatile boolean m_canceled;
    private boolean m_completed;
    private Thread m_thread;

    public Job() {
        this(null);
    }

    public Job(String name) {
        m_name = name;
    }

    /** The work; runs on the group's worker thread. */
    public abstract void doWork();

    public String getName() {
        return m_name;
    }

    public void cancel() {
        synchronized (this) {
            m_canceled = true;
            // m_thread is set only while execute runs, so a cancel interrupts only a job that is
            // running now.
            if (m_thread != null) m_thread.interrupt();
        }
    }

    public boolean isCanceled() {
        return m_canceled;
    }

    /** True once the job has run, or was skipped because it had been cancelled. */
    public synchronized boolean isCompleted() {
        return m_completed;
    }

    /** Runs doWork on the calling thread unless cancelled; what it throws is logged. */
    final void execute() {
        boolean run;
        synchronized (this) {
            // The check and the recording of the thread share one lock with cancel, so a cancel
            // either stops the start or finds the thread to interrupt.
            run = !m_canceled;
            if (run) m_thread = Thread.currentThread();
        }
        try {
            if (run) doWork();
        } catch (Throwable t) {
            // Catching everything keeps the group's worker loop alive for the jobs behind this
            // one.
            Messages.error("Job " + m_name + " failed", t);
        } finally {
            synchronized (this) {
                m_thread = null;
                // Also set for a job skipped because it was cancelled.
                m_completed = true;
            }
            // An interrupt from a late cancel must not reach the next job.
            Thread.interrupted();
        }
    }
}

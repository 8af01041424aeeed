/*
 * Runs Job subclasses and Runnables in root JobGroups, each obtained for a fresh owner object so
 * tests don't share groups. Order, cancellation and killing are checked through a log Vector that
 * the job threads fill and the test reads. waitIdle with a 5 s limit bounds every wait for the
 * group to finish.
 */
package com.melsanor.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class JobGroupTest {

    /**
     * Logs start and end around a sleep. An interrupt during the sleep adds an "interrupted" entry
     * before "end", which separates a running job that was canceled from one that never started.
     */
    private static class Step extends Job {
        /**
         * Vector's methods are synchronized, so the job threads and the test thread can share this
         * log.
         */
        private final Vector m_log;
        private final long m_sleep;

        Step(String name, Vector log, long sleep) {
            super(name);
            m_log = log;
            m_sleep = sleep;
        }

        public void doWork() {
            m_log.addElement("start " + getName());
            try {
                Thread.sleep(m_sleep);
            } catch (InterruptedException e) {
                m_log.addElement("interrupted " + getName());
            }
            m_log.addElement("end " + getName());
        }
    }

    /** Jobs (and Runnables) run one at a time, in the order added; a failing job stops nothing. */
    @Test
    public void runsInOrderOneAtATime() throws InterruptedException {
        final Vector log = new Vector();
        JobGroup group = JobGroup.getRootJobGroup(new Object());
        group.add(new Step("a", log, 50));
        // The failing job logs nothing; b's entries after it show the group went on.
        group.add(new Job("boom") {
            public void doWork() {
                throw new IllegalStateException("test");
            }
        });
        group.add(new Step("b", log, 0));
        group.add(new Runnable() {
            public void run() {
                log.addElement("runnable");
            }
        });
        assertTrue(group.waitIdle(5000));
        // The Runnable's entry comes after b's, so Runnables queue in the same order as jobs.
        assertEquals("[start a, end a, start b, end b, runnable]", log.toString());
    }

    /** Cancel interrupts a running job, keeps a queued one from starting, and the group goes on. */
    @Test
    public void cancelInterruptsRunningAndSkipsQueued() throws InterruptedException {
        Vector log = new Vector();
        JobGroup group = JobGroup.getRootJobGroup(new Object());
        Step running = new Step("a", log, 60000);
        Step queued = new Step("b", log, 0);
        group.add(running);
        group.add(queued);
        group.add(new Step("c", log, 0));
        // Canceled before it starts, b never logs, yet it still counts as completed.
        queued.cancel();
        while (log.isEmpty()) Thread.sleep(5);
        // The loop above waits for "start a", so this cancel reaches a running job rather than a
        // queued one.
        running.cancel();
        assertTrue(group.waitIdle(5000));
        // c still runs after a has been interrupted.
        assertEquals("[start a, interrupted a, end a, start c, end c]", log.toString());
        assertTrue(queued.isCompleted());
    }

    /** Killing an owner's root group cancels its jobs and sub groups and forgets the group. */
    @Test
    public void killCancelsJobsAndSubGroups() throws InterruptedException {
        Object owner = new Object();
        Vector log = new Vector();
        JobGroup root = JobGroup.getRootJobGroup(owner);
        // With false, an existing group is returned. After the kill the same call gives null, so
        // false does not create a group.
        assertSame(root, JobGroup.getRootJobGroup(owner, false));
        JobGroup sub = new JobGroup(root, "sub");
        Step running = new Step("a", log, 60000);
        Step subJob = new Step("s", log, 60000);
        root.add(running);
        sub.add(subJob);
        while (log.size() < 2) Thread.sleep(5);
        // Both jobs have logged their start, so both are running when the kill arrives.
        JobGroup.killRootJobGroup(owner);
        assertTrue(root.waitIdle(5000));
        assertTrue(sub.waitIdle(5000));
        assertTrue(running.isCanceled() && subJob.isCanceled());
        assertNull(JobGroup.getRootJobGroup(owner, false));
        Step late = new Step("late", log, 0);
        // A job added to a killed group is never started.
        root.add(late);
        assertTrue(root.waitIdle(5000));
        assertFalse(log.contains("start late"));
    }
}

package com.melsanor.job;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs its jobs one after another, in the order they were added, on a worker thread of its own
 * (started when work arrives, ended when the queue is empty). A job that runs until it is
 * cancelled blocks the jobs behind it, so it belongs in a sub group of its own. Root groups are
 * kept per owner object (a frame, a bean).
 */
public class JobGroup {
    /**
     * Keyed by owner; a root group stays here, and keeps its owner reachable, until
     * killRootJobGroup.
     */
    private static final Hashtable s_roots = new Hashtable();

    private final String m_name;
    /**
     * m_jobs is also the lock for m_current, m_worker, m_killed and m_groups.
     */
    private final Vector m_jobs = new Vector();
    private final Vector m_groups = new Vector();
    private Job m_current;
    private Thread m_worker;
    private boolean m_killed;

    /**
     * A group whose queue runs beside the parent's; it is killed with the parent.
     * @param parent the parent, or null for a group on its own
     */
    public JobGroup(JobGroup parent, String name) {
        m_name = name;
        // The parent keeps the child in m_groups only so that killing the parent reaches it.
        if (parent != null) parent.addGroup(this);
    }

    /** The root group of owner, made on first use. */
    public static JobGroup getRootJobGroup(Object owner) {
        return getRootJobGroup(owner, true);
    }

    /** The root group of owner; null when it has none and create is false. */
    public static JobGroup getRootJobGroup(Object owner, boolean create) {
        synchronized (s_roots) {
            JobGroup group = (JobGroup) s_roots.get(owner);
            if (group == null && create) {
                // The owner's class name also names the worker thread.
                group = new JobGroup(null, owner.getClass().getName());
                s_roots.put(owner, group);
            }
            return group;
        }
    }

    /** Forgets the root group of owner and cancels its queued and running jobs and sub groups. */
    public static void killRootJobGroup(Object owner) {
        JobGroup group;
        synchronized (s_roots) {
            group = (JobGroup) s_roots.remove(owner);
        }
        // Killed outside the s_roots lock so other owners are not blocked meanwhile.
        if (group != null) group.kill();
    }

    /** Queues the job behind those already added; in a killed group it is cancelled at once. */
    public void add(Job job) {
        synchronized (m_jobs) {
            // In a killed group the job is still queued but cancelled, so it is skipped and marked
            // completed.
            if (m_killed) job.cancel();
            m_jobs.addElement(job);
            // At most one worker per group. work clears m_worker under this lock when the queue is
            // empty, so a job added after that starts a new worker and is never stranded.
            if (m_worker == null) {
                m_worker = new Thread(new Runnable() {
                    public void run() {
                        work();
                    }
                }, "JobGroup " + m_name);
                // A daemon worker does not keep the JVM running.
                m_worker.setDaemon(true);
                m_worker.start();
            }
        }
    }

    /** Queues a Runnable as a job of normal priority. */
    public void add(Runnable runnable) {
        add(new RunnableJob(runnable.getClass().getName(), runnable, Thread.NORM_PRIORITY));
    }

    /** The job running now, or null. */
    public Job getCurrentJob() {
        synchronized (m_jobs) {
            return m_current;
        }
    }

    /**
     * Waits until no job is queued or running, at most millis (0: no limit).
     * @return true when the group is idle
     */
    public boolean waitIdle(long millis) throws InterruptedException {
        // With millis 0 there is no limit. Otherwise, for example, millis 500 gives false if a job
        // is still queued or running 500 ms after the call.
        long end = System.currentTimeMillis() + millis;
        synchronized (m_jobs) {
            while (m_worker != null) {
                long left = end - System.currentTimeMillis();
                if (millis != 0 && left <= 0) return false;
                // wait releases m_jobs. The loop rechecks after spurious wakeups and after the
                // notifyAll in work.
                m_jobs.wait(millis == 0 ? 0 : left);
            }
            return true;
        }
    }

    private void work() {
        while (true) {
            Job job;
            synchronized (m_jobs) {
                if (m_jobs.isEmpty()) {
                    m_current = null;
                    m_worker = null;
                    // Wakes waitIdle callers.
                    m_jobs.notifyAll();
                    return;
                }
                job = (Job) m_jobs.remove(0);
                m_current = job;
            }
            // Runs outside the lock so add, kill and getCurrentJob do not wait for the job to
            // finish.
            job.execute();
        }
    }

    private void addGroup(JobGroup group) {
        boolean killed;
        synchronized (m_jobs) {
            killed = m_killed;
            if (!killed) m_groups.addElement(group);
        }
        // The child is killed outside this group's lock so two group locks are never held at once.
        if (killed) group.kill();
    }

    private void kill() {
        Object[] groups;
        synchronized (m_jobs) {
            m_killed = true;
            for (int i = 0; i < m_jobs.size(); i++) {
                ((Job) m_jobs.elementAt(i)).cancel();
            }
            // Cancelling the running job interrupts its thread.
            if (m_current != null) m_current.cancel();
            // The sub groups are copied and cleared under the lock, then killed after it is
            // released.
            groups = m_groups.toArray();
            m_groups.removeAllElements();
        }
        for (int i = 0; i < groups.length; i++) {
            ((JobGroup) groups[i]).kill();
        }
    }
}

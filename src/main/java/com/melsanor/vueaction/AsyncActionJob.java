package com.melsanor.vueaction;

import com.melsanor.job.Job;
import com.melsanor.util.Messages;

/**
 * Runs the asynchronous part of an action and releases its action lock
 * afterwards.
 */
class AsyncActionJob extends Job {

    /**
     * The action whose asynchronous part this job runs; its lock is released after the run.
     */
    private final AbstractVueAction action;

    AsyncActionJob(final AbstractVueAction action, final String name) {
        super(name);

        this.action = action;
    }

    @Override
    public void doWork() {
        try {
            // Any exception is reported, not thrown, and the finally block still releases the
            // lock. Without that the action would stay locked.
            action.doAsyncAction();
        } catch (final Exception e) {
            Messages.error("Unexpected exception executing asynchronous action",
                    e);
        } finally {
            action.releaseActionLock();
        }
    }
}

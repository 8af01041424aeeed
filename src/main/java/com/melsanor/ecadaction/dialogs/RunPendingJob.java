/*
 * A job wrapper that runs the owner PinMatrixDialog's pending work through its static runPending
 * accessor.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.job.Job;

class RunPendingJob extends Job {
    
    private final PinMatrixDialog owner;
    
    RunPendingJob(PinMatrixDialog owner, String name) {
        super(name);
        this.owner = owner;
    }
    
    public void doWork() {
        PinMatrixDialog.runPending(owner);
    }
}

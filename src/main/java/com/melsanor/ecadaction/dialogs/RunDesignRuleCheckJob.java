/*
 * A job that runs the design rule check. doWork passes the stored request and progress listener to
 * the ECAD model's getViolations, which it reaches through the owner's bean and 2D controller. The
 * return value is not kept here.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.DRCRequest;
import com.melsanor.job.Job;
import com.melsanor.job.TaskProgressListener;

class RunDesignRuleCheckJob extends Job {
    
    private final EntityCheckDialog owner;
    private final DRCRequest request;
    private final TaskProgressListener listener;
    
    RunDesignRuleCheckJob(EntityCheckDialog owner, String name, DRCRequest request, TaskProgressListener listener) {
        super(name);
        this.owner = owner;
        this.request = request;
        this.listener = listener;
    }
    
    public void doWork() {
        EntityCheckDialog.getBean(owner).getController().get2DController().getEcadModel().getViolations(request, listener);
    }
}

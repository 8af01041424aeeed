/*
 * A job acting on the owner's model in two ordered steps. It first releases cached data with
 * argument 0. It then simplifies the model with a PAN_CtlReleaseData built from 2, 2 and null.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.job.Job;

class SimplifyModelJob extends Job {
    
    private final EntityCheckDialog owner;
    
    SimplifyModelJob(EntityCheckDialog owner, String name) {
        super(name);
        this.owner = owner;
    }
    
    public void doWork() {
        EntityCheckDialog.getModel(owner).releaseCachedData(0);
        PAN_CtlReleaseData releaseData = new PAN_CtlReleaseData(
                2,
                2,
                null);
        EntityCheckDialog.getModel(owner).simplifyModel(releaseData);
    }
    
}

/*
 * Background job that simplifies the model behind the min-distance page's model view, using
 * release data built from fixed codes and no entity list.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.job.Job;


class MinDistanceSimplifyJob extends Job
{
    private final MinDistancePage page;
    
    MinDistanceSimplifyJob(final MinDistancePage page, final String name) {
        super(name);
        this.page = page;
    }
    
    @Override
    public void doWork() {
        final PAN_CtlReleaseData keepEntityData = new PAN_CtlReleaseData(2, 3, null);
        this.page.getModelView().simplifyModel(keepEntityData);
    }
}

/*
 * Background job that simplifies the collision dialog's model through its model controller, using
 * release data built from fixed codes and no entity list.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.job.Job;


class CollisionSimplifyJob extends Job
{
    private final SMVueCollisionDetection collisionDetection;
    
    CollisionSimplifyJob(final SMVueCollisionDetection collisionDetection, final String name) {
        super(name);
        this.collisionDetection = collisionDetection;
    }
    
    @Override
    public void doWork() {
        // The codes 2 and 3 are passed on as they are; their meaning lies with PAN_CtlReleaseData.
        final PAN_CtlReleaseData keepEntityData = new PAN_CtlReleaseData(2, 3, null);
        SMVueCollisionDetection.getModelController(this.collisionDetection).simplifyModel(keepEntityData);
    }
}

/*
 * A job whose doWork fetches BOM attributes from the owner's 2D controller and passes the returned
 * array to the owner's loadAttributes.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.job.Job;

class LoadBomAttributesJob extends Job {
    
    private final BomDialog owner;
    
    LoadBomAttributesJob(BomDialog owner, String name) {
        super(name);
        this.owner = owner;
    }
    
    public void doWork() {
        Object[] data = owner.getVueBean().getController().get2DController().getBOMAttributes(true);
        owner.loadAttributes(data);
    }

}

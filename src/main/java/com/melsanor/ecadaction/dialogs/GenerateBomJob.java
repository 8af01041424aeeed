/*
 * Runs bill-of-materials generation as a job: doWork asks the owner's 2D controller to build the
 * BOM from the owner's entities, then stores the returned array back on the owner.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.job.Job;

class GenerateBomJob extends Job {
    
    private final BomGenerator owner;
    GenerateBomJob(BomGenerator owner, String name) {
        super(name);
        this.owner = owner;
    }
    
    public void doWork() {
        Object[] data = BomGenerator.getBean(owner).getController().get2DController().generateBOM(BomGenerator.getEntities(owner), true);
        BomGenerator.setBomData(owner, data);        
    }

}

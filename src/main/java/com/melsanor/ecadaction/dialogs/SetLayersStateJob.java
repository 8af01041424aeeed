/*
 * A job that applies the PAN_LAYER array held since construction to the given bean's layer state
 * when doWork runs.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class SetLayersStateJob extends Job {
    
    private final LayerDialog2 owner;
    private final VueBean bean;
    private final PAN_LAYER[] layers;
    
    SetLayersStateJob(LayerDialog2 owner, String name, VueBean bean, PAN_LAYER[] layers) {
        super(name);
        this.owner = owner;
        this.bean = bean;
        this.layers = layers;
    }
    
    public void doWork() {
        bean.setLayersState(layers);
    }
    
}

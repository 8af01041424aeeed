/*
 * A job that, when run, applies the PAN_LAYER array captured at construction to the captured bean
 * through setLayersState; the job does no checking of its own.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class LayersJob extends Job {
    private final VueActionViewLayers owner;
    private final VueBean bean;
    private final PAN_LAYER[] layers;

    LayersJob(final VueActionViewLayers owner, final String name,
            final VueBean bean, final PAN_LAYER[] layers) {
        super(name);

        this.owner = owner;
        this.bean = bean;
        this.layers = layers;
    }

    @Override
    public void doWork() {
        bean.setLayersState(layers);
    }
}

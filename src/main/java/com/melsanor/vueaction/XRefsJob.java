/*
 * A job that, when run, applies the PAN_XREF array captured at construction to the captured bean
 * through setXRefsState, in the same way LayersJob applies layers.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_XREF;
import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class XRefsJob extends Job {
    private final VueActionViewXRefs owner;
    private final VueBean bean;
    private final PAN_XREF[] xrefs;

    XRefsJob(final VueActionViewXRefs owner, final String name,
            final VueBean bean, final PAN_XREF[] xrefs) {
        super(name);

        this.owner = owner;
        this.bean = bean;
        this.xrefs = xrefs;
    }

    @Override
    public void doWork() {
        bean.setXRefsState(xrefs);
    }
}

/*
 * A job that, when run, applies the captured configuration to the captured beans through
 * VueActionOptionsConfiguration.applyConfiguration for the owning options action.
 */
package com.melsanor.vueaction;

import com.melsanor.common.Configuration;
import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class OptionsApplyJob extends Job {
    private final VueActionOptionsConfiguration owner;
    private final Configuration configuration;
    private final VueBean[] beans;

    OptionsApplyJob(final VueActionOptionsConfiguration owner,
            final String name, final Configuration configuration,
            final VueBean[] beans) {
        super(name);

        this.owner = owner;
        this.configuration = configuration;
        this.beans = beans;
    }

    @Override
    public void doWork() {
        try {
            VueActionOptionsConfiguration.applyConfiguration(owner, configuration, beans);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
}

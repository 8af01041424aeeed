/*
 * A job that, when its work runs, passes the block number captured at construction to the captured
 * bean's setBlock; the job name goes to the Job base.
 */
package com.melsanor.vueaction;

import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class BlockJob extends Job {
    private final VueActionViewBlocks owner;

    private final VueBean bean;

    private final int block;

    BlockJob(final VueActionViewBlocks owner, final String name,
            final VueBean bean, final int block) {
        super(name);

        this.owner = owner;
        this.bean = bean;
        this.block = block;
    }

    @Override
    public void doWork() {
        bean.setBlock(block);
    }
}

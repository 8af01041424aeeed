/*
 * A job that sets the stored page number on the given bean when doWork runs.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class SetPageJob extends Job {
    
    private final SelectionDialog owner;
    private final VueBean bean;
    private final int page;
    SetPageJob(SelectionDialog owner, String name, VueBean bean, int page) {
        super(name);
        this.owner = owner;
        this.bean = bean;
        this.page = page;
    }
    
    public void doWork() {
        bean.setPage(page);
    }
}

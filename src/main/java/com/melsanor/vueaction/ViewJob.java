/*
 * A job that, when run, sets the captured view on the captured bean together with a page number
 * chosen by the caller; ViewPointJob instead takes the page from the view's ID.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_VIEW;
import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class ViewJob extends Job {
    private final VueActionViewViews owner;
    private final VueBean bean;
    private final PAN_VIEW view;
    private final int page;

    ViewJob(final VueActionViewViews owner, final String name,
            final VueBean bean, final PAN_VIEW view, final int page) {
        super(name);

        this.owner = owner;
        this.bean = bean;
        this.view = view;
        this.page = page;
    }

    @Override
    public void doWork() {
        bean.setView(view, page);
    }
}

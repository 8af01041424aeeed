/*
 * A job that, when run, sets the captured view on the captured bean and uses the view's own ID,
 * cast to int, as the page argument.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_VIEW;
import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class ViewPointJob extends Job {
    private final VueActionViewViewPoint owner;
    private final VueBean bean;
    private final PAN_VIEW view;

    ViewPointJob(final VueActionViewViewPoint owner, final String name,
            final VueBean bean, final PAN_VIEW view) {
        super(name);

        this.owner = owner;
        this.bean = bean;
        this.view = view;
    }

    @Override
    public void doWork() {
        bean.setView(view, (int) view.getID());
    }
}

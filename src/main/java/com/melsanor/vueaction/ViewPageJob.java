/*
 * A job that moves to a page and handles compare views. In a CompareInternalFrame it sets the left
 * and right pages together; otherwise it sets the page on the performer directly.
 */
package com.melsanor.vueaction;

import com.melsanor.job.Job;
import com.melsanor.vueframe.CompareInternalFrame;

class ViewPageJob extends Job {
    private final VueActionViewPage owner;

    private final int page;

    ViewPageJob(final VueActionViewPage owner, final String name,
            final int page) {
        super(name);

        this.owner = owner;
        this.page = page;
    }

    @Override
    public void doWork() {
        if (owner.getFrame().getActiveView() instanceof CompareInternalFrame) {
            final CompareInternalFrame frame =
                    (CompareInternalFrame) owner.getFrame().getActiveView();

            final boolean synchronize = owner.getProfile().getBoolean("Options",
                    "SynchronizePages", false);

            int l = page;
            int r = page;

            // Without the SynchronizePages option, only the side whose bean is the performer gets
            // the page and the other gets -1. Example: page 4 with the performer on the left calls
            // setPages(4, -1); with the option set, it calls setPages(4, 4).
            if (!synchronize) {
                if (frame.getLeftBean() == owner.getPerformer()) {
                    r = -1;
                } else {
                    l = -1;
                }
            }
            frame.setPages(l, r);
        } else {
            owner.getPerformer().setPage(page);
        }
    }
}

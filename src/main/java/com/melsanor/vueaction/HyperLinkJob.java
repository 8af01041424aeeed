/*
 * A job that opens a hyperlink target. If the active view is a VueInternalFrame, its view state is
 * first saved against the performer; then the performer is pointed at a new DocID built from the
 * URL.
 */
package com.melsanor.vueaction;

import com.melsanor.core.DocID;
import com.melsanor.job.Job;
import com.melsanor.vueframe.VueInternalFrame;

class HyperLinkJob extends Job {
    private final VueActionHyperLink owner;

    private final String url;

    HyperLinkJob(final VueActionHyperLink owner, final String name,
            final String url) {
        super(name);

        this.owner = owner;
        this.url = url;
    }

    @Override
    public void doWork() {
        if (owner.getFrame().getActiveView() instanceof VueInternalFrame) {
            owner.getFrame().getActiveView().saveViewState(
                    owner.getPerformer());
        }
        owner.getPerformer().setFile(new DocID(url));
    }

}

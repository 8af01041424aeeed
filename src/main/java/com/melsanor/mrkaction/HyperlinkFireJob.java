package com.melsanor.mrkaction;

import com.melsanor.job.Job;
import com.melsanor.markupbean.Hyperlink;

/** Follows a hyperlink off the event thread; attachments open in the program they belong to. */
class HyperlinkFireJob extends Job {
    private final MrkActionHyperlink action;
    private final Hyperlink link;

    HyperlinkFireJob(MrkActionHyperlink action, String name, Hyperlink link) {
        super(name);
        this.action = action;
        this.link = link;
    }

    public void doWork() {
        // Runs in the job, so opening a link does not block the event thread. The flag is true for
        // links that are not embedded.
        action.openHyperlink(link, !link.isEmbeded());
    }
}
